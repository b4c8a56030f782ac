/*
 * Wraps an inflated layout made of a LinearLayout root and one pull-to-refresh list, exposing the
 * list as rvList. mapBindings fills a two-slot array from a single id-to-slot entry, and the
 * constructor casts the slots and then calls markDirty. markDirty, hasPendingBindings and
 * executeBindings share the dirtyFlags value, which a rebind only clears because nothing is bound.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

public class RefreshListBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final LinearLayout llRoot;
    public final PullToRefreshRecyclerView rvList;
    private long dirtyFlags = -1L;

    static {
        // The only mapped id; slot 1 is the index the constructor later casts to
        // PullToRefreshRecyclerView.
        viewsWithIds.put(R.id.rv_list, 1);
    }

    public RefreshListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2 covers the root at slot 0 and the list at slot 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        // The view with id rv_list must be a PullToRefreshRecyclerView or subclass, or this cast
        // throws ClassCastException.
        this.rvList = (PullToRefreshRecyclerView) bindings[1];
        setRootTag(root);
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
