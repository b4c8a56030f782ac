/*
 * Wraps a layout with a LinearLayout root and one EasyRecyclerView, handing that list to callers
 * as a typed field found by id at construction. markDirty sets the flag and schedules a rebind,
 * hasPendingBindings reports it, and executeBindings clears it without writing any view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sellarel.subscribe.R;

public class EasyListBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EasyRecyclerView list;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.rv_list, 1);
    }

    public EasyListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Array size 2 holds the root at slot 0 and rv_list at slot 1. A layout without rv_list
        // leaves the list field null.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // A view with that id of a type not assignable to EasyRecyclerView throws
        // ClassCastException here, during construction.
        this.list = (EasyRecyclerView) bindings[1];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long pendingFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
