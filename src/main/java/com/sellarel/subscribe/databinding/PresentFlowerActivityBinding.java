/*
 * Exposes the submit control, count input, back icon and price label of an inflated view tree,
 * with its LinearLayout root kept private. All five views come from one mapBindings pass in the
 * constructor. No values are bound into them here, so any text, input handling or listener has to
 * be set through the public fields. The dirty bit is only bookkeeping: invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the present_flower_activity layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class PresentFlowerActivityBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids get slots 1 to 4; slot 0 is left for the root, which mapBindings finds by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_submit, 1);
        sViewsWithIds.put(R.id.edt_count, 2);
        sViewsWithIds.put(R.id.iv_back, 3);
        sViewsWithIds.put(R.id.tv_price, 4);
    }

    public final TextView btnSubmit;
    public final EditText edtCount;
    public final ImageView ivBack;
    public final TextView tvPrice;
    private final LinearLayout rootLayout;
    /**
     * All bits set at first, so hasPendingBindings is true even before the constructor calls
     * invalidateAll.
     */
    private long dirtyFlags = -1L;

    public PresentFlowerActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 5 is the root plus the four ids; a mapped id that is absent from the tree
        // leaves its slot null.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // Each cast has to match the view type in the layout; a mismatch fails here with
        // ClassCastException.
        this.btnSubmit = (TextView) bindings[1];
        this.edtCount = (EditText) bindings[2];
        this.ivBack = (ImageView) bindings[3];
        this.tvPrice = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the library's root tag now that the root has been resolved.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so code holding only the view can get it back.
        setRootTag(root);
        // Marks the binding dirty and queues the first bind pass.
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
            // Zeroing the flags under the lock is what makes hasPendingBindings return false once
            // the pass runs.
            this.dirtyFlags = 0;
        }
    }
}
