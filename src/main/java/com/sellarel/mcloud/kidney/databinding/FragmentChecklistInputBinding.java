/*
 * Holds typed references to ten id-bearing views of an entry form: hospital and remark inputs, a
 * tag flow of hospitals, a focus holder, an arrow icon, a date row with its texts, and two
 * recycler views. The constructor maps them once from the inflated root and then requests an
 * initial pass. No variables or observed objects exist, so each pass just clears the dirty flag
 * that invalidateAll set.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Binding of the fragment_checklist_input layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class FragmentChecklistInputBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot index per id in the mapped array; slot 0 is the root, so the ten ids take slots 1
     * through 10.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_hospital, 1);
        sViewsWithIds.put(R.id.et_remark, 2);
        sViewsWithIds.put(R.id.flow_hospitals, 3);
        sViewsWithIds.put(R.id.focus_holder, 4);
        sViewsWithIds.put(R.id.iv_arrow, 5);
        sViewsWithIds.put(R.id.layout_date, 6);
        sViewsWithIds.put(R.id.rv_factors, 7);
        sViewsWithIds.put(R.id.rv_pictures, 8);
        sViewsWithIds.put(R.id.tv_date, 9);
        sViewsWithIds.put(R.id.tv_time, 10);
    }

    public final EditText etHospital;
    public final EditText etRemark;
    public final TagFlowLayout flowHospitals;
    public final View focusHolder;
    public final ImageView ivArrow;
    public final LinearLayout layoutDate;
    public final RecyclerView rvFactors;
    public final RecyclerView rvPictures;
    public final TextView tvDate;
    public final TextView tvTime;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public FragmentChecklistInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: the root plus ten ids. Each cast below throws ClassCastException if the
        // layout's view at that id has another type.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.etHospital = (EditText) bindings[1];
        this.etRemark = (EditText) bindings[2];
        this.flowHospitals = (TagFlowLayout) bindings[3];
        // Typed as a plain View, so any view class in the layout fits this slot.
        this.focusHolder = (View) bindings[4];
        this.ivArrow = (ImageView) bindings[5];
        this.layoutDate = (LinearLayout) bindings[6];
        this.rvFactors = (RecyclerView) bindings[7];
        this.rvPictures = (RecyclerView) bindings[8];
        this.tvDate = (TextView) bindings[9];
        this.tvTime = (TextView) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observable fields, so no field change reaches this method
        // with work to do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and zeroing the flag under the lock keeps a concurrent invalidateAll from
            // being lost, because that call sets the flag again after this point.
            this.dirtyFlags = 0;
        }
    }
}
