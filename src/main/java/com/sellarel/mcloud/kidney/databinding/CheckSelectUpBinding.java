/*
 * Holds typed references to an image, a recycler view and a nested toolbar binding from a layout
 * that includes a toolbar layout. The constructor maps the views and registers the toolbar binding
 * as a child. Invalidation, pending checks and bind passes on this binding therefore also reach
 * the toolbar, while this binding has no observed data of its own.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_select_up_activity layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class CheckSelectUpBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four slots, matching the mapBindings count below. The root at index 0 includes
        // tool_bar_right_img_txt, whose binding lands in slot 1; the two ids below fill slots 2
        // and 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"tool_bar_right_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_right_img_txt});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
    }

    public final ToolbarAccountTextBinding toolBar;
    public final ImageView image;
    public final RecyclerView recyclerView;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public CheckSelectUpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // Slot 1 holds the binding of the included toolbar layout, not a view; setContainedBinding
        // ties it to this binding so its rebinds follow this one.
        this.toolBar = (ToolbarAccountTextBinding) bindings[1];
        setContainedBinding(this.toolBar);
        this.image = (ImageView) bindings[2];
        this.recyclerView = (RecyclerView) bindings[3];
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
        // Marks the toolbar dirty as well, so the scheduled pass rebinds both.
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar counts as pending for this binding too.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's own pending bindings as part of this pass; without this call the
        // toolbar would not update through this binding.
        executeBindingsOn(toolBar);
    }
}
