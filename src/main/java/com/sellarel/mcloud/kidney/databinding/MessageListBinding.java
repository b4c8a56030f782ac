/*
 * Binds the message list screen, which is a pull-to-refresh recycler list under an included
 * service toolbar whose binding type comes from another module. Only three slots are mapped: the
 * root at 0, the toolbar binding at 1 and the list at 2. invalidateAll goes through
 * invalidateAllBindings, which marks this binding and the toolbar dirty and schedules a rebind.
 * Execution clears the flags and then runs the toolbar.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.databinding.CloudToolbarBinding;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

/**
 * 消息列表界面
 */
public class MessageListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Three slots cover the root, the include stored at slot 1 and the single ID'd view, the
        // message list.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ptrrv_msgs, 2);
    }

    /**
     * Every bit is set at first, so hasPendingBindings is true before the first execution.
     */
    private long dirtyFlags = -1L;
    public final PullToRefreshRecyclerView messageList;
    private final LinearLayout rootLayout;
    public final CloudToolbarBinding toolBar;

    public MessageListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageList = (PullToRefreshRecyclerView) bindings[2];
        this.toolBar = (CloudToolbarBinding) bindings[1];
        // Registers the toolbar as a child so its own rebind requests reach this binding.
        setContainedBinding(this.toolBar);
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // Writes 2 under the lock; toolbar field changes use bit 0x1 instead.
            dirtyFlags = 2;
        }
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        invalidateAllBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar's pending state is checked only after this binding's flags are found to be
        // zero.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeServiceToolBar((CloudToolbarBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 marks this binding dirty. Other ids fall through and return false.
     */
    private boolean onChangeServiceToolBar(CloudToolbarBinding ServiceToolBar, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Reads and resets the flags in one locked step before the toolbar executes.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }
}
