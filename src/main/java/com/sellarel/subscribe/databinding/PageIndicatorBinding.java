/*
 * Gives typed access to a tab indicator, a divider view and a ViewPager inside a LinearLayout
 * root, all found by id once at construction. invalidateAll delegates to markDirty, which sets the
 * dirty flag and schedules a rebind. executeBindings clears the flag and binds no values, so the
 * class only holds view references.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

public class PageIndicatorBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TabPageRecordIndicator pageIndicator;
    public final View dividerView;
    public final ViewPager viewPager;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    static {
        // The indicator gets slot 1, the divider 2 and the pager 3, matching the casts in the
        // constructor.
        sViewsWithIds.put(R.id.indicator, 1);
        sViewsWithIds.put(R.id.v_divider, 2);
        sViewsWithIds.put(R.id.viewpager, 3);
    }

    public PageIndicatorBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 4 is the root plus three ids, and each slot index must stay below it.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.pageIndicator = (TabPageRecordIndicator) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The cast is to plain View, so a widget of any type with id v_divider fits.
        this.dividerView = (View) bindings[2];
        this.viewPager = (ViewPager) bindings[3];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        // Locked so the flag stays consistent with hasPendingBindings and executeBindings, which
        // read it under the same lock.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long pendingFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
