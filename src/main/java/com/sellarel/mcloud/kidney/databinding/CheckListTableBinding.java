/*
 * Holds typed references to the four id-bearing views of a list layout: an add button, an empty
 * view, a scrolling recycler view and a pull-to-refresh wrapper, for the owning screen to set up.
 * The constructor maps them once from the inflated root, and after that the dirty-flag methods
 * only follow the data binding lifecycle, since nothing here is bound or observed.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.sellarel.widget.recyclerview.ScrollToRecycerView;

/**
 * Binding of the fragment_checklist_table layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class CheckListTableBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout id to its slot in the array mapBindings returns; slot 0 is the root, so the
     * ids take slots 1 through 4.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.add_button, 1);
        sViewsWithIds.put(R.id.empty_view, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.refresh_layout, 4);
    }

    public final ImageView addButton;
    public final View emptyView;
    public final ScrollToRecycerView recyclerView;
    public final PullToRefreshRecyclerView refreshLayout;
    private final LinearLayout rootLayout;
    /**
     * Nonzero means a bind pass is due; the -1 set here is replaced by 1 when the constructor
     * calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    public CheckListTableBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at index 0 plus the four ids mapped above. The count must stay
        // above the largest index in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.addButton = (ImageView) bindings[1];
        this.emptyView = (View) bindings[2];
        this.recyclerView = (ScrollToRecycerView) bindings[3];
        this.refreshLayout = (PullToRefreshRecyclerView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag, then setRootTag records this binding on the root view so it
        // can be looked up again from that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Schedules a bind pass instead of running one now; executeBindings then clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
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
    }
}
