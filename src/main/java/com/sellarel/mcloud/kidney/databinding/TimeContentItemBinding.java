/*
 * Exposes a time text view and a content text view inside a RelativeLayout root so callers can set
 * their text directly. The constructor maps the two ids, attaches the binding to the root and
 * calls markDirty. invalidateAll reuses the same method, and executeBindings only clears the dirty
 * flag because no data is bound.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class TimeContentItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_time, 1);
        // tv_content is slot 2 and tv_time is slot 1, so content reads bindings[2] and time reads
        // bindings[1] regardless of declaration order.
        sViewsWithIds.put(R.id.tv_content, 2);
    }

    private final RelativeLayout container;
    public final TextView content;
    public final TextView time;
    private long mDirtyFlags = -1L;

    public TimeContentItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // The root sits at slot 0 and must be a RelativeLayout for this cast to succeed.
        this.container = (RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.content = (TextView) bindings[2];
        this.time = (TextView) bindings[1];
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
        // A full invalidation resets the flag to 1 and requests a rebind; no view is written in
        // the following pass.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing happen in one locked step, so hasPendingBindings turns false once
        // this pass has started.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
