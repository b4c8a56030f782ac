/*
 * Holds typed references to the views of a row with a date text and a right-hand image, looked up
 * once when the binding is built. The constructor walks the inflated tree with mapBindings, casts
 * each array slot to its field, stores the binding on the root and marks it dirty. The layout
 * binds no variables, so the rebind pass only clears the dirty bit and never writes into the
 * views.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class DateItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_date, 1);
        sViewsWithIds.put(R.id.iv_right, 2);
    }
    // views
    public final android.widget.ImageView rightImage;
    public final android.widget.TextView dateText;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * All bits are set at first, so hasPendingBindings already answers true before the constructor
     * reaches invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public DateItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root at 0, tv_date at 1 and iv_right at 2, which is what the casts
        // below index; the count must stay one above the largest mapped index.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rightImage = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dateText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the only dirty bit, because no variables exist, then asks the base class to schedule
     * executeBindings.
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
     * Reads and clears the flags under the same lock that invalidateAll takes; there are no
     * expressions, so no view is touched.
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
