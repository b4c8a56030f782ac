/*
 * Holds the views of a message list screen: a pull-to-refresh RecyclerView and a hint text inside
 * a relative root. The base class is told of one observed slot, and onFieldChange sends slot 0
 * changes, cast to ServiceInfo, to onChangeItem. onChangeItem sets bit 0x1 only for the
 * all-properties id. executeBindings writes no view and just clears the flags.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;

public class MessageListBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_hint, 1);
        sViewsWithIds.put(R.id.rv_message, 2);
    }
    // views
    public final com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView messageList;
    private final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView hintText;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public MessageListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot in the base class, matching the single case handled
        // in onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.messageList = (com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.hintText = (android.widget.TextView) bindings[1];
        setRootTag(root);
        markDirty();
    }
    @Override
    public void invalidateAll() {
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                // The full-refresh bit is 0x2 because 0x1 is used for changes of the observed
                // item.
                mDirtyFlags = 0x2;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast assumes that the object observed in slot 0 is a ServiceInfo.
                return onChangeItem((ServiceInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(ServiceInfo Item, int fieldId) {
        // Returning true schedules a rebind; any other property id returns false and causes no
        // pass.
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // No view depends on the flags, so the pass only resets them.
            mDirtyFlags = 0;
        }
    }
}
