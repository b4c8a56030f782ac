/*
 * Wraps a layout whose root LinearLayout holds one TextView and exposes it as tvGroupName. No
 * variables are bound, so the only state is a pending-pass flag that invalidateAll sets and
 * executeBindings clears under the instance lock.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class GroupNameBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The text view gets slot 1 in the two-slot array built below, and the root takes slot 0.
        sViewsWithIds.put(R.id.tv_group_name, 1);
    }

    // views
    public final TextView tvGroupName;
    /**
     * -1 has all bits set, so a pending pass is reported until the first executeBindings clears
     * it.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public GroupNameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root.
        this.rootLayout.setTag(null);
        this.tvGroupName = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag under the lock, since no variable exists whose value could be
        // written to a view.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
