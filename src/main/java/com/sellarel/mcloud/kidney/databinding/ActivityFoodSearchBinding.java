/*
 * Holds the views of a food search screen, found once in the constructor. mapBindings fills an
 * array using the slot numbers in sViewsWithIds, and each field is cast from its slot. Some field
 * names differ from their ids: deleteButton is iv_delete, and searchButton is iv_icon_search.
 * There is no included layout, so only this binding's flag decides pending state.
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

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_food_search layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ActivityFoodSearchBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each slot number here must match the cast in the constructor, since the field names do
        // not always follow the ids; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.category_list, 1);
        sViewsWithIds.put(R.id.iv_delete, 2);
        sViewsWithIds.put(R.id.food_list, 3);
        sViewsWithIds.put(R.id.no_result_view, 4);
        sViewsWithIds.put(R.id.result_layout, 5);
        sViewsWithIds.put(R.id.iv_icon_search, 6);
        sViewsWithIds.put(R.id.search_edit, 7);
    }

    public final RecyclerView categoryList;
    public final ImageView deleteButton;
    public final RecyclerView foodList;
    public final View noResultView;
    public final LinearLayout resultLayout;
    public final ImageView searchButton;
    public final EditText searchEdit;
    private final LinearLayout rootLayout;
    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1L;

    public ActivityFoodSearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 slots: the root and seven views.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.categoryList = (RecyclerView) bindings[1];
        this.deleteButton = (ImageView) bindings[2];
        this.foodList = (RecyclerView) bindings[3];
        this.noResultView = (View) bindings[4];
        this.resultLayout = (LinearLayout) bindings[5];
        // Slot 6 is iv_icon_search.
        this.searchButton = (ImageView) bindings[6];
        this.searchEdit = (EditText) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Ties this binding to the root view after the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards dirtyFlags against the clearing in executeBindings.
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
        // With no observable fields, a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clearing under the lock lets an invalidate that arrives during a pass set the flag
            // again.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
