/*
 * Looks up a LinearLayout root and four TextViews in an inflated layout and exposes them as final
 * fields. The constructor maps the views through sViewsWithIds, attaches the binding to the root
 * and calls markDirty, which requests a rebind. executeBindings later does nothing but consume the
 * dirty flag under the object lock, and hasPendingBindings tells whether that has happened yet.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

public class AppointmentInfoBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts exist here, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.patient_name_info, 1);
        sViewsWithIds.put(R.id.doctor_name_info, 2);
        sViewsWithIds.put(R.id.address_info, 3);
        sViewsWithIds.put(R.id.time_info, 4);
    }

    // views
    public final android.widget.TextView addressText;
    public final android.widget.TextView doctorNameText;
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView patientNameText;
    public final android.widget.TextView timeText;
    // runtime
    private long mDirtyFlags = -1;

    public AppointmentInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: index 0 holds the root, and slots 1 to 4 are filled from sViewsWithIds, so
        // the count is the largest table index plus one.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.addressText = (android.widget.TextView) bindings[3];
        this.doctorNameText = (android.widget.TextView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's plain tag is set to null once mapping has finished.
        this.rootLayout.setTag(null);
        this.patientNameText = (android.widget.TextView) bindings[1];
        this.timeText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        markDirty();
    }

    /**
     * Overwrites the flag with 0x1 instead of OR-ing bits in, then asks the base class to schedule
     * executeBindings; requestRebind is called after the lock is released.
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
            // The initial value of -1 counts as dirty too, so this is true from construction until
            // executeBindings() runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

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
