/*
 * Holds typed references to a plain toolbar: the toolbar, the left button, the title and a
 * right-hand text, so callers can configure them directly. No variable is bound, onFieldChange
 * always returns false and executeBindings only clears the dirty flag, so a rebind writes nothing.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class ToolbarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four child views are found by id in slots 1 to 4, and the root is slot 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.actionbar_title, 3);
        sViewsWithIds.put(R.id.actionbar_right_text, 4);
    }

    public final ImageButton actionbarLeft;
    public final TextView actionbarTitle;
    /**
     * A TextView looked up with id actionbar_right_text, not an ImageButton as in the account
     * toolbars.
     */
    public final TextView actionbarRight;
    public final Toolbar cloudToolbar;
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set; invalidateAll narrows it to 0x1, and the next pass clears it.
     */
    private long mDirtyFlags = -1;

    public ToolbarBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageButton) bindings[2];
        this.actionbarTitle = (TextView) bindings[3];
        this.actionbarRight = (TextView) bindings[4];
        this.cloudToolbar = (Toolbar) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Resetting the flag is all the pass does.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
