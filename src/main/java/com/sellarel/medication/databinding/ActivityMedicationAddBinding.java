/*
 * Holds typed references to the add-medication screen's scan and search buttons, its tab indicator
 * and its pager. The constructor has mapBindings gather the views into a five-slot array, copies
 * them into final fields, stores this binding on the root and marks it dirty. The dirty flag, read
 * and written only under the instance lock, is the one piece of state the other methods share.
 */
package com.sellarel.medication.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageIndicator;

/**
 * Binding of the activity_medication_add layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ActivityMedicationAddBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The second number is the view's slot in the array from mapBindings; slot 0 is the root,
        // so four ids plus the root give the size 5 used below.
        sViewsWithIds.put(R.id.scan_button, 1);
        sViewsWithIds.put(R.id.search_button, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
    }

    public final ImageView scanButton;
    public final TextView searchButton;
    public final TabPageIndicator tabLayout;
    public final PageEnableViewPager viewPager;
    private final LinearLayout rootLayout;
    /**
     * All bits are set until the constructor's invalidateAll narrows the flag to 0x1.
     */
    private long dirtyFlags = -1L;

    public ActivityMedicationAddBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.scanButton = (ImageView) bindings[1];
        this.searchButton = (TextView) bindings[2];
        this.tabLayout = (TabPageIndicator) bindings[3];
        this.viewPager = (PageEnableViewPager) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag the layout put on the root; setRootTag then stores this binding on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registers 0 observable fields, so no field change can ever mark this
        // binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
