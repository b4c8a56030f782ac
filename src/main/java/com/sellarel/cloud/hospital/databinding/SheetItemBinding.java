/*
 * Exposes a RelativeLayout root and three TextViews, located by id through sViewsWithIds, as final
 * fields. The constructor maps them, attaches the binding to the root and marks it dirty;
 * executeBindings then only clears that flag, leaving the views untouched.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class SheetItemBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sheet_name, 1);
        sViewsWithIds.put(R.id.sheet_time, 2);
        sViewsWithIds.put(R.id.sheet_state, 3);
    }

    // views
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView nameText;
    public final android.widget.TextView stateText;
    public final android.widget.TextView timeText;
    // runtime
    private long mDirtyFlags = -1;

    public SheetItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: root at 0, then sheet_name, sheet_time and sheet_state at 1, 2 and 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag now that mapping is done.
        this.rootLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[1];
        // Reads slot 3 because sheet_state was put at 3; timeText below reads slot 2.
        this.stateText = (android.widget.TextView) bindings[3];
        this.timeText = (android.widget.TextView) bindings[2];
        setRootTag(root);
        markDirty();
    }

    /**
     * Sets the flag to 0x1 and calls requestRebind outside the lock.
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
     * Ignores every field change, as nothing is observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * No view receives a value; the method's only effect is consuming the dirty flag.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Cleared under the lock shared with markDirty and hasPendingBindings().
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
