/*
 * Exposes the hint text view of a single-text layout so callers can set its text. With no bound
 * variables, the dirty-flag cycle only records whether a pass is pending; executeBindings changes
 * no view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;

public class HintViewBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_hint, 1);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView hintText;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public HintViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root layout at 0 and the tv_hint view at 1, as mapped in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.hintText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        // Requests a first pass, which only resets the dirty flags.
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is the whole pass, after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
