/*
 * Holds a contact search screen's views and the binding of its included toolbar, all found once in
 * the constructor from the array mapBindings fills using sIncludes and sViewsWithIds. The toolbar
 * binding is a child, so invalidating, checking for pending work and binding all pass on to it
 * after this binding's own flag is handled.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_search_contact layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ActivitySearchContactBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The toolbar layout is included under the root (parent slot 0) and placed in slot 1.
        sIncludes.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_img_txt});
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 4 must match the casts in the constructor.
        sViewsWithIds.put(R.id.empty_view, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.search_view, 4);
    }

    public final ToolbarBinding titleBar;
    public final View emptyView;
    public final RecyclerView recyclerView;
    public final SearchView searchView;
    private final LinearLayout rootLayout;
    /**
     * -1 marks everything dirty until invalidateAll in the constructor sets it to 1.
     */
    private long dirtyFlags = -1L;

    public ActivitySearchContactBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root, the toolbar and three views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.titleBar = (ToolbarBinding) bindings[1];
        // Registering the toolbar as a child binds it along with this screen.
        setContainedBinding(this.titleBar);
        this.emptyView = (View) bindings[2];
        this.recyclerView = (RecyclerView) bindings[3];
        this.searchView = (SearchView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Ties this binding to the root view after the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // The toolbar is invalidated too, so both rebind on the next pass.
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending while the toolbar has work, even when this binding's own flag is clear.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Cleared under the lock, so an invalidate during the pass schedules another one.
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings within this pass.
        executeBindingsOn(titleBar);
    }
}
