/*
 * Gives typed access to the views of a layout with a Toolbar, two LinearLayout containers and
 * three RecyclerViews. The constructor resolves them through sViewsWithIds, attaches the binding
 * to the root view and marks it dirty, and executeBindings then only resets the dirty flag under
 * the object lock; no data reaches the views through this class.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.cloud.hospital.R;

public class DepartmentSelectBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.toolbar_search, 4);
        sViewsWithIds.put(R.id.department, 5);
        sViewsWithIds.put(R.id.ll_sfs_result, 6);
        sViewsWithIds.put(R.id.rv_list_service, 7);
        sViewsWithIds.put(R.id.ll_sfs_departments_selector, 8);
        sViewsWithIds.put(R.id.rv_sfs_departments, 9);
    }

    // views
    public final android.widget.ImageView backButton;
    public final android.support.v7.widget.Toolbar toolbar;
    /**
     * Three RecyclerViews come from slots 5, 7 and 9 (department, rv_list_service,
     * rv_sfs_departments); none gets an adapter here.
     */
    public final android.support.v7.widget.RecyclerView departmentList;
    public final android.widget.LinearLayout departmentSelector;
    public final android.widget.LinearLayout resultLayout;
    /**
     * Private, unlike the other view fields; getRoot() on the base class gives callers the root
     * view instead.
     */
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v7.widget.RecyclerView serviceList;
    public final android.support.v7.widget.RecyclerView departmentsList;
    public final android.widget.TextView searchButton;
    public final android.widget.TextView toolbarTitle;
    // runtime
    private long mDirtyFlags = -1;

    public DepartmentSelectBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: 0 for the root, 1 to 9 for the table entries; the count must stay one above
        // the highest table index.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.backButton = (android.widget.ImageView) bindings[2];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.departmentList = (android.support.v7.widget.RecyclerView) bindings[5];
        this.departmentSelector = (android.widget.LinearLayout) bindings[8];
        this.resultLayout = (android.widget.LinearLayout) bindings[6];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Resets the root's plain tag after the hierarchy has been mapped.
        this.rootLayout.setTag(null);
        this.serviceList = (android.support.v7.widget.RecyclerView) bindings[7];
        this.departmentsList = (android.support.v7.widget.RecyclerView) bindings[9];
        this.searchButton = (android.widget.TextView) bindings[4];
        this.toolbarTitle = (android.widget.TextView) bindings[3];
        setRootTag(root);
        markDirty();
    }

    /**
     * Sets the flag to the single bit 0x1 under the lock, then calls requestRebind outside it, so
     * scheduling does not hold the lock.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction, since the flag starts at -1, until executeBindings() clears
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for every field id because nothing here is observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * Changes no view; the only effect is zeroing the flag read under the lock, which makes
     * hasPendingBindings() false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
