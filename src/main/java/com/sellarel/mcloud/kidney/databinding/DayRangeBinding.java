/*
 * Wraps a radio group with three day-range buttons so callers reach each button through a typed
 * field instead of a view lookup. The constructor fills a four-slot array through mapBindings,
 * casts slot 0 to the group and slots 1 to 3 to the buttons, then tags the root and marks it
 * dirty. No variables or observables are bound, so invalidateAll and executeBindings only set and
 * clear one dirty bit.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class DayRangeBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots follow the order of the puts: rb_day_seven is 1, rb_day_forteen is 2 and rb_day_thrity
     * is 3.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rb_day_seven, 1);
        sViewsWithIds.put(R.id.rb_day_forteen, 2);
        sViewsWithIds.put(R.id.rb_day_thrity, 3);
    }
    // views
    public final android.widget.RadioButton dayFourteenButton;
    public final android.widget.RadioButton daySevenButton;
    public final android.widget.RadioButton dayThirtyButton;
    public final android.widget.RadioGroup dayGroup;
    /**
     * Starts as -1, with every bit set, so the binding counts as pending until the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public DayRangeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots, one for the group as root plus three buttons; for example bindings[2] holds
        // rb_day_forteen and becomes dayFourteenButton.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dayFourteenButton = (android.widget.RadioButton) bindings[2];
        this.daySevenButton = (android.widget.RadioButton) bindings[1];
        this.dayThirtyButton = (android.widget.RadioButton) bindings[3];
        this.dayGroup = (android.widget.RadioGroup) bindings[0];
        // The root group is exposed as a public field here, and its tag is cleared after mapping
        // so the tag is not left on it.
        this.dayGroup.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Requests a rebind after setting the single dirty bit; calling it again before the rebind
     * runs just sets the same bit.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * The zero passed to the super constructor means no observable fields are registered, so no id
     * ever reaches this empty switch and it always answers false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
