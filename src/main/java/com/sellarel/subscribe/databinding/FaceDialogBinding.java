/*
 * Holds direct references to the views of a face dialog layout: a hint text, a cancel text and the
 * root layout. No variables are bound, so executeBindings only clears the dirty flags and callers
 * set text and listeners on the public fields themselves.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;

public class FaceDialogBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Both text views are found by id at slots 1 and 2; slot 0 is the root.
        sViewsWithIds.put(R.id.tv_face_hint, 1);
        sViewsWithIds.put(R.id.tv_face_cancel, 2);
    }
    // views
    public final android.widget.TextView cancelText;
    public final android.widget.TextView hintText;
    private final android.widget.LinearLayout rootLayout;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public FaceDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cancelText = (android.widget.TextView) bindings[2];
        this.hintText = (android.widget.TextView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The initial pass has nothing to write; it only lets hasPendingBindings return false once
        // it has run.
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
            // Clearing the flags is the whole pass; no view is touched.
            mDirtyFlags = 0;
        }
    }
}
