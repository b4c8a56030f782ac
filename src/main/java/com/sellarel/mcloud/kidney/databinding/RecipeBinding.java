/*
 * Looks up the recipe screen's views: a content frame, a web container holding the recipe web
 * view, a fragment container and an included right-side toolbar binding, which is kept private.
 * Six slots come from one tree walk. Slot 0 is the root, slot 1 the toolbar and slots 2 to 5 the
 * views with IDs. No fields are observed, so dirtyFlags changes only through invalidateAll and
 * executeBindings, and both of these also act on the toolbar.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ResizeLinearLayout;

/**
 * 配方页面，包含配方网页与 Fragment 容器
 */
public class RecipeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Six slots: the root, the include stored at slot 1 and four views with IDs.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"tool_bar_right_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_right_img_txt});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.fl_web_container, 3);
        sViewsWithIds.put(R.id.wv_recipe, 4);
        sViewsWithIds.put(R.id.fragment_container, 5);
    }

    public final FrameLayout contentLayout;
    /**
     * Starts with all bits set, so a rebind is reported as pending until the first execution.
     */
    private long dirtyFlags = -1L;
    public final FrameLayout fragmentContainer;
    public final FrameLayout webContainer;
    public final CloudWebView recipeWebView;
    private final ResizeLinearLayout rootLayout;
    private final ToolbarAccountTextBinding toolBar;

    public RecipeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument 0 registers no observable fields, so onFieldChange is never given a
        // toolbar field to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.contentLayout = (FrameLayout) bindings[2];
        this.webContainer = (FrameLayout) bindings[3];
        this.fragmentContainer = (FrameLayout) bindings[5];
        this.toolBar = (ToolbarAccountTextBinding) bindings[1];
        // Even without observed fields, making this binding the toolbar's container lets the
        // toolbar's rebind requests reach it.
        setContainedBinding(this.toolBar);
        this.rootLayout = (ResizeLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recipeWebView = (CloudWebView) bindings[4];
        setRootTag(root);
        invalidateAllBindings();
    }

    @Override
    public void invalidateAll() {
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // Uses 1 as the full-refresh value, then invalidates the toolbar and schedules the
            // rebind.
            dirtyFlags = 1;
        }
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
        // The toolbar's own pending state is also counted, so toolbar work still shows up here.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Reads and clears the flags under the lock, then runs the toolbar's bindings.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
