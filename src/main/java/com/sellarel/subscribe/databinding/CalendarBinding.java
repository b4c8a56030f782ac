/*
 * Exposes the seven date and seven weekday text views of a week row as public fields under a
 * LinearLayout root, and writes nothing into them. The constructor maps the views once, tags the
 * root and calls invalidateAll, which sets the single dirty flag and requests a rebind. The next
 * executeBindings pass only swaps that flag back to zero, so hasPendingBindings reads false after
 * it until invalidateAll runs again.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the face_time_title_item layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class CalendarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each resource id maps to its slot in the array mapBindings returns. Slot 0 is kept for
        // the root, so the ids take slots 1 to 14 and must stay below the 15 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.date1, 1);
        sViewsWithIds.put(R.id.date2, 2);
        sViewsWithIds.put(R.id.date3, 3);
        sViewsWithIds.put(R.id.date4, 4);
        sViewsWithIds.put(R.id.date5, 5);
        sViewsWithIds.put(R.id.date6, 6);
        sViewsWithIds.put(R.id.date7, 7);
        sViewsWithIds.put(R.id.weekday1, 8);
        sViewsWithIds.put(R.id.weekday2, 9);
        sViewsWithIds.put(R.id.weekday3, 10);
        sViewsWithIds.put(R.id.weekday4, 11);
        sViewsWithIds.put(R.id.weekday5, 12);
        sViewsWithIds.put(R.id.weekday6, 13);
        sViewsWithIds.put(R.id.weekday7, 14);
    }

    /**
     * These are assigned once by the constructor and are never written by the binding, so their
     * text is whatever the layout or the caller sets.
     */
    public final TextView date1;
    public final TextView date2;
    public final TextView date3;
    public final TextView date4;
    public final TextView date5;
    public final TextView date6;
    public final TextView date7;
    public final TextView weekday1;
    public final TextView weekday2;
    public final TextView weekday3;
    public final TextView weekday4;
    public final TextView weekday5;
    public final TextView weekday6;
    public final TextView weekday7;
    private final LinearLayout rootLayout;
    /**
     * Starts at -1 so every bit reads dirty until the constructor's invalidateAll sets it to 0x1.
     * Only the zero test in hasPendingBindings looks at its value.
     */
    private long dirtyFlags = -1L;

    public CalendarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots: nothing here is observed, so onFieldChange never has a change to
        // act on.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.date1 = (TextView) bindings[1];
        this.date2 = (TextView) bindings[2];
        this.date3 = (TextView) bindings[3];
        this.date4 = (TextView) bindings[4];
        this.date5 = (TextView) bindings[5];
        this.date6 = (TextView) bindings[6];
        this.date7 = (TextView) bindings[7];
        this.weekday1 = (TextView) bindings[8];
        this.weekday2 = (TextView) bindings[9];
        this.weekday3 = (TextView) bindings[10];
        this.weekday4 = (TextView) bindings[11];
        this.weekday5 = (TextView) bindings[12];
        this.weekday6 = (TextView) bindings[13];
        this.weekday7 = (TextView) bindings[14];
        // The root takes slot 0. Its view tag is cleared once mapBindings has used it, and
        // setRootTag then links the root back to this binding.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing leaves 0x1 as the only bit, whatever state came before.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings pass, and again after each
            // invalidateAll.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every change report is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing happen under the same lock as invalidateAll. An invalidateAll racing
        // with this pass either lands before the read or leaves the flag set for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
