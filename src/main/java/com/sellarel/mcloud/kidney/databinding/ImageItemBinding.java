/*
 * Gives typed access to a single image inside a linear row layout. mapBindings fills two slots,
 * the root at 0 and iv_img at 1, and the constructor casts them, clears the root's tag, stores the
 * binding on the root and marks it dirty. Nothing is bound to data, so a rebind only clears the
 * dirty flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class ImageItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * One id mapping: iv_img goes to slot 1, next to the root in slot 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_img, 1);
    }
    // views
    public final android.widget.ImageView imageView;
    private final android.widget.LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ImageItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots in all; raising the count is only needed when a new id is added to
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.imageView = (android.widget.ImageView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks the binding dirty and schedules executeBindings through the base class.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, that is after construction or invalidateAll and before
     * executeBindings runs.
     */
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
     * Swaps the flags to zero under the lock; since nothing is bound, the views keep whatever the
     * caller set on them.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
