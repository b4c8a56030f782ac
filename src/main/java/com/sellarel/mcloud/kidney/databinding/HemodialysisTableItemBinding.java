/*
 * Builds, for each inflated item layout, a set of final fields pointing at its eleven views and
 * root, found by one mapBindings call. No data is bound through expressions. invalidateAll raises
 * a dirty flag and schedules a pass, executeBindings clears it under the instance lock, and
 * hasPendingBindings reports it in between.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the item_list_hemodialysis_table layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class HemodialysisTableItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Indices follow the alphabetical order of the ids, so value1_text to value3_text take 8
        // to 10 and weight_text takes the last index, 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.blood_pressure_text, 1);
        sViewsWithIds.put(R.id.detail_button, 2);
        sViewsWithIds.put(R.id.duration_text, 3);
        sViewsWithIds.put(R.id.readme_text, 4);
        sViewsWithIds.put(R.id.row_container, 5);
        sViewsWithIds.put(R.id.scroll_view, 6);
        sViewsWithIds.put(R.id.time_text, 7);
        sViewsWithIds.put(R.id.value1_text, 8);
        sViewsWithIds.put(R.id.value2_text, 9);
        sViewsWithIds.put(R.id.value3_text, 10);
        sViewsWithIds.put(R.id.weight_text, 11);
    }

    public final TextView bloodPressureText;
    public final TextView detailButton;
    public final TextView durationText;
    public final TextView readmeText;
    public final LinearLayout rowContainer;
    public final CallbackScrollView scrollView;
    public final TextView timeText;
    public final TextView value1Text;
    public final TextView value2Text;
    public final TextView value3Text;
    public final TextView weightText;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public HemodialysisTableItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 12 slots: 11 mapped ids plus the root at index 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.bloodPressureText = (TextView) bindings[1];
        this.detailButton = (TextView) bindings[2];
        this.durationText = (TextView) bindings[3];
        this.readmeText = (TextView) bindings[4];
        this.rowContainer = (LinearLayout) bindings[5];
        this.scrollView = (CallbackScrollView) bindings[6];
        this.timeText = (TextView) bindings[7];
        this.value1Text = (TextView) bindings[8];
        this.value2Text = (TextView) bindings[9];
        this.value3Text = (TextView) bindings[10];
        this.weightText = (TextView) bindings[11];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag links this binding to the item's root view, so the library can later find the
        // binding from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag moves from its initial -1 to 1 here. Both values are nonzero, so
        // hasPendingBindings is true either way.
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checked inside the lock so the read sees the latest write from invalidateAll or
            // executeBindings on any thread.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // executeBindings sets no view, so showing an item's data is left to code that writes
            // the fields directly.
            this.dirtyFlags = 0;
        }
    }
}
