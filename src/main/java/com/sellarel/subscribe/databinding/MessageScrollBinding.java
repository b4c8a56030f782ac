/*
 * Gives typed access to a coordinator-layout screen holding a nested scroll view, a hint text and
 * two FullRecyclerView lists, all filled from one 5-slot mapBindings pass in the constructor.
 * invalidateAll sets 0x2, a whole-object change of a ServiceInfo in observed slot 0 sets 0x1, and
 * executeBindings consumes both without writing to any view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class MessageScrollBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    private final CoordinatorLayout rootView;
    public final FullRecyclerView rlvMenu;
    public final FullRecyclerView rvMessage;
    public final NestedScrollView scrollView;
    public final TextView tvHint;
    // runtime
    private long mDirtyFlags = -1;

    static {
        // Ids 1 to 4 must match the indexes cast in the constructor; the root takes slot 0 and
        // needs no entry.
        sViewsWithIds.put(R.id.rlv_menu, 1);
        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.tv_hint, 3);
        sViewsWithIds.put(R.id.rv_message, 4);
    }

    public MessageScrollBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves the one observable slot that the case 0 branch of onFieldChange handles.
        super(bindingComponent, root, 1);
        // 5 is one more than the highest index used, 4 for rv_message.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootView = (CoordinatorLayout) bindings[0];
        // The root stays private and is reached through getRoot().
        this.rootView.setTag(null);
        this.rlvMenu = (FullRecyclerView) bindings[1];
        this.rvMessage = (FullRecyclerView) bindings[4];
        this.scrollView = (NestedScrollView) bindings[2];
        this.tvHint = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Nonzero flags request a pass; 0x2 is the full-rebind bit, distinct from the item bit
            // 0x1.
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
                return onChangeItem((ServiceInfo) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ServiceInfo Item, int fieldId) {
        // Property-specific notifications fall through and leave the flags untouched.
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
            dirtyFlags = mDirtyFlags;
            // Both bits are dropped at once, since no view depends on them.
            mDirtyFlags = 0;
        }
    }

}
