/*
 * Binds the ad overlay: an ad image and a close image on a FrameLayout root. It can be created
 * through inflate, which inflates the service_ad layout with data binding and returns this type.
 * It carries a dirty bit that invalidateAll sets and executeBindings clears under the binding's
 * lock.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the service_ad layout: finds its views by id. It has no variables, so a bind pass
 * only clears the dirty flag.
 */
public class ServiceAdBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Two ids take slots 1 and 2 and the root takes slot 0, so mapBindings gets 3.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ad_image, 1);
        sViewsWithIds.put(R.id.close_button, 2);
    }

    public final ImageView adImage;
    public final ImageView closeButton;
    private final FrameLayout rootLayout;
    private long dirtyFlags = -1L;

    public ServiceAdBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.adImage = (ImageView) bindings[1];
        this.closeButton = (ImageView) bindings[2];
        // The root must be a FrameLayout, unlike the LinearLayout roots of the other bindings
        // here; any other root type fails at this cast.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * With attachToRoot true, the inflated view is added to root. With false, root only supplies
     * layout parameters and the caller adds the view.
     */
    public static ServiceAdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.service_ad, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
