/*
 * Resolves twelve views of its layout, the root included, in one mapBindings call made by the
 * constructor: a RadioGroup, five RadioButtons, a FrameLayout and several TextViews. The fields
 * are final and public for the owning screen to use directly. Binding state is a single dirty flag
 * kept under the instance lock, set by invalidateAll and cleared by executeBindings.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_hemodialysis_trend layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class HemodialysisTrendBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The radio button ids end in _item while their fields drop that suffix. Match table
        // entries to casts by id name, not field name.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.blood_pressure_layout, 1);
        sViewsWithIds.put(R.id.btn_show_data, 2);
        sViewsWithIds.put(R.id.chart_container, 3);
        sViewsWithIds.put(R.id.rb_blood_flow_volume_item, 4);
        sViewsWithIds.put(R.id.rb_blood_pressure_item, 5);
        sViewsWithIds.put(R.id.rb_dehydration_item, 6);
        sViewsWithIds.put(R.id.rb_venous_pressure_item, 7);
        sViewsWithIds.put(R.id.rb_weight_item, 8);
        sViewsWithIds.put(R.id.rg_items, 9);
        sViewsWithIds.put(R.id.tv_record_time, 10);
        sViewsWithIds.put(R.id.tv_unit, 11);
        sViewsWithIds.put(R.id.tv_value, 12);
    }

    public final LinearLayout bloodPressureLayout;
    public final TextView btnShowData;
    public final FrameLayout chartContainer;
    public final RadioButton rbBloodFlowVolume;
    public final RadioButton rbBloodPressure;
    public final RadioButton rbDehydration;
    public final RadioButton rbVenousPressure;
    public final RadioButton rbWeight;
    public final RadioGroup rgItems;
    public final TextView tvRecordTime;
    public final TextView tvUnit;
    public final TextView tvValue;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public HemodialysisTrendBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 13 slots: the root at 0 and the twelve ids at 1 to 12; tv_value, at 12, fills the last
        // slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.bloodPressureLayout = (LinearLayout) bindings[1];
        this.btnShowData = (TextView) bindings[2];
        this.chartContainer = (FrameLayout) bindings[3];
        // Slots 4 to 8 hold the five radio buttons and slot 9 the RadioGroup, cast in table order.
        this.rbBloodFlowVolume = (RadioButton) bindings[4];
        this.rbBloodPressure = (RadioButton) bindings[5];
        this.rbDehydration = (RadioButton) bindings[6];
        this.rbVenousPressure = (RadioButton) bindings[7];
        this.rbWeight = (RadioButton) bindings[8];
        this.rgItems = (RadioGroup) bindings[9];
        this.tvRecordTime = (TextView) bindings[10];
        this.tvUnit = (TextView) bindings[11];
        this.tvValue = (TextView) bindings[12];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty as the last constructor step, after all fields are assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag, including the initial all-ones value, is reported as a pending
            // bind.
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
            // After this reset, hasPendingBindings returns false until invalidateAll runs again;
            // no view is updated by the pass.
            this.dirtyFlags = 0;
        }
    }
}
