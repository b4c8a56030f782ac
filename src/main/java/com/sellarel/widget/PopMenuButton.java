/*
 * Check box that opens a drop-down menu. Checking it builds the popup once and shows it under the
 * button, unchecking it dismisses the popup, and any dismissal unchecks the button again through
 * onDismiss. The menu is a RecyclerView backed by a single MenuAdapter, created by whichever of
 * setMenuItems or showPopup runs first and shared by both. Tapping a row copies its title into the
 * button text, makes that item the only checked one, closes the popup and then reports the item to
 * the listener.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 带列表的按钮，显示一个列表
 */
public class PopMenuButton extends CheckBox implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {

    private MenuItem selectedItem;

    private MenuAdapter adapter;

    private PopupWindow popupWindow;

    private OnItemSelectedListener listener;

    public void setMenuItems(List<MenuItem> items) {
        if (adapter == null) {
            adapter = new MenuAdapter();
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public PopMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnCheckedChangeListener(this);
    }

    public PopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    public PopMenuButton(Context context) {
        super(context);
    }

    private void showPopup() {

        // The popup is built once and reused, so later calls return here. Its adapter shows
        // whatever setMenuItems has filled in.
        if (popupWindow != null) {
            return;
        }

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RecyclerView rv = new RecyclerView(getContext());
        rv.setBackgroundResource(R.drawable.rect_service_white);
        rv.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        rv.addItemDecoration(new SimpleItemDecoration(getContext()));
        rv.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        if (adapter == null) {
            adapter = new MenuAdapter();
        }
        rv.setAdapter(adapter);
        layout.addView(rv);

        rv.setPadding(0, 10, 0, 0);
        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth((int) dipToPx(getContext(), 120));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Focusable and outside-touchable, so a touch outside closes the popup, which fires
        // onDismiss and unchecks the button.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.update();
        popupWindow.setOnDismissListener(this);
    }

    public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<MenuItem> items;

        /**
         * Unchecks every item whose itemId differs from the selected one. Items sharing its id,
         * including both being null, keep their flag. Example: with ids 1, 2 and null and item 2
         * selected, only items with id 2 are left untouched.
         */
        private void clearOthers(MenuItem selectedItem) {
            if (items.size() == 0) {
                return;
            }
            for (MenuItem it : items) {
                if ((it.itemId == null && selectedItem.itemId == null) || (it.itemId != null && it.itemId.equals(selectedItem.itemId))) {
                    continue;
                }
                it.checked = false;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_menu, null);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MenuItem item = items.get(position);
            TextView tvDisplay = ((TextView) holder.itemView.findViewById(R.id.tv_display));
            tvDisplay.setText(items.get(position).title);
            tvDisplay.setSingleLine();

            if (item.checked) {
                tvDisplay.setTextColor(Color.parseColor("#26c3c7"));
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.service_ic_check);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvDisplay.setCompoundDrawables(null, null, drawable, null);
            } else {
                tvDisplay.setTextColor(Color.parseColor("#262626"));
                tvDisplay.setCompoundDrawables(null, null, null, null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. The dismiss call below also
                    // unchecks the button through onDismiss before the listener runs.
                    setText(items.get(position).title);
                    selectedItem = items.get(position);
                    clearOthers(selectedItem);
                    selectedItem.checked = true;
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public static float dipToPx(Context context, float dipValue) {
        if (context == null) {
            return -1;
        }
        // Example: 120 dp at density 2.0 gives 240 pixels. A null context yields -1.
        float scale = context.getResources().getDisplayMetrics().density;
        return (dipValue * scale);
    }

    public static class MenuItem {
        /**
         * clearOthers compares itemId to decide which items stay checked. checked decides the
         * colour and check mark a row shows.
         */
        public Integer itemId;
        public String title;
        public boolean checked;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(MenuItem selectedItem);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calling showPopup first makes sure popupWindow exists before it is shown or dismissed.
        showPopup();
        if (isChecked) {
            popupWindow.showAsDropDown(this, (int) dipToPx(getContext(), -20), 5);
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // setChecked only triggers onCheckedChanged when the state changes, so a dismissal while
        // checked leads to a single onCheckedChanged(false) call.
        setChecked(false);
    }
}
