/*
 * Holds typed references to eight id-bearing views of an add form: three edit texts, two tag flow
 * layouts, a date row with its text, and an image recycler view. The constructor maps them once
 * from the inflated root, and the views are final, so they are never reassigned. Nothing is bound
 * or observed, so the lifecycle methods only set, test and clear one dirty flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Binding of the fragment_custom_check_add layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class FragmentCustomCheckAddBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids occupy slots 1 to 8 of the mapped array; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_hospital, 1);
        sViewsWithIds.put(R.id.et_item, 2);
        sViewsWithIds.put(R.id.et_remark, 3);
        sViewsWithIds.put(R.id.layout_date, 4);
        sViewsWithIds.put(R.id.rv_images, 5);
        sViewsWithIds.put(R.id.tag_hospital, 6);
        sViewsWithIds.put(R.id.tag_item, 7);
        sViewsWithIds.put(R.id.tv_date, 8);
    }

    public final EditText etHospital;
    public final EditText etItem;
    public final EditText etRemark;
    public final LinearLayout layoutDate;
    public final RecyclerView rvImages;
    public final TagFlowLayout tagHospital;
    public final TagFlowLayout tagItem;
    public final TextView tvDate;
    private final LinearLayout rootLayout;
    /**
     * Read and written only inside synchronized blocks on this binding.
     */
    private long dirtyFlags = -1L;

    public FragmentCustomCheckAddBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root plus eight ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.etHospital = (EditText) bindings[1];
        this.etItem = (EditText) bindings[2];
        this.etRemark = (EditText) bindings[3];
        this.layoutDate = (LinearLayout) bindings[4];
        this.rvImages = (RecyclerView) bindings[5];
        this.tagHospital = (TagFlowLayout) bindings[6];
        this.tagItem = (TagFlowLayout) bindings[7];
        this.tvDate = (TextView) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag before setRootTag stores this binding on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Schedules a pass; repeated calls before it runs all set the same value, 1.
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
        // No observables are registered, so this never asks for a rebind.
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
