/*
 * Binds a LinearLayout root and two TextViews found by id through sViewsWithIds. The constructor
 * maps the views, attaches the binding to the root and marks it dirty, and executeBindings only
 * clears that flag under the object lock.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class NameContentItemBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_name, 1);
        // This id comes from another package's R class; it must differ from tv_name's value, or
        // put would replace tv_name's index 1 with 2.
        sViewsWithIds.put(com.sellarel.mchat.R.id.tv_content, 2);
    }

    // views
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView contentText;
    public final android.widget.TextView nameText;
    // runtime
    private long mDirtyFlags = -1;

    public NameContentItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root at 0, tv_name at 1, tv_content at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's plain tag is cleared right after its slot is read.
        this.rootLayout.setTag(null);
        this.contentText = (android.widget.TextView) bindings[2];
        this.nameText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        markDirty();
    }

    /**
     * Overwrites the flag with 0x1 and requests a rebind outside the lock.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is observed, so every field change is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The read and clear happen together under the lock, so hasPendingBindings() returns
            // false until the next markDirty.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
