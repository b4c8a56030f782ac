/*
 * Gives a fragment direct, typed access to six views of its layout plus the root, all located in
 * one mapBindings pass when the binding is built. No field is observed, so the only state is a
 * dirty flag guarded by the instance lock. invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellarel.cloud.measure.extraneal.widget.InterceptTouchRecyclerView;
import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_extraneal_recipe layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class FragmentExtranealRecipeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id gets the index of the bindings slot that the constructor later casts. The
        // indices run 1 to 6 without gaps so they line up with the 7-slot array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_recipe_count, 1);
        sViewsWithIds.put(R.id.ll_content, 2);
        sViewsWithIds.put(R.id.rv_recipe, 3);
        sViewsWithIds.put(R.id.switch_all_day, 4);
        sViewsWithIds.put(R.id.tv_total_inject, 5);
        sViewsWithIds.put(R.id.v_touch, 6);
    }

    public final EditText etRecipeCount;
    public final LinearLayout llContent;
    public final InterceptTouchRecyclerView rvRecipe;
    public final Switch switchAllDay;
    public final TextView tvTotalInject;
    public final View vTouch;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public FragmentExtranealRecipeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: index 0 for the root LinearLayout and 1 to 6 for the ids above. The count
        // must stay one more than the highest index in the table.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.etRecipeCount = (EditText) bindings[1];
        this.llContent = (LinearLayout) bindings[2];
        this.rvRecipe = (InterceptTouchRecyclerView) bindings[3];
        this.switchAllDay = (Switch) bindings[4];
        this.tvTotalInject = (TextView) bindings[5];
        // Each cast must match the view class in the layout; a mismatch fails here with a
        // ClassCastException when the binding is built.
        this.vTouch = (View) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
