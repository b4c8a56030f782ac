/*
 * Binds a layout whose root LinearLayout includes the tool_bar_img_txt toolbar and holds a
 * FrameLayout with id fragment, both exposed as public fields. Nothing else is bound. A
 * whole-object change of the toolbar sets bit 0x1, and invalidateAll, called by the constructor,
 * sets bit 0x2. executeBindings clears the bits and runs the toolbar binding.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellarel.mcloud.kidney.R;

public class FragmentToolBarTxtBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final FrameLayout fragment;
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final ToolbarBinding toolBar;

    static {
        // Three slots: the root (0), the toolbar include (1) and the FrameLayout found by id (2).
        INCLUDES = new IncludedLayouts(3);
        INCLUDES.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_img_txt});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.fragment, 2);
    }

    public FragmentToolBarTxtBinding(DataBindingComponent bindingComponent, View root) {
        // One locally observed field, id 0, for the toolbar.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS);
        this.fragment = (FrameLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag mapBindings used to locate the root view.
        this.rootLayout.setTag(null);
        this.toolBar = (ToolbarBinding) bindings[1];
        // Makes this binding the toolbar's container, so the toolbar's rebind requests pass
        // through it.
        setContainedBinding(this.toolBar);
        setRootTag(root);
        // Comes last so that toolBar is already set when invalidateAll uses it.
        invalidateAll();
    }

    /**
     * Replaces the flags with 2, dropping earlier bits. The toolbar is invalidated too, since it
     * keeps its own flags.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        this.toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeToolBar(ToolbarBinding ToolBar, int fieldId) {
        // Bit 0x1 is set only for fieldId 0, the whole-object change.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolBar);
    }
}
