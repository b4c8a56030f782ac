/*
 * Gives typed access to a PullToRefreshRecyclerView and an empty-state LinearLayout inside a
 * RelativeLayout root, found by id once at construction. invalidateAll delegates to markDirty,
 * which sets the dirty flag and schedules a rebind. executeBindings resets the flag and sets no
 * view values.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.subscribe.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

public class RefreshListBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout emptyLayout;
    public final PullToRefreshRecyclerView refreshView;
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1;

    static {
        // refresh_view takes slot 1 and ll_empty takes slot 2, the indexes the constructor casts.
        sViewsWithIds.put(R.id.refresh_view, 1);
        sViewsWithIds.put(R.id.ll_empty, 2);
    }

    public RefreshListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 3 is the root plus two ids. A missing id leaves its field null.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.emptyLayout = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshView = (PullToRefreshRecyclerView) bindings[1];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        // The write is locked so that hasPendingBindings, which reads under the same lock, sees
        // it.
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
        // Nothing is observed, so every field change returns false and schedules no rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
