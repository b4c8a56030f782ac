/*
 * Gives typed access to a header TextView and seven repeated groups, each made of a LinearLayout
 * block, a TextView label and an ImageView marker. The constructor resolves all twenty-two views
 * in one mapBindings pass over the tree, with the LinearLayout root in slot 0. No variables or
 * observables are bound. The dirty flag, set by invalidateAll and cleared by executeBindings, only
 * tells hasPendingBindings whether a pass is queued.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the face_time_content_item layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class TimeSlotBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots follow a fixed pattern: the header is at 1, then group n uses 3n-1 for the block,
        // 3n for the label and 3n+1 for the marker. For example group 4 gets 11, 12 and 13, and
        // group 7 ends at 22, which makes the bindings array 23 long.
        sViewsWithIds.put(R.id.period_text, 1);
        sViewsWithIds.put(R.id.block1, 2);
        sViewsWithIds.put(R.id.label1, 3);
        sViewsWithIds.put(R.id.marker1, 4);
        sViewsWithIds.put(R.id.block2, 5);
        sViewsWithIds.put(R.id.label2, 6);
        sViewsWithIds.put(R.id.marker2, 7);
        sViewsWithIds.put(R.id.block3, 8);
        sViewsWithIds.put(R.id.label3, 9);
        sViewsWithIds.put(R.id.marker3, 10);
        sViewsWithIds.put(R.id.block4, 11);
        sViewsWithIds.put(R.id.label4, 12);
        sViewsWithIds.put(R.id.marker4, 13);
        sViewsWithIds.put(R.id.block5, 14);
        sViewsWithIds.put(R.id.label5, 15);
        sViewsWithIds.put(R.id.marker5, 16);
        sViewsWithIds.put(R.id.block6, 17);
        sViewsWithIds.put(R.id.label6, 18);
        sViewsWithIds.put(R.id.marker6, 19);
        sViewsWithIds.put(R.id.block7, 20);
        sViewsWithIds.put(R.id.label7, 21);
        sViewsWithIds.put(R.id.marker7, 22);
    }

    public final TextView periodText;
    public final LinearLayout block1;
    public final TextView label1;
    public final ImageView marker1;
    public final LinearLayout block2;
    public final TextView label2;
    public final ImageView marker2;
    public final LinearLayout block3;
    public final TextView label3;
    public final ImageView marker3;
    public final LinearLayout block4;
    public final TextView label4;
    public final ImageView marker4;
    public final LinearLayout block5;
    public final TextView label5;
    public final ImageView marker5;
    public final LinearLayout block6;
    public final TextView label6;
    public final ImageView marker6;
    public final LinearLayout block7;
    public final TextView label7;
    public final ImageView marker7;
    private final LinearLayout rootLayout;
    /**
     * All bits set at first, so a pass counts as pending even before invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    public TimeSlotBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast below must match the view type in the layout for its slot, or construction
        // throws a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.periodText = (TextView) bindings[1];
        this.block1 = (LinearLayout) bindings[2];
        this.label1 = (TextView) bindings[3];
        this.marker1 = (ImageView) bindings[4];
        this.block2 = (LinearLayout) bindings[5];
        this.label2 = (TextView) bindings[6];
        this.marker2 = (ImageView) bindings[7];
        this.block3 = (LinearLayout) bindings[8];
        this.label3 = (TextView) bindings[9];
        this.marker3 = (ImageView) bindings[10];
        this.block4 = (LinearLayout) bindings[11];
        this.label4 = (TextView) bindings[12];
        this.marker4 = (ImageView) bindings[13];
        this.block5 = (LinearLayout) bindings[14];
        this.label5 = (TextView) bindings[15];
        this.marker5 = (ImageView) bindings[16];
        this.block6 = (LinearLayout) bindings[17];
        this.label6 = (TextView) bindings[18];
        this.marker6 = (ImageView) bindings[19];
        this.block7 = (LinearLayout) bindings[20];
        this.label7 = (TextView) bindings[21];
        this.marker7 = (ImageView) bindings[22];
        // Slot 0 is the root, which has no entry in sViewsWithIds.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the single bit 0x1 and requests the first pass.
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
        // Nothing is observed, so no field change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and the reset share one lock, so an invalidateAll from another thread
            // is either seen here or left pending.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
