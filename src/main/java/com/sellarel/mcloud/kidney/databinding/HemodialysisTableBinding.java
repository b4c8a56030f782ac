/*
 * Looks up the two scrolling views of its layout, a PullToRefreshRecyclerView and a
 * CallbackScrollView, and the root, storing them in final fields in the constructor. The binding
 * observes nothing, and a synchronized dirty flag records whether a bind pass is still due.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

/**
 * Binding of the fragment_hemodialysis_table layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class HemodialysisTableBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 and 2 go to these ids and slot 0 to the root, giving the 3 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_recycler_view, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
    }

    public final PullToRefreshRecyclerView refreshRecyclerView;
    public final CallbackScrollView scrollView;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public HemodialysisTableBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // Both casts target widget classes outside the framework, and each throws at construction
        // if the layout holds a different type under that id.
        this.refreshRecyclerView = (PullToRefreshRecyclerView) bindings[1];
        this.scrollView = (CallbackScrollView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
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
        // Returning false means no field change ever requests a rebind, consistent with the 0
        // observed fields given to the base constructor.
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
