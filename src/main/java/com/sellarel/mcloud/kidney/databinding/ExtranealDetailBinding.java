/*
 * Holds typed references to the nine text views of one detail row so callers can write to them
 * directly; no data variables are bound. The constructor resolves the layout through mapBindings
 * with the id table, stores each view by its slot, attaches the binding to the root and marks it
 * dirty. The dirty flag is the only shared state. markDirty sets it and requests a rebind, and
 * executeBindings only clears it, so hasPendingBindings turns false after the first pass.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class ExtranealDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * the size passed below (10) must be larger than the highest slot, 9.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_count, 1);
        sViewsWithIds.put(R.id.tv_time, 2);
        sViewsWithIds.put(R.id.tv_extraneal, 3);
        sViewsWithIds.put(R.id.tv_inject_ml, 4);
        sViewsWithIds.put(R.id.tv_inject, 5);
        sViewsWithIds.put(R.id.tv_drainage_ml, 6);
        sViewsWithIds.put(R.id.tv_drainage, 7);
        sViewsWithIds.put(R.id.tv_ultrafiltration_ml, 8);
        sViewsWithIds.put(R.id.tv_ultrafiltration, 9);
    }

    private final LinearLayout container;
    public final TextView count;
    public final TextView drainage;
    public final TextView drainageMl;
    public final TextView extraneal;
    public final TextView inject;
    public final TextView injectMl;
    public final TextView time;
    public final TextView ultrafiltration;
    public final TextView ultrafiltrationMl;
    /**
     * Starts with every bit set, so the binding reports pending work from the moment it is built.
     * markDirty then narrows the value to 1.
     */
    private long mDirtyFlags = -1L;

    public ExtranealDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.count = (TextView) bindings[1];
        // Slots follow the id table, not field order. tv_drainage was put at 7, so drainage reads
        // bindings[7], while drainageMl reads bindings[6].
        this.drainage = (TextView) bindings[7];
        this.drainageMl = (TextView) bindings[6];
        this.extraneal = (TextView) bindings[3];
        this.inject = (TextView) bindings[5];
        this.injectMl = (TextView) bindings[4];
        this.time = (TextView) bindings[2];
        this.ultrafiltration = (TextView) bindings[9];
        this.ultrafiltrationMl = (TextView) bindings[8];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            // Any non-zero value counts as pending. The write happens under the same lock that
            // executeBindings uses to read and clear the flag.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call passes 0 observable variables, so no field change can arrive here that
        // needs a rebind.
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
