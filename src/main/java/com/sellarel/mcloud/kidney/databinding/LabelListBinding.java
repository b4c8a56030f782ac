/*
 * Holds a row of eight label text views and its root layout, so callers can set the text on each
 * label; no data variables are bound. The id table places each label id at slots 1 to 8, and the
 * constructor reads each field from its slot, attaches the binding to the root and marks it dirty.
 * markDirty sets the flag and requests a rebind, and executeBindings only clears it.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class LabelListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Field names differ from the ids, so this table is the key. tv_label_time fills inTimeText
     * from slot 2, tv_label_extraneal fills fluidText from slot 3, tv_label_persistence fills
     * storeTimeText from slot 5, and tv_label_label fills remarkText from slot 8.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_label_count, 1);
        sViewsWithIds.put(R.id.tv_label_time, 2);
        sViewsWithIds.put(R.id.tv_label_extraneal, 3);
        sViewsWithIds.put(R.id.tv_label_inject, 4);
        sViewsWithIds.put(R.id.tv_label_persistence, 5);
        sViewsWithIds.put(R.id.tv_label_drainage, 6);
        sViewsWithIds.put(R.id.tv_label_ultra_filtration, 7);
        sViewsWithIds.put(R.id.tv_label_label, 8);
    }

    private final LinearLayout container;
    public final TextView indexText;
    public final TextView drainageText;
    public final TextView fluidText;
    public final TextView injectText;
    public final TextView storeTimeText;
    public final TextView inTimeText;
    public final TextView ultrafiltrationText;
    public final TextView remarkText;
    private long mDirtyFlags = -1L;

    public LabelListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.indexText = (TextView) bindings[1];
        this.drainageText = (TextView) bindings[6];
        this.fluidText = (TextView) bindings[3];
        this.injectText = (TextView) bindings[4];
        this.remarkText = (TextView) bindings[8];
        this.storeTimeText = (TextView) bindings[5];
        this.inTimeText = (TextView) bindings[2];
        this.ultrafiltrationText = (TextView) bindings[7];
        setRootTag(root);
        // Runs last, after every field is assigned and the root is tagged, so the requested rebind
        // sees a fully built binding.
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no variables are registered and no change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
