/*
 * Gathers nineteen views of its layout, eight of them EditTexts, into public final fields during
 * construction, so the owning screen reads and writes them directly instead of through bound
 * expressions. The constructor maps the views, clears the root tag, attaches the binding to the
 * root and marks it dirty. executeBindings later clears that mark without touching any view, and
 * hasPendingBindings reflects whether it has run since the last invalidation.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_hemodialysis_input layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class HemodialysisInputBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Indices 1 to 19 are consecutive and sorted by id name. Each one is the slot the
        // constructor casts for the matching field, so the table and the cast list must be edited
        // together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_blood_flow_volume, 1);
        sViewsWithIds.put(R.id.et_dehydration, 2);
        sViewsWithIds.put(R.id.et_diastolic, 3);
        sViewsWithIds.put(R.id.et_duration, 4);
        sViewsWithIds.put(R.id.et_readme, 5);
        sViewsWithIds.put(R.id.et_systolic, 6);
        sViewsWithIds.put(R.id.et_venous_pressure, 7);
        sViewsWithIds.put(R.id.et_weight, 8);
        sViewsWithIds.put(R.id.ll_content, 9);
        sViewsWithIds.put(R.id.ll_history, 10);
        sViewsWithIds.put(R.id.ll_recipe, 11);
        sViewsWithIds.put(R.id.normal_only_entry, 12);
        sViewsWithIds.put(R.id.normal_only_first, 13);
        sViewsWithIds.put(R.id.normal_only_panel, 14);
        sViewsWithIds.put(R.id.normal_only_second, 15);
        sViewsWithIds.put(R.id.normal_only_third, 16);
        sViewsWithIds.put(R.id.tv_commit, 17);
        sViewsWithIds.put(R.id.tv_date, 18);
        sViewsWithIds.put(R.id.tv_time, 19);
    }

    public final EditText etBloodFlowVolume;
    public final EditText etDehydration;
    public final EditText etDiastolic;
    public final EditText etDuration;
    public final EditText etReadme;
    public final EditText etSystolic;
    public final EditText etVenousPressure;
    public final EditText etWeight;
    public final LinearLayout llContent;
    public final LinearLayout llHistory;
    public final LinearLayout llRecipe;
    public final LinearLayout normalOnlyEntry;
    public final TextView normalOnlyFirst;
    public final LinearLayout normalOnlyPanel;
    public final TextView normalOnlySecond;
    public final TextView normalOnlyThird;
    public final TextView tvCommit;
    public final TextView tvDate;
    public final TextView tvTime;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public HemodialysisInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 20 = 19 mapped ids + 1 root slot; for example, tv_time at index 19 is the last slot of a
        // 20-element array.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.etBloodFlowVolume = (EditText) bindings[1];
        this.etDehydration = (EditText) bindings[2];
        this.etDiastolic = (EditText) bindings[3];
        this.etDuration = (EditText) bindings[4];
        this.etReadme = (EditText) bindings[5];
        this.etSystolic = (EditText) bindings[6];
        this.etVenousPressure = (EditText) bindings[7];
        this.etWeight = (EditText) bindings[8];
        this.llContent = (LinearLayout) bindings[9];
        this.llHistory = (LinearLayout) bindings[10];
        this.llRecipe = (LinearLayout) bindings[11];
        // LinearLayout and TextView casts alternate among the normal_only views, so each slot's
        // type has to be checked against the layout one by one.
        this.normalOnlyEntry = (LinearLayout) bindings[12];
        this.normalOnlyFirst = (TextView) bindings[13];
        this.normalOnlyPanel = (LinearLayout) bindings[14];
        this.normalOnlySecond = (TextView) bindings[15];
        this.normalOnlyThird = (TextView) bindings[16];
        this.tvCommit = (TextView) bindings[17];
        this.tvDate = (TextView) bindings[18];
        this.tvTime = (TextView) bindings[19];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root tag is cleared only after mapBindings has finished with the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Written under the same lock that hasPendingBindings and executeBindings take.
            dirtyFlags = 0x1L;
        }
        // Runs outside the synchronized block, so the instance lock is not held while the library
        // schedules the bind pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending; only executeBindings sets it back to 0.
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
