/*
 * Wraps a layout whose only tracked view is its LinearLayout root, giving it the same dirty-flag
 * rebind cycle as the other bindings but with no public view fields. mapBindings fills a one-slot
 * array, and markDirty then schedules a pass that only clears the flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

public class LinearContainerBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no child view is mapped by id; slot 0 is filled from the root alone.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final LinearLayout llRoot;
    private long dirtyFlags = -1L;

    public LinearContainerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 1 holds only slot 0, the root; the root must be a LinearLayout for the cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, includes, viewsWithIds);
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests the first rebind, which only resets the flag, since
        // nothing else is bound.
        markDirty();
    }

    public void markDirty() {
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
