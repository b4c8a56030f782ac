/*
 * Gives typed access to an AuthorizedWebView inside a LinearLayout root, found by id at
 * construction through mapBindings. Here invalidateAll itself sets the dirty flag and schedules a
 * rebind. hasPendingBindings reads the flag, and executeBindings resets it to zero without
 * updating any view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.widget.AuthorizedWebView;

public class FoodWebBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final AuthorizedWebView foodWebView;
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    static {
        // Null tells mapBindings the layout has no include tags to resolve.
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.web_food, 1);
    }

    public FoodWebBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // Size 2 covers slot 0, the root, and slot 1, web_food.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, FoodWebBinding.sIncludes, FoodWebBinding.sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.foodWebView = (AuthorizedWebView) bindings[1];
        this.setRootTag(root);
        // The binding starts with a pending rebind, because the flag goes from -1 to 1.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until the next executeBindings resets the flag.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long pendingFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
