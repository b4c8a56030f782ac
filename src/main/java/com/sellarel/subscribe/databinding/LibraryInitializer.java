/*
 * Finds a toolbar with its back icon and title, a CleanableEditText and a RecyclerView in one
 * layout and exposes them as fields, binding no data to any of them. The constructor maps six
 * slots. The rebind methods keep only the flag bookkeeping the ViewDataBinding methods need:
 * invalidateAll sets one bit, hasPendingBindings reports it, and executeBindings clears it.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.CleanableEditText;

public class LibraryInitializer extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 come from view ids, and slot 0 is the root. The count of 6 passed to
        // mapBindings covers them all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_asds_bar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.cet_asds_search, 4);
        sViewsWithIds.put(R.id.rv_asds_services, 5);
    }

    public final ImageView backIcon;
    public final CleanableEditText searchEdit;
    public final RecyclerView servicesList;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public LibraryInitializer(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observed fields, so onFieldChange has no cases.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backIcon = (ImageView) bindings[2];
        this.searchEdit = (CleanableEditText) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.servicesList = (RecyclerView) bindings[5];
        this.toolbar = (Toolbar) bindings[1];
        this.toolbarTitle = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding ever sets.
            dirtyFlags = 0x1L;
        }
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
    protected boolean onFieldChange(final int index, final Object localFieldObject, final int fieldId) {
        // Returns false for every index.
        switch (index) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags. There are no expressions to evaluate, so no view is written.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
