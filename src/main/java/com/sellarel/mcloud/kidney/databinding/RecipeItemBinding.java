/*
 * Binds one recipe list row: a fluid layout and text, an index text and two edit fields, found in
 * one mapBindings pass. The binding sets no values itself; callers read and write the views
 * through the public fields. The dirty bit only tracks whether the framework's bind pass has run.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the list_item_extraneal_recipe layout: finds its views by id. It has no variables, so
 * a bind pass only clears the dirty flag.
 */
public class RecipeItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Five ids use slots 1 to 5 and the root uses slot 0, which is why mapBindings is given 6.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fluid_layout, 1);
        sViewsWithIds.put(R.id.fluid_text, 2);
        sViewsWithIds.put(R.id.index_text, 3);
        sViewsWithIds.put(R.id.inject_edit, 4);
        sViewsWithIds.put(R.id.store_time_edit, 5);
    }

    public final LinearLayout fluidLayout;
    public final TextView fluidText;
    public final TextView indexText;
    /**
     * The EditText fields hold what the user typed. This binding never reads them, so callers must
     * pull the text out themselves.
     */
    public final EditText injectEdit;
    public final EditText storeTimeEdit;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public RecipeItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.fluidLayout = (LinearLayout) bindings[1];
        this.fluidText = (TextView) bindings[2];
        this.indexText = (TextView) bindings[3];
        this.injectEdit = (EditText) bindings[4];
        this.storeTimeEdit = (EditText) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root, so the binding
        // can later be fetched from the row view.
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
