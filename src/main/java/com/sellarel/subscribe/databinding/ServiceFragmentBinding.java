/*
 * Binds a root LinearLayout holding an included toolbar layout and a FrameLayout looked up by id,
 * and ties the included binding's life cycle to this one. A full invalidate sets 0x2 here and also
 * invalidates toolBarImg. Pending work in either binding makes hasPendingBindings true.
 * executeBindings clears this binding's flags and then flushes the included binding.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ServiceFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The included layout goes into slot 1, placed under the root in slot 0, and the
        // FrameLayout found by id takes slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{com.sellarel.subscribe.R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.service_fragment, 2);
    }

    public final CloudToolbarBinding toolBarImg;
    public final FrameLayout fragmentContainer;
    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ServiceFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.fragmentContainer = (FrameLayout) bindings[2];
        this.toolBarImg = (CloudToolbarBinding) bindings[1];
        // Registers toolBarImg as a child, so its change reports arrive at onFieldChange as index
        // 0.
        setContainedBinding(this.toolBarImg);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets the flags to 0x2 and cascades the invalidate into the included binding before
            // asking for a rebind.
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
        // Checked after this binding's own flags, so the included binding is asked only when this
        // one has nothing pending.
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
        // Property id 0 from the included binding sets 0x1. Any other id returns false without
        // touching the flags.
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
        // No view of this layout is written from the flags. Only the included binding's pending
        // work is executed.
        executeBindingsOn(toolBarImg);
    }
}
