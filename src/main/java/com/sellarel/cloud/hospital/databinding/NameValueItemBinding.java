/*
 * Holds a RelativeLayout root and two TextViews located by id through sViewsWithIds. Construction
 * maps them, attaches the binding to the root and marks it dirty; executeBindings later just
 * resets the dirty flag, so text must be set on the views directly.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class NameValueItemBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_name, 1);
        sViewsWithIds.put(R.id.item_value, 2);
    }

    // views
    public final android.widget.TextView nameText;
    public final android.widget.TextView valueText;
    public final android.widget.RelativeLayout rootLayout;
    // runtime
    private long mDirtyFlags = -1;

    public NameValueItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 for the root, then item_name at 1 and item_value at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.nameText = (android.widget.TextView) bindings[1];
        this.valueText = (android.widget.TextView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag once all slots are read.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    /**
     * Sets the flag to 0x1 whatever it held, then calls requestRebind after leaving the lock.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, because the flag starts as -1, and it stays true until
            // executeBindings() clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No fields are observed, so this always declines a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * Applies nothing to the views; zeroing the flag is its whole effect.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
