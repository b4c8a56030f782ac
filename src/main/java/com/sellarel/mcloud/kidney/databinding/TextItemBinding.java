/*
 * Exposes the one text view of a relative row layout as a typed field. mapBindings fills two
 * slots, the root at 0 and tv_text at 1; the constructor casts both, clears the root's tag, stores
 * the binding on the root and marks it dirty. No data is bound, so the rebind pass only clears the
 * flag and the text is set by callers.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class TextItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * A single mapping, tv_text to slot 1.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_text, 1);
    }
    // views
    public final android.widget.TextView textView;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * All bits set at first, so a pass is reported as pending.
     */
    private long mDirtyFlags = -1L;

    public TextItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: bindings[0] is the root RelativeLayout and bindings[1] is the TextView kept
        // in textView.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the dirty bit and schedules executeBindings.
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
     * Clears the flags under the lock; nothing is written to the text view.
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
     * No observable fields exist, so the result is always false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
