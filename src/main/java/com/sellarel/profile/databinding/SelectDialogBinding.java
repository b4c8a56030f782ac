/*
 * Wraps an inflated select dialog layout. The constructor has mapBindings walk the view tree once
 * and fill a five-slot array: slot 0 is the root, and slots 1 to 4 are the views keyed in
 * sViewsWithIds. Each slot is then cast into a field. The dirty flag is shared by invalidateAll,
 * hasPendingBindings and executeBindings, always under the object's lock. invalidateAll sets it
 * and asks for a rebind, and the bind pass only takes it and clears it.
 */
package com.sellarel.profile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Binding of the fragment_questionnaire_select layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class SelectDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is a slot in the bindings array. It must stay below the 5 passed to
        // mapBindings, because slot 0 is kept for the root.
        sViewsWithIds.put(R.id.cancel_button, 1);
        sViewsWithIds.put(R.id.confirm_button, 2);
        sViewsWithIds.put(R.id.option_layout, 3);
        sViewsWithIds.put(R.id.title_view, 4);
    }

    public final TextView cancelButton;
    public final TextView confirmButton;
    public final TagFlowLayout optionLayout;
    public final TextView titleView;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public SelectDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means there are no observable slots, so onFieldChange never has anything to react
        // to.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cancelButton = (TextView) bindings[1];
        this.confirmButton = (TextView) bindings[2];
        this.optionLayout = (TagFlowLayout) bindings[3];
        this.titleView = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
