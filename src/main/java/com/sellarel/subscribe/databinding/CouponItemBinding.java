/*
 * Holds the background, title, subtitle and expiry date views of one coupon row, with the
 * LinearLayout root in slot 0, and writes none of them. Its dirty flag goes from -1 to 0x1 in the
 * constructor and to 0 at the first executeBindings pass. invalidateAll sets it back to 0x1 and
 * requests another pass.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the coupons_list_item layout: finds its views by id. It has no variables, so a bind
 * pass only clears the dirty flag.
 */
public class CouponItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The ids take slots 1 to 4 after the root and must stay below the 5 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.expire_date, 2);
        sViewsWithIds.put(R.id.subtitle, 3);
        sViewsWithIds.put(R.id.title, 4);
    }

    public final RelativeLayout background;
    public final TextView expireDate;
    public final TextView subtitle;
    public final TextView title;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public CouponItemBinding(DataBindingComponent bindingComponent, View root) {
        // With zero observable slots, onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.background = (RelativeLayout) bindings[1];
        this.expireDate = (TextView) bindings[2];
        this.subtitle = (TextView) bindings[3];
        this.title = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
        // Zeroing under the lock used by invalidateAll means hasPendingBindings reads false after
        // this pass unless invalidateAll runs again.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
