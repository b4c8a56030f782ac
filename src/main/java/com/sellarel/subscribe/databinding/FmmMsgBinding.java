/*
 * Exposes a pull-to-refresh scroll view, a FullRecyclerView and an empty-state TextView inside a
 * FrameLayout root, all located by id once at construction. The only state is the dirty flag:
 * markDirty sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is nonzero.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshScrollViewApi21;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class FmmMsgBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final FrameLayout rootLayout;
    public final PullToRefreshScrollViewApi21 refreshScrollView;
    public final TextView emptyText;
    public final FullRecyclerView msgList;
    private long dirtyFlags = -1;

    static {
        // Slots follow registration order: the empty text gets 1, the scroll view 2 and the list
        // 3. The constructor casts by these indexes.
        sViewsWithIds.put(R.id.tv_fmm_empty, 1);
        sViewsWithIds.put(R.id.ptrsv21_fmm_scroll_view, 2);
        sViewsWithIds.put(R.id.frv_fmm_msg, 3);
    }

    public FmmMsgBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 4 is the root plus three ids, so raising any slot above 3 needs a larger size.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);

        this.msgList = (FullRecyclerView) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshScrollView = (PullToRefreshScrollViewApi21) bindings[2];
        this.emptyText = (TextView) bindings[1];
        setRootTag(root);
        // The rebind this schedules runs executeBindings, which only resets the flag because the
        // layout binds no variables.
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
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
        // No fields are observed, so field changes never trigger a rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
