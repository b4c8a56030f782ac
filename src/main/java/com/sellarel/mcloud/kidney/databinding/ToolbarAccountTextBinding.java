/*
 * Holds typed references to the views of an account toolbar that adds a right-hand text. The views
 * are the toolbar, the account image, the left and right buttons, the left message, the title and
 * the right text, so callers can set them directly. No variable is bound. onFieldChange always
 * returns false and executeBindings only clears the flag, so a rebind changes no view.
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
import com.sellarel.widget.RoundedImageView;

public class ToolbarAccountTextBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All seven child views are found by id in slots 1 to 7, and the root takes slot 0 of the
     * eight-entry array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(R.id.icon_account, 2);
        sViewsWithIds.put(R.id.actionbar_left, 3);
        sViewsWithIds.put(R.id.actionbar_left_message, 4);
        sViewsWithIds.put(R.id.actionbar_title, 5);
        sViewsWithIds.put(R.id.actionbar_right, 6);
        sViewsWithIds.put(R.id.actionbar_right_text, 7);
    }

    public final ImageButton actionbarLeft;
    public final TextView actionbarLeftMessage;
    public final ImageButton actionbarRight;
    /**
     * Unlike the account toolbar without text, this layout has a right text next to the right
     * button.
     */
    public final TextView actionbarRightText;
    public final TextView actionbarTitle;
    public final Toolbar cloudToolbar;
    public final RoundedImageView iconAccount;
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set; invalidateAll narrows it to 0x1, and executeBindings clears it.
     */
    private long mDirtyFlags = -1;

    public ToolbarAccountTextBinding(DataBindingComponent bindingComponent, View view) {
        // Zero observable slots, because no variable is declared.
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 8, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageButton) bindings[3];
        this.actionbarLeftMessage = (TextView) bindings[4];
        this.actionbarRight = (ImageButton) bindings[6];
        this.actionbarRightText = (TextView) bindings[7];
        this.actionbarTitle = (TextView) bindings[5];
        this.cloudToolbar = (Toolbar) bindings[1];
        this.iconAccount = (RoundedImageView) bindings[2];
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
        // The pass only resets the flag, which makes hasPendingBindings return false afterwards.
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
