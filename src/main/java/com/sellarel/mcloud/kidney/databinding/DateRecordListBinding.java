/*
 * Wraps an inflated record-list layout, exposing its list and its empty-state text view as typed
 * fields. mapBindings fills a three-slot array from the root using two id-to-slot entries, and the
 * constructor casts those slots into fields. Because no data values are bound, the rebind cycle
 * only moves dirtyFlags between set and cleared: markDirty sets it and schedules a pass, and
 * executeBindings clears it.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class DateRecordListBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * karteList takes slot 1, tv_no_date takes slot 2, and the root takes slot 0.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final LinearLayout llRoot;
    public final RecyclerView karteList;
    public final TextView emptyView;
    /**
     * Holds -1L until the constructor's markDirty sets it to 1, so a new binding always reports
     * pending work.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.rlv, 1);
        viewsWithIds.put(R.id.tv_no_date, 2);
    }

    public DateRecordListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 3 covers slots 0 to 2; adding an id mapped to slot 3 would also need this count
        // raised.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.llRoot = (LinearLayout) bindings[0];
        // Clears the root's tag after mapping, before setRootTag attaches this binding to the
        // root.
        this.llRoot.setTag(null);
        this.karteList = (RecyclerView) bindings[1];
        // The view with id tv_no_date must be a TextView or a subclass, or this cast throws
        // ClassCastException.
        this.emptyView = (TextView) bindings[2];
        setRootTag(root);
        markDirty();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    public void markDirty() {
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
    protected void executeBindings() {
        // Takes the flag under the lock and zeroes it, so hasPendingBindings returns false until
        // the next markDirty or invalidateAll.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
