/*
 * Maps eight TextViews of its layout and the root into final fields once, in the constructor, for
 * the owning screen to fill in. Nothing is bound by expression, so the binding's lifecycle reduces
 * to a dirty flag. The flag is set by invalidateAll at construction and on request, cleared by
 * executeBindings and queried by hasPendingBindings, all under the instance lock.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_hemodialysis_result_details layout: finds its views by id. It has no
 * variables, so a bind pass only clears the dirty flag.
 */
public class HemodialysisResultDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Every mapped view here is a TextView, and each id's index is its slot in the array
        // mapBindings returns.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_blood_flow_volume, 1);
        sViewsWithIds.put(R.id.tv_blood_pressure, 2);
        sViewsWithIds.put(R.id.tv_dehydration, 3);
        sViewsWithIds.put(R.id.tv_duration, 4);
        sViewsWithIds.put(R.id.tv_measure_time, 5);
        sViewsWithIds.put(R.id.tv_readme, 6);
        sViewsWithIds.put(R.id.tv_venous_pressure, 7);
        sViewsWithIds.put(R.id.tv_weight, 8);
    }

    public final TextView tvBloodFlowVolume;
    public final TextView tvBloodPressure;
    public final TextView tvDehydration;
    public final TextView tvDuration;
    public final TextView tvMeasureTime;
    public final TextView tvReadme;
    public final TextView tvVenousPressure;
    public final TextView tvWeight;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public HemodialysisResultDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots: 8 ids plus the root at 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.tvBloodFlowVolume = (TextView) bindings[1];
        this.tvBloodPressure = (TextView) bindings[2];
        this.tvDehydration = (TextView) bindings[3];
        this.tvDuration = (TextView) bindings[4];
        this.tvMeasureTime = (TextView) bindings[5];
        this.tvReadme = (TextView) bindings[6];
        this.tvVenousPressure = (TextView) bindings[7];
        this.tvWeight = (TextView) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag then registers this binding on
        // the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only bit this binding uses. It stands for a full rebind, which here changes
            // no view.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            // Zeroing the flag is the whole effect of a bind pass, after which hasPendingBindings
            // returns false until the next invalidateAll.
            this.dirtyFlags = 0;
        }
    }
}
