/*
 * Builds a vertical list by inflating one item layout for each non-null model, binding the model
 * to it with data binding, and adding a thin gray divider after each item.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.subscribe.databinding.CollapsingHeaderBinding;
import com.sellarel.subscribe.model.CollapsingItem;

import java.util.List;

public class DoctorListView extends LinearLayout {

    public DoctorListView(Context context) {
        this(context, null);
    }

    public DoctorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoctorListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Each call replaces all child views; a null or empty list just clears the view. Null entries
     * are skipped with no divider, so three items with one null give four children.
     */
    public void setItems(List<CollapsingItem> items) {
        removeAllViews();

        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) == null) {
                continue;
            }

            // Inflate.
            View childView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutId(getContext(), "subscribe_list_item_doctor"), null);
            // Bind.
            CollapsingHeaderBinding binding = DataBindingUtil.bind(childView);
            binding.setModel(items.get(i));
            // Add to list container.
            addView(childView);
            // Add divider.
            View divider = new View(getContext());
            // Two-pixel-high divider that spans the full width.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    2));
            divider.setBackgroundColor(Color.parseColor("#dcdcdc"));
            addView(divider);
        }
    }
}
