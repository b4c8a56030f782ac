/*
 * Wraps an inflated layout whose LinearLayout root holds a title and two parallel input rows, each
 * made of an EditText, its label and an underline view. All eight views, plus a container, are
 * resolved once in the constructor and exposed as public fields, so callers fill and read them
 * directly. The dirtyFlags word is shared by invalidateAll, hasPendingBindings and executeBindings
 * under this object's lock. With no expressions, a bind pass only clears it.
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
 * Binding of the item_number_2_questionnaire layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class QuestionEditBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids are numbered 1 to 8 because slot 0 holds the root, so mapBindings is called with 9;
        // adding a view means adding the next slot and raising that count.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.first_input, 2);
        sViewsWithIds.put(R.id.first_label, 3);
        sViewsWithIds.put(R.id.first_underline, 4);
        sViewsWithIds.put(R.id.second_input, 5);
        sViewsWithIds.put(R.id.second_label, 6);
        sViewsWithIds.put(R.id.second_underline, 7);
        sViewsWithIds.put(R.id.title, 8);
    }

    public final LinearLayout container;
    public final EditText firstInput;
    public final TextView firstLabel;
    public final View firstUnderline;
    public final EditText secondInput;
    public final TextView secondLabel;
    public final View secondUnderline;
    public final TextView title;
    private final LinearLayout rootLayout;
    /**
     * All bits set at start, so a bind counts as pending from the moment of construction.
     */
    private long dirtyFlags = -1L;

    public QuestionEditBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed fields: data changes never reach onFieldChange.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // Each cast must match the view type in the layout at that id, or construction fails with
        // a ClassCastException.
        this.container = (LinearLayout) bindings[1];
        this.firstInput = (EditText) bindings[2];
        this.firstLabel = (TextView) bindings[3];
        this.firstUnderline = (View) bindings[4];
        this.secondInput = (EditText) bindings[5];
        this.secondLabel = (TextView) bindings[6];
        this.secondUnderline = (View) bindings[7];
        this.title = (TextView) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the lookup tag the compiler set on the root; setRootTag then attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 is ever used; requestRebind schedules the pass that clears it.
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
            // Snapshot and reset under the lock so a flag raised during the pass triggers another
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
