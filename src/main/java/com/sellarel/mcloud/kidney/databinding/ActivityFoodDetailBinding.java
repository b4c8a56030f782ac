/*
 * Holds the six views of a food detail screen, found once in the constructor. mapBindings fills an
 * array whose slots are the numbers in sViewsWithIds, and each field is cast from its slot. There
 * is no included layout or child binding, so pending state depends only on this binding's own
 * flag, and a bind pass touches no views.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_food_detail layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ActivityFoodDetailBinding extends ViewDataBinding {

    /**
     * Nothing is included, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the casts in the constructor; slot 0 is the root.
        sViewsWithIds.put(R.id.iv_food, 1);
        sViewsWithIds.put(R.id.rv_detail, 2);
        sViewsWithIds.put(R.id.tv_description, 3);
        sViewsWithIds.put(R.id.tv_level, 4);
        sViewsWithIds.put(R.id.tv_name, 5);
        sViewsWithIds.put(R.id.tv_summary, 6);
    }

    public final ImageView ivFood;
    public final RecyclerView rvDetail;
    public final TextView tvDescription;
    public final TextView tvLevel;
    public final TextView tvName;
    public final TextView tvSummary;
    private final LinearLayout rootLayout;
    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1L;

    public ActivityFoodDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 7 slots: the root and six views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.ivFood = (ImageView) bindings[1];
        this.rvDetail = (RecyclerView) bindings[2];
        this.tvDescription = (TextView) bindings[3];
        this.tvLevel = (TextView) bindings[4];
        this.tvName = (TextView) bindings[5];
        this.tvSummary = (TextView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Ties this binding to the root view after the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards dirtyFlags against executeBindings, which clears it under the same lock.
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
        // With no observable fields, a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clearing under the lock means an invalidate that arrives later sets the flag again
            // for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
