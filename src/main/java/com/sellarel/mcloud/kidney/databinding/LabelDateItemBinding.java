/*
 * Exposes the label text, date text and right-hand image of a relative row layout. The constructor
 * fills four slots through mapBindings, casts them to the fields, clears the root's tag, stores
 * the binding on the root and requests a first pass. With no bound variables, the only state is
 * the dirty bit that invalidateAll sets and executeBindings clears.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class LabelDateItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Here tv_label takes slot 1 and tv_date slot 2, the reverse of the date-first rows, and
     * iv_right takes 3.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_label, 1);
        sViewsWithIds.put(R.id.tv_date, 2);
        sViewsWithIds.put(R.id.iv_right, 3);
    }
    // views
    public final android.widget.ImageView rightImage;
    public final android.widget.TextView dateText;
    public final android.widget.TextView labelText;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * All bits set, so the binding counts as pending before any pass.
     */
    private long mDirtyFlags = -1L;

    public LabelDateItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots; for example labelText reads bindings[1] and dateText reads bindings[2],
        // matching the puts above.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rightImage = (android.widget.ImageView) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dateText = (android.widget.TextView) bindings[2];
        this.labelText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets dirty bit 0x1 and asks the base class for a rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes and zeroes the flags under the lock; nothing is bound, so no view changes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Zero observable fields were registered, so this always returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
