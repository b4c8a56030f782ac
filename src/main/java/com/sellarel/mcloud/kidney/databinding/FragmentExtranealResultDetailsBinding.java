/*
 * Collects nine views of its layout, among them two ImageButtons and a TagView, into public final
 * fields during construction, using a single mapBindings pass over the root. Because no variable
 * or observable is bound, the dirty flag is the whole of its mutable state. Each method that
 * touches the flag does so inside synchronized (this).
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagView;

/**
 * Binding of the fragment_extraneal_result_details layout: finds its views by id. It has no
 * variables, so a bind pass only clears the dirty flag.
 */
public class FragmentExtranealResultDetailsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The index stored for each id is the bindings slot that holds that view. Index 0 is
        // absent from the table because it is reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ib_back, 1);
        sViewsWithIds.put(R.id.ib_delete, 2);
        sViewsWithIds.put(R.id.ll_readme, 3);
        sViewsWithIds.put(R.id.tag_readme, 4);
        sViewsWithIds.put(R.id.tv_drainage, 5);
        sViewsWithIds.put(R.id.tv_fluid_type, 6);
        sViewsWithIds.put(R.id.tv_inject, 7);
        sViewsWithIds.put(R.id.tv_measure_time, 8);
        sViewsWithIds.put(R.id.tv_store_time, 9);
    }

    public final ImageButton ibBack;
    public final ImageButton ibDelete;
    public final LinearLayout llReadme;
    public final TagView tagReadme;
    public final TextView tvDrainage;
    public final TextView tvFluidType;
    public final TextView tvInject;
    public final TextView tvMeasureTime;
    public final TextView tvStoreTime;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public FragmentExtranealResultDetailsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 10 is the root slot plus the nine indices above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.ibBack = (ImageButton) bindings[1];
        this.ibDelete = (ImageButton) bindings[2];
        this.llReadme = (LinearLayout) bindings[3];
        // TagView is not a framework widget, and this cast fails at construction time if the
        // layout places a different view under tag_readme.
        this.tagReadme = (TagView) bindings[4];
        this.tvDrainage = (TextView) bindings[5];
        this.tvFluidType = (TextView) bindings[6];
        this.tvInject = (TextView) bindings[7];
        this.tvMeasureTime = (TextView) bindings[8];
        this.tvStoreTime = (TextView) bindings[9];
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
        // No observable is registered, which matches the 0 passed to the base constructor, so a
        // change notification never marks anything dirty here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The flag is read and zeroed in one locked step. A concurrent invalidateAll therefore
            // lands either before this pass and is covered by it, or after it and sets the flag
            // again.
            this.dirtyFlags = 0;
        }
    }
}
