/*
 * Gives direct access to a scrolling layout: a CallbackScrollView, a LinearLayout, a RecyclerView
 * and six text views, plus the root RelativeLayout, which is public here. The constructor maps
 * nine ids to slots 1 to 9, attaches the binding to the root and marks it dirty. invalidateAll
 * reuses markDirty. No data is bound, so executeBindings only clears the dirty flag, and callers
 * fill the texts and the list themselves.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.mcloud.kidney.R;

public class PdHorizontalBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All slots from 1 to 9 are taken by this table, so mapBindings needs size 10. Adding an id at
     * slot 10 would require raising that size.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.csv_horizontal_scroll, 1);
        sViewsWithIds.put(R.id.ll_horizontal_linear, 2);
        sViewsWithIds.put(R.id.tv_weight, 3);
        sViewsWithIds.put(R.id.tv_bp, 4);
        sViewsWithIds.put(R.id.tv_urinary_volume, 5);
        sViewsWithIds.put(R.id.tv_total, 6);
        sViewsWithIds.put(R.id.tv_outflow, 7);
        sViewsWithIds.put(R.id.rlv_pd, 8);
        sViewsWithIds.put(R.id.tv_day, 9);
    }

    public final CallbackScrollView horizontalScroll;
    public final LinearLayout horizontalLinear;
    /**
     * Unlike the private roots in the sibling bindings, this field is public, so callers reach the
     * root as a RelativeLayout without casting getRoot().
     */
    public final RelativeLayout container;
    public final RecyclerView pdList;
    public final TextView bpText;
    public final TextView dayText;
    public final TextView outflowText;
    public final TextView totalText;
    public final TextView urinaryVolumeText;
    public final TextView weightText;
    private long mDirtyFlags = -1L;

    public PdHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // The cast requires the view with id csv_horizontal_scroll to be a CallbackScrollView, or
        // construction throws ClassCastException.
        this.horizontalScroll = (CallbackScrollView) bindings[1];
        this.horizontalLinear = (LinearLayout) bindings[2];
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        // pdList is the view at slot 8. This binding sets no adapter or layout manager on it.
        this.pdList = (RecyclerView) bindings[8];
        this.bpText = (TextView) bindings[4];
        this.dayText = (TextView) bindings[9];
        this.outflowText = (TextView) bindings[7];
        this.totalText = (TextView) bindings[6];
        this.urinaryVolumeText = (TextView) bindings[5];
        // Slot order is not field order: weightText is slot 3 while bpText is slot 4, matching the
        // id table above.
        this.weightText = (TextView) bindings[3];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        // Resets the flag to 1 and schedules a rebind, which only clears the flag again.
        markDirty();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
