/*
 * Wraps an inflated layout whose LinearLayout root holds a title, an EditText, an input frame and
 * a unit label, plus a container. All five views are resolved once in the constructor and exposed
 * as public fields. The dirtyFlags word is shared by invalidateAll, hasPendingBindings and
 * executeBindings under this object's lock. With no expressions in the layout, a bind pass only
 * resets it.
 */
package com.sellarel.profile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the item_number_questionnaire layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class QuestionLimitBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The root holds slot 0, so the five ids fill slots 1 to 5 and mapBindings gets a count of
        // 6.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.input, 2);
        sViewsWithIds.put(R.id.input_frame, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.unit, 5);
    }

    public final LinearLayout container;
    public final EditText input;
    public final LinearLayout inputFrame;
    public final TextView title;
    public final TextView unit;
    private final LinearLayout rootLayout;
    /**
     * All bits start set, so hasPendingBindings is true right after construction.
     */
    private long dirtyFlags = -1L;

    public QuestionLimitBinding(DataBindingComponent bindingComponent, View root) {
        // Tracks 0 observable fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        // The casts must match the layout: input_frame, for example, has to be a LinearLayout, or
        // construction throws a ClassCastException.
        this.container = (LinearLayout) bindings[1];
        this.input = (EditText) bindings[2];
        this.inputFrame = (LinearLayout) bindings[3];
        this.title = (TextView) bindings[4];
        this.unit = (TextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the compiler's lookup tag on the root before setRootTag attaches this binding to
        // it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 is used; requestRebind schedules the pass that clears it.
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
            // Read and reset under the lock so a flag raised during the pass is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
