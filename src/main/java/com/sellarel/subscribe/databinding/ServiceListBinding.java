/*
 * Binds a layout of a RecyclerView and an empty-state LinearLayout under a LinearLayout root,
 * exposing the two children as fields for calling code. There are no variables, so executeBindings
 * only clears the pending flag.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class ServiceListBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
    null;
    /**
     * Maps the two view ids to array slots 1 and 2; mapBindings uses it to fill those slots, and
     * slot 0 is the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rv_list_service, 1);
        sViewsWithIds.put(R.id.ll_empty, 2);
    }
    // views
    public final android.widget.LinearLayout emptyLayout;
    public final android.support.v7.widget.RecyclerView serviceList;
    private final android.widget.LinearLayout root;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ServiceListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // The id-mapped views keep their tags, so only the root's tag is cleared.
        this.emptyLayout = (android.widget.LinearLayout) bindings[2];
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.serviceList = (android.support.v7.widget.RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // The sole flag; once executeBindings zeroes it, hasPendingBindings reports false.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
