/*
 * Holds the views of a toolbar layout (a Toolbar, left and right image buttons, a right text
 * button and a title) under a LinearLayout root. It has no variables or observables, so
 * executeBindings only clears the dirty flags and callers configure the views through the public
 * fields.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;

public class CloudToolbarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids, some taken from other modules' R classes, to binding indices 1 to 5;
     * mapBindings puts each view it finds at that index.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 4);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.actionbar_right_txt, 5);
    }

    // views
    private final android.widget.LinearLayout layoutRoot;

    private long mDirtyFlags = -1;
    public final android.widget.ImageView leftButton;
    public final android.widget.ImageView rightButton;
    public final android.widget.TextView rightTextButton;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView titleText;

    public CloudToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, which is why onFieldChange has no cases and always returns false.
        super(bindingComponent, root, 0);
        // Six entries: the root at index 0 plus the five id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.leftButton = (android.widget.ImageView) bindings[2];
        this.rightButton = (android.widget.ImageView) bindings[4];
        this.rightTextButton = (android.widget.TextView) bindings[5];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.layoutRoot = (android.widget.LinearLayout) bindings[0];
        // Only the root carries a binding tag to clear; the other five are located by id.
        this.layoutRoot.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings report true until the next pass.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Nothing is bound, so taking and zeroing the flags is the whole pass; afterwards
            // hasPendingBindings reports false until invalidateAll runs again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
