/*
 * Exposes an icon image and a name text view from one item layout so callers can fill them in
 * directly. The constructor resolves both views from the id table, attaches the binding to the
 * root and calls markDirty. invalidateAll routes to the same method, so a full invalidation just
 * resets the flag to 1 and requests a rebind. executeBindings answers that rebind by clearing the
 * flag without writing any view.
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

public class IconNameItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_icon, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
    }

    public final ImageView icon;
    private final LinearLayout container;
    public final TextView name;
    private long mDirtyFlags = -1L;

    public IconNameItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.name = (TextView) bindings[2];
        setRootTag(root);
        markDirty();
    }

    @Override
    public void invalidateAll() {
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (the super call passes 0), so this always reports that no rebind is
        // needed.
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
