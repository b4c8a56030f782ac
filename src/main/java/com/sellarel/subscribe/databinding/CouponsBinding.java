/*
 * Exposes a back icon, a TabLayout and a ViewPager under a LinearLayout root as public fields, and
 * binds no data to them. The constructor maps the views and calls invalidateAll, so one pass stays
 * pending until executeBindings clears the flag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_coupons layout: finds its views by id. It has no variables, so a bind
 * pass only clears the dirty flag.
 */
public class CouponsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The ids take slots 1 to 3 after the root, within the 4 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_icon, 1);
        sViewsWithIds.put(R.id.tab_layout, 2);
        sViewsWithIds.put(R.id.view_pager, 3);
    }

    public final ImageView backIcon;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public CouponsBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, so nothing can notify this binding of a field change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.backIcon = (ImageView) bindings[1];
        this.tabLayout = (TabLayout) bindings[2];
        this.viewPager = (ViewPager) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag; any nonzero value makes hasPendingBindings return true.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and zeroing the flag under the lock is the whole pass; no view is touched.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
