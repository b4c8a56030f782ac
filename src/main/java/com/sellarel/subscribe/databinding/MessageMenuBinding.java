/*
 * Exposes the views of a message menu screen, whose root is a pull-to-refresh scroll view, as
 * public fields filled from one 8-slot mapBindings pass. It reserves one observed-object slot and
 * sends changes of a ServiceInfo held there to onChangeItem, which sets dirty bit 0x1, while
 * invalidateAll sets 0x2. executeBindings only takes and clears the flags, so a rebind writes to
 * no view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.pulltorefresh.PullToRefreshScrollViewApi21;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class MessageMenuBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final LinearLayout llCloseDownHint;
    public final LinearLayout llMenu;
    public final FullRecyclerView rlvMenu;
    public final FullRecyclerView rvMessage;
    /**
     * Unlike most roots in this package, this one is public, so callers can reach the
     * pull-to-refresh view as a field as well as through getRoot().
     */
    public final PullToRefreshScrollViewApi21 rootView;
    public final TextView tvHint;
    public final TextView tvText;
    public final TextView tvTime;
    // runtime
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.ll_close_down_hint, 1);
        sViewsWithIds.put(R.id.tv_text, 2);
        sViewsWithIds.put(R.id.tv_time, 3);
        sViewsWithIds.put(R.id.ll_menu, 4);
        sViewsWithIds.put(R.id.rlv_menu, 5);
        sViewsWithIds.put(R.id.tv_hint, 6);
        sViewsWithIds.put(R.id.rv_message, 7);
    }

    public MessageMenuBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot is reserved, and onFieldChange expects a ServiceInfo in it.
        super(bindingComponent, root, 1);
        // 8 slots hold the root at 0 and the seven ids in the table.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.llCloseDownHint = (LinearLayout) bindings[1];
        this.llMenu = (LinearLayout) bindings[4];
        this.rlvMenu = (FullRecyclerView) bindings[5];
        this.rvMessage = (FullRecyclerView) bindings[7];
        this.rootView = (PullToRefreshScrollViewApi21) bindings[0];
        this.rootView.setTag(null);
        this.tvHint = (TextView) bindings[6];
        this.tvText = (TextView) bindings[2];
        this.tvTime = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 marks a full rebind; any nonzero value keeps hasPendingBindings true until
            // executeBindings clears it.
            mDirtyFlags = 0x2L;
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
            case 0:
                // The cast assumes slot 0 holds a ServiceInfo; any other type would throw
                // ClassCastException here.
                return onChangeItem((ServiceInfo) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ServiceInfo Item, int fieldId) {
        // Only a whole-object notification (field id 0) sets the bit and asks for a rebind by
        // returning true.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Zeroing under the lock means that flags set after this point start a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

}
