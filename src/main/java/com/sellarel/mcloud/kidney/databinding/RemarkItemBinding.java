/*
 * Exposes an image, a name text view and a remark text view from one item layout for callers to
 * fill in directly. The constructor resolves the three ids to slots 1 to 3, attaches the binding
 * to the root and calls markDirty. markDirty requests a rebind, and executeBindings answers only
 * by zeroing the dirty flag.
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

public class RemarkItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_image, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        // tv_remark takes the highest slot, 3, so the size passed to mapBindings must be at least
        // 4.
        sViewsWithIds.put(R.id.tv_remark, 3);
    }

    public final ImageView icon;
    private final LinearLayout container;
    public final TextView name;
    public final TextView remark;
    /**
     * Non-zero from construction (-1, then 1) until executeBindings clears it; hasPendingBindings
     * reports exactly this.
     */
    private long mDirtyFlags = -1L;

    public RemarkItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.name = (TextView) bindings[2];
        this.remark = (TextView) bindings[3];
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
            // Read under the lock, so it never observes a value that executeBindings is in the
            // middle of clearing.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since the super call registers no observable variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
