/*
 * Gives typed access to a RecyclerView and an empty-state LinearLayout inside a FrameLayout root,
 * looked up by id once via mapBindings. Construction tags the root with this binding and calls
 * markDirty, which sets the dirty flag and schedules a rebind. executeBindings only resets that
 * flag, since no variables are bound.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;

public class CouponListBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout emptyLayout;
    public final RecyclerView couponList;
    private final FrameLayout rootLayout;
    /**
     * Nonzero means a rebind is pending. It holds -1 until the constructor's markDirty sets 1.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.rv_coupons, 1);
        sViewsWithIds.put(R.id.ll_empty, 2);
    }

    public CouponListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 1 holds rv_coupons and slot 2 holds ll_empty, as registered above. Slot 0 is the
        // root.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.emptyLayout = (LinearLayout) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.couponList = (RecyclerView) bindings[1];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long pendingFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so every field id falls to default and requests no rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
