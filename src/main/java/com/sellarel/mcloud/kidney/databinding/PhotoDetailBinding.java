/*
 * Exposes a PhotoView image and two text views laid over it inside a FrameLayout root. The
 * constructor has mapBindings fill four slots, casts slot 1 to the PhotoView and slots 2 and 3 to
 * the texts, clears the root's tag, stores the binding on the root and marks it dirty. No data is
 * bound, so the image and texts are set by callers through the public fields.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;

public class PhotoDetailBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots: iv_smooth 1, tv_time 2, tv_to_detail 3, with the root at 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_smooth, 1);
        sViewsWithIds.put(R.id.tv_time, 2);
        sViewsWithIds.put(R.id.tv_to_detail, 3);
    }
    // views
    public final uk.co.senab.photoview.PhotoView smoothImage;
    public final android.widget.TextView timeText;
    public final android.widget.TextView toDetailText;
    private final android.widget.FrameLayout rootLayout;
    /**
     * Every bit set at first, so a pass is pending from the start.
     */
    private long mDirtyFlags = -1L;

    public PhotoDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots; smoothImage reads slot 1 and is cast to uk.co.senab.photoview.PhotoView, so
        // that view in the layout must be of that type.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.smoothImage = (uk.co.senab.photoview.PhotoView) bindings[1];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after it has been found.
        this.rootLayout.setTag(null);
        this.timeText = (android.widget.TextView) bindings[2];
        this.toDetailText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets dirty bit 0x1 and schedules executeBindings.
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
     * Zeroes the flags under the lock; with no expressions the image is never reloaded here.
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
     * No observable fields, so the empty switch always falls through to false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

}
