/*
 * Exposes nine views of its layout and the root as final fields, filled by one mapBindings call in
 * the constructor. The binding observes nothing and binds no expressions. Its only state is a
 * dirty flag, written under the instance lock by invalidateAll and executeBindings and read under
 * the same lock by hasPendingBindings.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_extraneal_record layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class FragmentExtranealRecordBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Indices 1 to 9 follow the alphabetical order of the ids and match the casts below.
        // Adding a view means giving it the next free index and raising the count passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_empty, 1);
        sViewsWithIds.put(R.id.layout_records, 2);
        sViewsWithIds.put(R.id.rv_records, 3);
        sViewsWithIds.put(R.id.scroll_view, 4);
        sViewsWithIds.put(R.id.tv_drainage_total, 5);
        sViewsWithIds.put(R.id.tv_inject_total, 6);
        sViewsWithIds.put(R.id.tv_more, 7);
        sViewsWithIds.put(R.id.tv_times, 8);
        sViewsWithIds.put(R.id.tv_ultrafiltration, 9);
    }

    public final LinearLayout layoutEmpty;
    public final LinearLayout layoutRecords;
    public final RecyclerView rvRecords;
    public final NestedScrollView scrollView;
    public final TextView tvDrainageTotal;
    public final TextView tvInjectTotal;
    public final TextView tvMore;
    public final TextView tvTimes;
    public final TextView tvUltrafiltration;
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces it with 1
     * before the constructor returns.
     */
    private long dirtyFlags = -1L;

    public FragmentExtranealRecordBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: slot 0 for the root, slots 1 to 9 for the mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.layoutEmpty = (LinearLayout) bindings[1];
        this.layoutRecords = (LinearLayout) bindings[2];
        this.rvRecords = (RecyclerView) bindings[3];
        this.scrollView = (NestedScrollView) bindings[4];
        this.tvDrainageTotal = (TextView) bindings[5];
        this.tvInjectTotal = (TextView) bindings[6];
        this.tvMore = (TextView) bindings[7];
        this.tvTimes = (TextView) bindings[8];
        this.tvUltrafiltration = (TextView) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a bind pass. hasPendingBindings returns true until
        // that pass, or an explicit executePendingBindings, runs executeBindings.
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
