/*
 * Wraps an inflated layout whose root is a FrameLayout holding two ImageViews, and exposes the
 * images as public fields for adapter code to fill. The constructor resolves the views once.
 * invalidateAll, hasPendingBindings and executeBindings then share the dirtyFlags word under this
 * object's lock, and a bind pass only resets it.
 */
package com.sellarel.profile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the item_add_othercheck_img_questionnaire layout: finds its views by id. It has no
 * variables, so a bind pass only clears the dirty flag.
 */
public class ImageItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 of the bindings array is the root, so the two ids take slots 1 and 2 and
        // mapBindings is asked for 3 slots.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.image_view, 2);
    }

    public final ImageView image;
    public final ImageView imageView;
    private final FrameLayout rootLayout;
    /**
     * Starts with every bit set, so a bind is reported as pending even before invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    public ImageItemBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument 0 tracks no observable fields, which is why onFieldChange never
        // reports a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.image = (ImageView) bindings[1];
        this.imageView = (ImageView) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        // Drops the lookup tag the compiler put on the root; setRootTag then links the root view
        // back to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag this binding uses; requestRebind then schedules one
            // executeBindings pass.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and clear under the lock so a flag set during the pass survives for the next
            // one; nothing else is applied because the layout has no expressions.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
