/*
 * Holds typed references to the four text views of a result row: name, value, unit and result.
 * mapBindings fills five slots from the inflated tree; the constructor casts slot 0 to the root
 * RelativeLayout and slots 1 to 4 to the texts, then tags the root and marks the binding dirty.
 * Because no data variables are declared, invalidateAll and executeBindings only set and clear one
 * flag bit, and the texts are filled by callers through the public fields.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class IndicatorResultBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Fixes each id to a slot: tv_name 1, tv_value 2, tv_unit 3, tv_result 4.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_name, 1);
        sViewsWithIds.put(R.id.tv_value, 2);
        sViewsWithIds.put(R.id.tv_unit, 3);
        sViewsWithIds.put(R.id.tv_result, 4);
    }
    // views
    public final android.widget.TextView nameText;
    public final android.widget.TextView resultText;
    public final android.widget.TextView unitText;
    public final android.widget.TextView valueText;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Starts with all bits set so hasPendingBindings is true until the first pass.
     */
    private long mDirtyFlags = -1L;

    public IndicatorResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, the root plus four texts; the casts below must use the same indices, so
        // valueText reads slot 2 and resultText reads slot 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag left on the root once mapping is done.
        this.rootLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[1];
        this.resultText = (android.widget.TextView) bindings[4];
        this.unitText = (android.widget.TextView) bindings[3];
        this.valueText = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the lock and schedules the rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the lock that invalidateAll and executeBindings also take, so it sees
     * their latest value.
     */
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
     * Clears the flags; no expressions exist, so the four texts keep what callers set.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
