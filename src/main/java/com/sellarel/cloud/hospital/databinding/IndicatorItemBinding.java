/*
 * Exposes a RelativeLayout root and five TextViews of one layout as final fields, found through a
 * fixed id-to-slot table. Construction maps the views, attaches the binding to the root and marks
 * it dirty; executeBindings only clears that flag, so the views keep whatever the caller writes
 * into them.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class IndicatorItemBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_name, 1);
        sViewsWithIds.put(R.id.item_indicator, 2);
        sViewsWithIds.put(R.id.item_unit, 3);
        sViewsWithIds.put(R.id.item_value, 4);
        sViewsWithIds.put(R.id.item_range, 5);
    }

    // views
    public final android.widget.TextView indicatorText;
    public final android.widget.TextView nameText;
    public final android.widget.TextView rangeText;
    public final android.widget.TextView unitText;
    public final android.widget.TextView valueText;
    public final android.widget.RelativeLayout rootLayout;
    // runtime
    private long mDirtyFlags = -1;

    public IndicatorItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 and item_name through item_range at 1 to 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        // Fields are assigned in declaration order, not slot order, so each must read the index
        // its id has in the table, e.g. item_indicator is 2, so indicatorText takes bindings[2].
        this.indicatorText = (android.widget.TextView) bindings[2];
        this.nameText = (android.widget.TextView) bindings[1];
        this.rangeText = (android.widget.TextView) bindings[5];
        this.unitText = (android.widget.TextView) bindings[3];
        this.valueText = (android.widget.TextView) bindings[4];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag now that mapping is complete.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    /**
     * Replaces the flag with 0x1, then requests a rebind once the lock is released.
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
            // Any set bit counts, including the initial -1. The result stays true until
            // executeBindings() clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observed fields, so no field change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * Touches no views; it only consumes and zeroes the dirty flag.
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
