/*
 * Exposes a module icon and its name text view from one item layout. Callers set the image and
 * text through the public fields, because nothing is bound from data. The constructor and
 * invalidateAll both end in markDirty, which sets the flag to 1 and requests a rebind.
 * executeBindings then clears the flag without writing any view.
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

public class ModuleItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_module, 1);
        // tv_moudle_name occupies slot 2 and becomes moduleName. The size 3 passed to mapBindings
        // covers slots 0 to 2.
        sViewsWithIds.put(R.id.tv_moudle_name, 2);
    }

    public final ImageView moduleIcon;
    private final LinearLayout container;
    public final TextView moduleName;
    private long mDirtyFlags = -1L;

    public ModuleItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.moduleIcon = (ImageView) bindings[1];
        this.container = (LinearLayout) bindings[0];
        // Only the root's own tag is cleared here; the binding is then attached to the root by
        // setRootTag.
        this.container.setTag(null);
        this.moduleName = (TextView) bindings[2];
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
    public void invalidateAll() {
        // A full invalidation is just markDirty. With no bound expressions, the next pass only
        // clears the flag.
        markDirty();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the super call registers no observable variables.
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
