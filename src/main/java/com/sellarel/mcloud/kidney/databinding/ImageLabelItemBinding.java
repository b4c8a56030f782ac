/*
 * Exposes the date text, label text and right image of a relative row layout as typed fields. The
 * constructor has mapBindings fill four slots, casts slot 0 to the root and slots 1 to 3 to the
 * child views, then tags the root and marks the binding dirty. With no bound variables, the dirty
 * bit only tracks whether the one empty rebind pass has run.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class ImageLabelItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot order follows the puts: tv_date is 1, tv_item_label is 2 and img_right is 3.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_date, 1);
        sViewsWithIds.put(R.id.tv_item_label, 2);
        sViewsWithIds.put(R.id.img_right, 3);
    }
    // views
    public final android.widget.ImageView rightImage;
    public final android.widget.TextView dateText;
    public final android.widget.TextView itemLabelText;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * All bits set at first, so the binding reports pending work from the start.
     */
    private long mDirtyFlags = -1L;

    public ImageLabelItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array length 4 covers the root plus three ids; for example bindings[3] holds
        // img_right and is cast to the ImageView in rightImage.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rightImage = (android.widget.ImageView) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag once mapping has found the root.
        this.rootLayout.setTag(null);
        this.dateText = (android.widget.TextView) bindings[1];
        // Stores this binding on the root, then invalidateAll schedules the first pass.
        this.itemLabelText = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets bit 0x1 under the lock and requests a rebind.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the dirty flags; nothing else is done because no expressions exist.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * No observable fields are tracked, so this never reports a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
