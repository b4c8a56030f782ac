/*
 * Maps a RelativeLayout root, two TextViews and an ImageView into final fields by id. The
 * constructor resolves the views, attaches the binding to the root and marks it dirty;
 * executeBindings only takes and zeroes that flag under the object lock.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class PatientItemBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.patient_item_name, 1);
        sViewsWithIds.put(R.id.patient_default, 2);
        // Qualified with the hospital module's R while the other two ids use the imported R; all
        // three must still resolve to distinct ints.
        sViewsWithIds.put(com.sellarel.cloud.hospital.R.id.patient_next, 3);
    }

    // views
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView defaultText;
    public final android.widget.TextView nameText;
    public final android.widget.ImageView nextIcon;
    // runtime
    private long mDirtyFlags = -1;

    public PatientItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root at 0 and the three table entries at 1 to 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's plain tag is cleared after mapping.
        this.rootLayout.setTag(null);
        this.defaultText = (android.widget.TextView) bindings[2];
        this.nameText = (android.widget.TextView) bindings[1];
        this.nextIcon = (android.widget.ImageView) bindings[3];
        setRootTag(root);
        markDirty();
    }

    /**
     * Replaces the flag with 0x1 and requests a rebind once the lock is released.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flag starts at -1, so this is true until executeBindings() first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false: no fields are observed here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * Updates no view; it only clears the dirty flag.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
