/*
 * Holds typed references to a save button and an image recycler view of a form layout, mapped once
 * from the inflated root. With no variables or observed objects, its lifecycle methods only
 * maintain a single dirty flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_add_pathology layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class FragmentAddPathologyBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids map to slots 1 and 2; slot 0 is the root LinearLayout.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_save, 1);
        sViewsWithIds.put(R.id.rv_images, 2);
    }

    public final TextView btnSave;
    public final RecyclerView rvImages;
    private final LinearLayout rootLayout;
    /**
     * Nonzero while a bind pass is due; the invalidateAll call in the constructor turns the
     * initial -1 into 1.
     */
    private long dirtyFlags = -1L;

    public FragmentAddPathologyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots, one more than the largest index in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.btnSave = (TextView) bindings[1];
        this.rvImages = (RecyclerView) bindings[2];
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
        // Leaves the pass to the scheduler rather than binding immediately.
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
