/*
 * Caches the views of the already-added list screen: a text label, a recycler list, a no-data
 * layout and an included right-side toolbar binding. One tree walk in the constructor fills a
 * five-slot array. Slot 0 is the root, slot 1 the toolbar binding and slots 2 to 4 the views with
 * IDs. Invalidation, the pending check and execution each act on dirtyFlags first and then
 * delegate to the toolbar binding.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class AlreadyAddBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The include sits under the root view in slot 0 and is stored in slot 1. This is why the
        // ID'd views start at slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"tool_bar_right_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_right_img_txt});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_already_add, 2);
        sViewsWithIds.put(R.id.rlv, 3);
        sViewsWithIds.put(R.id.rl_no_data, 4);
    }

    public final TextView alreadyAddText;
    public final LinearLayout noDataLayout;
    public final RecyclerView recyclerView;
    /**
     * -1 sets every bit, so the binding counts as pending until executeBindings runs once.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final ToolbarAccountTextBinding toolBar;

    public AlreadyAddBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.noDataLayout = (LinearLayout) bindings[4];
        this.recyclerView = (RecyclerView) bindings[3];
        this.toolBar = (ToolbarAccountTextBinding) bindings[1];
        // Registers the toolbar as a child binding so that its rebind requests go up to this one.
        setContainedBinding(this.toolBar);
        this.alreadyAddText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // Writes the flags under the same lock that executeBindings and hasPendingBindings
            // use.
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
        // Pending work in the toolbar also counts, so the result is true if either binding is
        // dirty.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBarRight((ToolbarAccountTextBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 from the toolbar ORs in bit 0x1 and returns true. Any other id returns false
     * without touching the flags.
     */
    private boolean onChangeToolBarRight(ToolbarAccountTextBinding ToolBarRight, int fieldId) {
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
            // Takes the flags and resets them to zero in one locked step, then runs the toolbar's
            // own pending bindings.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }
}
