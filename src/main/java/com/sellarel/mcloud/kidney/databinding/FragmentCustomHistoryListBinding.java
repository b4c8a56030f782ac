/*
 * Holds typed references to twelve id-bearing views of a detail layout, for the owning screen to
 * fill: containers, two relative layouts, two recycler views and several text views. The
 * constructor maps them from the inflated root, tags the root with this binding and schedules an
 * initial pass. No variables or observed objects exist, so each pass only reads and clears the
 * dirty flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_custom_history_list layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class FragmentCustomHistoryListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids take slots 1 through 12 of the mapped array, in the order the constructor casts
     * them; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_other, 1);
        sViewsWithIds.put(R.id.layout_readme, 2);
        sViewsWithIds.put(R.id.ll_doctor, 3);
        sViewsWithIds.put(R.id.rl_left, 4);
        sViewsWithIds.put(R.id.rl_right, 5);
        sViewsWithIds.put(R.id.rv_images, 6);
        sViewsWithIds.put(R.id.rv_items, 7);
        sViewsWithIds.put(R.id.tv_date, 8);
        sViewsWithIds.put(R.id.tv_item_label, 9);
        sViewsWithIds.put(R.id.tv_no_readme, 10);
        sViewsWithIds.put(R.id.tv_origin, 11);
        sViewsWithIds.put(R.id.tv_readme, 12);
    }

    public final LinearLayout layoutOther;
    public final LinearLayout layoutReadme;
    public final LinearLayout llDoctor;
    public final RelativeLayout rlLeft;
    public final RelativeLayout rlRight;
    public final RecyclerView rvImages;
    public final RecyclerView rvItems;
    public final TextView tvDate;
    public final TextView tvItemLabel;
    public final TextView tvNoReadme;
    public final TextView tvOrigin;
    public final TextView tvReadme;
    private final LinearLayout rootLayout;
    /**
     * Guarded by the lock on this binding. It starts at -1, becomes 1 in the constructor's
     * invalidateAll, and returns to 0 after each pass.
     */
    private long dirtyFlags = -1L;

    public FragmentCustomHistoryListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Thirteen slots: the root plus twelve ids. The count must stay above the largest index in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.layoutOther = (LinearLayout) bindings[1];
        this.layoutReadme = (LinearLayout) bindings[2];
        this.llDoctor = (LinearLayout) bindings[3];
        this.rlLeft = (RelativeLayout) bindings[4];
        this.rlRight = (RelativeLayout) bindings[5];
        this.rvImages = (RecyclerView) bindings[6];
        this.rvItems = (RecyclerView) bindings[7];
        this.tvDate = (TextView) bindings[8];
        this.tvItemLabel = (TextView) bindings[9];
        this.tvNoReadme = (TextView) bindings[10];
        this.tvOrigin = (TextView) bindings[11];
        this.tvReadme = (TextView) bindings[12];
        // Slot 0 holds the root, cast to LinearLayout; the next line clears its plain tag.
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
        // Schedules the pass rather than running it during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                // Any nonzero value counts as pending, not just 1.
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
            // The flag is read and zeroed together under the lock, so an invalidation that arrives
            // during a pass is kept for the next one.
            this.dirtyFlags = 0;
        }
    }
}
