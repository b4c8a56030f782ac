/*
 * Holds direct references to the add-record screen's views and its included toolbar binding, all
 * resolved once in the constructor from a single walk of the view tree. Slot 0 is the root layout,
 * slot 1 is the included toolbar binding, and slots 2 to 4 are the views with IDs. No variables
 * are bound here, so each rebind step only checks and clears this binding's dirtyFlags and then
 * hands off to the toolbar binding.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ResizeLinearLayout;

/**
 * 添加记录页面，包含 Fragment 容器与底部添加记录区域。
 */
public class AddRecordBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Five slots in total: the root, one include and three views with IDs. The include hangs
        // under the view in slot 0 and its binding is stored in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"tool_bar_image"}, new int[]{1}, new int[]{R.layout.tool_bar_image});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment, 2);
        sViewsWithIds.put(R.id.ll_add_record_container, 3);
        sViewsWithIds.put(R.id.ll_add_record, 4);
    }

    public final TextView llAddRecord;
    public final LinearLayout addRecordContainer;
    public final FrameLayout fragmentContainer;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long dirtyFlags = -1L;
    private final ResizeLinearLayout rootLayout;
    public final ToolbarAccountBinding actionBar;

    public AddRecordBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // The casts below rely on the slot numbers fixed in the static block, so a change to the
        // layout's IDs or include must be made in both places.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.fragmentContainer = (FrameLayout) bindings[2];
        this.llAddRecord = (TextView) bindings[4];
        this.addRecordContainer = (LinearLayout) bindings[3];
        this.rootLayout = (ResizeLinearLayout) bindings[0];
        // Clears the tag the inflated root carries; setRootTag then tags the root so the view maps
        // back to this binding.
        this.rootLayout.setTag(null);
        this.actionBar = (ToolbarAccountBinding) bindings[1];
        // Makes this binding the toolbar's container, so the toolbar's rebind requests reach this
        // binding.
        setContainedBinding(this.actionBar);
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // A full refresh sets the value 2, which is separate from bit 0x1 that a toolbar field
            // change sets. The toolbar is invalidated too, so both redraw.
            dirtyFlags = 2;
        }
        actionBar.invalidateAll();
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
        if (actionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarAccountBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 reported by the toolbar marks this binding dirty. Any other id leaves the
     * flags alone and returns false.
     */
    private boolean onChangeToolBar(ToolbarAccountBinding ToolBar, int fieldId) {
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
        // Reads and zeroes the flags under the lock, so a change that arrives during execution
        // marks the binding dirty again instead of being lost.
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(actionBar);
    }
}
