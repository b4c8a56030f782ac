/*
 * Gives typed fields for the fourteen id-carrying views of an inflated layout whose root is a
 * LinearLayout. The constructor walks the view tree once through mapBindings, using the static
 * id-to-slot table to put each view in its slot, then casts each slot to its field. No variables
 * or observables are bound, so onFieldChange never asks for a rebind. The dirty flag only records
 * that a pass is queued: invalidateAll sets it, executeBindings clears it and hasPendingBindings
 * reports it.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the fragment_visit layout: finds its views by id. It has no variables, so a bind pass
 * only clears the dirty flag.
 */
public class ServiceVisitBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array. Slots run 1 to 14, so the
        // size 15 passed to mapBindings keeps slot 0 for the root; moving an entry needs the
        // matching cast in the constructor.
        sViewsWithIds.put(R.id.btn_buy, 1);
        sViewsWithIds.put(R.id.buy_icon, 2);
        sViewsWithIds.put(R.id.buy_note, 3);
        sViewsWithIds.put(R.id.et_case_number, 4);
        sViewsWithIds.put(R.id.et_description, 5);
        sViewsWithIds.put(R.id.et_name, 6);
        sViewsWithIds.put(R.id.iv_call_help, 7);
        sViewsWithIds.put(R.id.rl_time, 8);
        sViewsWithIds.put(R.id.tv_content, 9);
        sViewsWithIds.put(R.id.tv_date, 10);
        sViewsWithIds.put(R.id.tv_hint, 11);
        sViewsWithIds.put(R.id.tv_original_price, 12);
        sViewsWithIds.put(R.id.tv_price, 13);
        sViewsWithIds.put(R.id.tv_used_coupon, 14);
    }

    public final TextView btnBuy;
    public final ImageView buyIcon;
    public final TextView buyNote;
    public final EditText etCaseNumber;
    public final EditText etDescription;
    public final EditText etName;
    public final ImageView ivCallHelp;
    public final LinearLayout llTime;
    public final TextView tvContent;
    public final TextView tvDate;
    public final TextView tvHint;
    public final TextView tvOriginalPrice;
    public final TextView tvPrice;
    public final TextView tvUsedCoupon;
    private final LinearLayout rootLayout;
    /**
     * -1L sets every bit, so the binding counts as pending from construction until the first
     * executeBindings.
     */
    private long dirtyFlags = -1L;

    public ServiceVisitBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observed local fields, as no variable is declared.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.btnBuy = (TextView) bindings[1];
        this.buyIcon = (ImageView) bindings[2];
        this.buyNote = (TextView) bindings[3];
        this.etCaseNumber = (EditText) bindings[4];
        this.etDescription = (EditText) bindings[5];
        this.etName = (EditText) bindings[6];
        this.ivCallHelp = (ImageView) bindings[7];
        this.llTime = (LinearLayout) bindings[8];
        this.tvContent = (TextView) bindings[9];
        this.tvDate = (TextView) bindings[10];
        this.tvHint = (TextView) bindings[11];
        this.tvOriginalPrice = (TextView) bindings[12];
        this.tvPrice = (TextView) bindings[13];
        this.tvUsedCoupon = (TextView) bindings[14];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag attaches this binding to the given root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and requests the first, empty bind pass.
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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
