/*
 * Shows a bottom-anchored dialog, which neither the back key nor an outside touch can close,
 * listing eight measurement states (0 to 7). Each state is labelled with the string whose resource
 * id MealTimeHelper.getMealTimeResId returns for that number. Call create after construction: it
 * inflates the layout, fills the items, binds the list and returns the Dialog, or null when there
 * is no context. Tapping a row does four things in order: it stores the row's state on the proxy
 * under "measureState", passes it to the state listener, calls the dismiss listener, and then
 * closes the dialog. Listeners are read when the tap happens, so set them before the dialog is
 * shown.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.cloud.measure.bloodsugar.adapter.MeasureStateAdapter;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖测量前，进行测量环境选择
 *
 */
public class BloodSugarConfigDialog {

    private Context context;
    private ListView listView;
    private List<MeasureStateItem> items;
    private MeasureProxy<?> controller;
    private OnStateSelectedListener stateListener;
    /**
     * Package-private; it is called only from the row tap, just before the dialog closes, so it
     * signals that a state was picked.
     */
    OnDismissListener dismissListener;
    private Dialog dialog;

    public BloodSugarConfigDialog(Context context, MeasureProxy<?> controller) {
        super();
        this.context = context;
        this.controller = controller;
    }

    /**
     * Every call builds a new Dialog and overwrites the dialog field, so the tap handler closes
     * only the most recently created one.
     */
    public Dialog create() {
        if (context == null)
            return null;

        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_bloodsugar_configuration, null);
        listView = (ListView) rootView.findViewById(R.id.lv_content);

        loadItems();
        bindListView();

        // 先获取当前的Window,并进行Window级别的设定。
        dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
        Window window = dialog.getWindow();
        // Neither back nor an outside touch closes the dialog, so picking a row is the only way
        // the dismiss listener gets called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        // With the decor padding cleared and the MATCH_PARENT width, the content spans the full
        // screen width at the bottom; setLayout comes after setContentView.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);

        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        return dialog;

    }

    /**
     * The list is reused and cleared, so calling create again does not double the entries.
     */
    private void loadItems() {
        if (items == null) {
            items = new ArrayList<MeasureStateItem>();
        }
        items.clear();

        // The inclusive bound gives eight rows in order, so a row's position equals its state,
        // e.g. position 3 holds state 3.
        for (int i = 0; i <= 7; i++) {
            MeasureStateItem item = new MeasureStateItem(i, context.getResources().getString(
                    MealTimeHelper.getMealTimeResId(i)));
            items.add(item);
        }
    }

    private void bindListView() {
        MeasureStateAdapter adapter = new MeasureStateAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (items != null && items.size() >= position) {
                    if (controller != null) {
                        // The proxy is written before any listener runs, so a listener that reads
                        // "measureState" from the proxy already sees the new value.
                        controller.putExtra("measureState", items.get(position).getState());
                    }

                    if (stateListener != null) {
                        stateListener.onStateSelected(items.get(position).getState());
                    }

                    if (dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setStateListener(OnStateSelectedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Inner (non-static) holder pairing a state number with its display label; neither changes
     * after construction.
     */
    public class MeasureStateItem {

        public MeasureStateItem(int state, String label) {
            super();
            this.state = state;
            this.label = label;
        }

        private int state;
        private String label;

        /**
         * @return the state
         */
        public int getState() {
            return state;
        }

        /**
         * @return the label
         */
        public String getLabel() {
            return label;
        }

    }

    public interface OnStateSelectedListener {
        /**
         * Receives the state number of the tapped row, one of 0 to 7.
         */
        public void onStateSelected(int mealState);
    }

    public interface OnDismissListener {
        public void onDismissed();
    }
}
