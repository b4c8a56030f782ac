/*
 * Exposes the two layouts of a bottom bar and one text view, so callers can reach them directly;
 * nothing is bound from data. The constructor maps the three ids to slots 1 to 3, attaches the
 * binding to the root and marks it dirty. executeBindings clears the dirty flag and writes no
 * view.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class MeasureBottomBarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 and 3 hold LinearLayouts and slot 2 holds a TextView. Each slot must match the
        // widget type in the layout, or the cast in the constructor throws ClassCastException.
        sViewsWithIds.put(R.id.measure_bottom_againLL, 1);
        sViewsWithIds.put(R.id.measure_bottom_againTV, 2);
        sViewsWithIds.put(R.id.measure_bottom_completeLL, 3);
    }

    private final LinearLayout container;
    public final LinearLayout againLayout;
    public final TextView againText;
    public final LinearLayout completeLayout;
    /**
     * A non-zero value means a rebind is pending. Only markDirty and executeBindings write this
     * field, and both do so under the instance lock.
     */
    private long mDirtyFlags = -1L;

    public MeasureBottomBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.againLayout = (LinearLayout) bindings[1];
        this.againText = (TextView) bindings[2];
        this.completeLayout = (LinearLayout) bindings[3];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable variables exist here (the super call passes 0), so this always returns
        // false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
