/*
 * Binding for the recharge detail layout. The constructor maps the root and four views with ids
 * into fields, then marks everything dirty and requests a rebind. setOrder stores an order and
 * sets its flag, but executeBindings only clears the flags and writes nothing to the views, so the
 * order is read back only through getOrder.
 */
package com.sellarel.mcloud_framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the activity_recharge_detail layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ActivityRechargeDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root, which has no entry
     * here.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bt_recharge, 1);
        sViewsWithIds.put(R.id.rv_pay_methods, 2);
        sViewsWithIds.put(R.id.tv_desc, 3);
        sViewsWithIds.put(R.id.tv_price, 4);
    }

    public final TextView btRecharge;
    public final RecyclerView rvPayMethods;
    public final TextView tvDesc;
    public final TextView tvPrice;
    private final LinearLayout rootLayout;
    private Order order;
    /**
     * Bit 0x1 marks a changed order and 0x2 a full invalidation; the value stays -1 until the
     * constructor's invalidateAll sets it to 0x2.
     */
    private long dirtyFlags = -1L;

    public ActivityRechargeDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btRecharge = (TextView) bindings[1];
        this.rvPayMethods = (RecyclerView) bindings[2];
        this.tvDesc = (TextView) bindings[3];
        this.tvPrice = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view, so it can be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned rather than ORed, so any pending 0x1 order bit is replaced by
            // the full-rebind bit.
            dirtyFlags = 0x2L;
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

    public void setOrder(Order order) {
        this.order = order;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public Order getOrder() {
        return order;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and zeroed under the lock, so a setOrder that races with this
            // pass sets its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
