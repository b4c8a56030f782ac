/*
 * Binds a layout made of a root LinearLayout, an included toolbar layout and a FrameLayout found
 * by id, and keeps the included binding in step with this one. invalidateAll and
 * hasPendingBindings pass through to toolBarImg. executeBindings clears its own flags and then
 * runs the included binding's pending work. Changes reported by the included binding set the 0x1
 * bit through onFieldChange.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class FragmentContainerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Three slots in all: the root at 0, the included layout's binding at 1 under the root,
        // and the FrameLayout at 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{com.sellarel.subscribe.R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.fragment, 2);
    }

    public final FrameLayout fragmentContainer;
    public final CloudToolbarBinding toolBarImg;
    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public FragmentContainerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.fragmentContainer = (FrameLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolBarImg = (CloudToolbarBinding) bindings[1];
        // Makes this binding the parent of the included one, so that binding's changes reach
        // onFieldChange at index 0.
        setContainedBinding(this.toolBarImg);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 marks a full rebind. The included binding is invalidated as well, so both are
            // rebound.
            dirtyFlags = 0x2L;
        }
        toolBarImg.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts as pending here.
        if (toolBarImg.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int index, final Object localFieldObject, final int fieldId) {
        switch (index) {
            case 0:
                return onChangeToolBarImg((CloudToolbarBinding) localFieldObject, fieldId);
        }
        return false;
    }

    private boolean onChangeToolBarImg(CloudToolbarBinding toolBarImg, int fieldId) {
        // Only id 0 from the included binding sets a bit here. Other ids return false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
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
        // The flag snapshot decides nothing here. The only view work is flushing the included
        // binding's own pending bindings.
        executeBindingsOn(toolBarImg);
    }
}
