/*
 * Gives callers direct access to an image view, an icon view and a date text view in one list
 * item; nothing is bound from data. Construction maps the three ids to slots 1 to 3 under the root
 * at slot 0, then marks the binding dirty so a rebind is requested. executeBindings answers that
 * request only by clearing the flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class HcliItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_hcli_img, 1);
        sViewsWithIds.put(R.id.tv_date, 2);
        sViewsWithIds.put(R.id.iv_icon, 3);
    }

    public final ImageView hcliImage;
    public final ImageView icon;
    private final LinearLayout container;
    public final TextView date;
    private long mDirtyFlags = -1L;

    public HcliItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.hcliImage = (ImageView) bindings[1];
        this.icon = (ImageView) bindings[3];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.date = (TextView) bindings[2];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until executeBindings runs, because both the initial
            // -1 and markDirty's 1 are non-zero.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable variables were registered (the super call passes 0).
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flag is read and zeroed in one locked step, so a markDirty on another thread
            // lands either before the read or after the clear.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
