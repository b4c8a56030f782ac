/*
 * Holds typed references to ten id-bearing views of an input form: two edit texts, a tag view,
 * several text views and two containers, for the owning screen to read and fill. The constructor
 * maps them once from the inflated root. No data is bound or observed, so the dirty-flag methods
 * just follow the data binding lifecycle: invalidateAll sets a flag and schedules a pass, and
 * executeBindings clears it.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagView;

/**
 * Binding of the fragment_extraneal_input layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ExtranealInputBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot index for each id in the array mapBindings returns; slot 0 is reserved for the root, so
     * these run from 1 to 10.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_drainage, 1);
        sViewsWithIds.put(R.id.et_readme, 2);
        sViewsWithIds.put(R.id.ll_details, 3);
        sViewsWithIds.put(R.id.rl_input_drainage_root, 4);
        sViewsWithIds.put(R.id.tag_group, 5);
        sViewsWithIds.put(R.id.tv_commit, 6);
        sViewsWithIds.put(R.id.tv_extraneal_type, 7);
        sViewsWithIds.put(R.id.tv_inject, 8);
        sViewsWithIds.put(R.id.tv_recipe, 9);
        sViewsWithIds.put(R.id.tv_time, 10);
    }

    public final EditText etDrainage;
    public final EditText etReadme;
    public final LinearLayout llDetails;
    public final RelativeLayout rlInputDrainageRoot;
    public final TagView tagGroup;
    public final TextView tvCommit;
    public final TextView tvExtranealType;
    public final TextView tvInject;
    public final TextView tvRecipe;
    public final TextView tvTime;
    private final LinearLayout rootLayout;
    /**
     * Pending-bind flag, read and written under the lock on this binding; the -1 here becomes 1
     * when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    public ExtranealInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: the root plus the ten ids above. If a view's type differs from its cast
        // below, the constructor throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.etDrainage = (EditText) bindings[1];
        this.etReadme = (EditText) bindings[2];
        this.llDetails = (LinearLayout) bindings[3];
        this.rlInputDrainageRoot = (RelativeLayout) bindings[4];
        this.tagGroup = (TagView) bindings[5];
        this.tvCommit = (TextView) bindings[6];
        this.tvExtranealType = (TextView) bindings[7];
        this.tvInject = (TextView) bindings[8];
        this.tvRecipe = (TextView) bindings[9];
        this.tvTime = (TextView) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root with this binding so it can be found again from the view.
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
        // No observable fields are registered (the constructor passes 0), so no change can request
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and zeroes the flag under the lock, so an invalidation that arrives after this
        // point stays set for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
