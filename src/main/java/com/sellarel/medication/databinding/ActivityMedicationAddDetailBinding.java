/*
 * Holds typed references to the add-detail screen's medicine name, rest input, specification and
 * start date views. mapBindings fills a six-slot array, slot 0 being the root, and the constructor
 * copies the slots into final fields. It then stores this binding on the root and calls
 * invalidateAll. After that the dirty flag, guarded by the instance lock, is all the other methods
 * work on.
 */
package com.sellarel.medication.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_medication_add_detail layout: finds its views by id. It has no
 * variables, so a bind pass only clears the dirty flag.
 */
public class ActivityMedicationAddDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.medicine_name_text, 1);
        sViewsWithIds.put(R.id.rest_input, 2);
        sViewsWithIds.put(R.id.specification_text, 3);
        // Slot 4 is read into startDateLayout even though the id is rl_fam_medicine_start_date;
        // the slot number, not the name, links them.
        sViewsWithIds.put(R.id.rl_fam_medicine_start_date, 4);
        sViewsWithIds.put(R.id.start_date_text, 5);
    }

    public final TextView medicineNameText;
    public final EditText restInput;
    public final TextView specificationText;
    public final LinearLayout startDateLayout;
    public final TextView startDateText;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public ActivityMedicationAddDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five ids plus the root make the six slots.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.medicineNameText = (TextView) bindings[1];
        this.restInput = (EditText) bindings[2];
        this.specificationText = (TextView) bindings[3];
        this.startDateLayout = (LinearLayout) bindings[4];
        this.startDateText = (TextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and asks for a rebind, so hasPendingBindings reports true until the
        // first executeBindings runs.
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
            // Reading and zeroing under one lock means an invalidateAll from another thread either
            // lands first and is consumed here, or lands after and stays pending.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
