/*
 * Holds typed references to 25 views of one layout under a RelativeLayout root: 13 TextViews, a
 * CheckBox, three ImageViews, four LinearLayouts, two RelativeLayouts and two plain divider views.
 * The constructor has mapBindings fill a 26-slot array from the id table and casts each slot into
 * its field. Afterwards the only state is the dirty flag. markDirty sets it before scheduling a
 * rebind, hasPendingBindings reports it, and executeBindings clears it without setting any view
 * value.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class ServiceBuyBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Filled in the static block, where each id maps to its slot from 1 to 25. Slot 0 is reserved
     * for the root view.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView buyButton;
    public final CheckBox weekCheckBox;
    public final TextView buyNoteText;
    public final ImageView buyImage;
    public final ImageView buyIcon;
    public final ImageView callHelpIcon;
    public final LinearLayout originPriceLayout;
    public final LinearLayout durationLayout;
    public final LinearLayout buyLayout;
    public final LinearLayout notBuyLayout;
    public final RelativeLayout headLayout;
    public final RelativeLayout buyRowLayout;
    public final TextView couponText;
    public final TextView unitPriceText;
    public final TextView descHintText;
    public final TextView totalFeeText;
    public final TextView usedCouponText;
    public final TextView tipText;
    public final TextView endTimeText;
    public final TextView typeText;
    public final TextView descText;
    public final TextView unitText;
    public final TextView notBuyText;
    public final View dividerView;
    public final View secondDividerView;
    private final RelativeLayout rootLayout;
    /**
     * Nonzero while a rebind is pending. The constructor's markDirty turns the initial -1 into 1.
     */
    private long dirtyFlags = -1;

    static {
        // Slot numbers follow the order registered here, not field order. The constructor reads
        // each field from the slot of its id.
        sViewsWithIds.put(R.id.rl_head, 1);
        sViewsWithIds.put(R.id.tv_type, 2);
        sViewsWithIds.put(R.id.tv_unit_price, 3);
        sViewsWithIds.put(R.id.tv_unit, 4);
        sViewsWithIds.put(R.id.tv_end_time, 5);
        sViewsWithIds.put(R.id.tv_tip, 6);
        sViewsWithIds.put(R.id.iv_buy, 7);
        // tv_divide lands in dividerView as a plain View, just as view_d2 lands in
        // secondDividerView below.
        sViewsWithIds.put(R.id.tv_divide, 8);
        sViewsWithIds.put(R.id.tv_desc_hint, 9);
        sViewsWithIds.put(R.id.tv_desc, 10);
        sViewsWithIds.put(R.id.view_d2, 11);
        sViewsWithIds.put(R.id.layout_duration, 12);
        // cbWeek and bt_buy come from com.sellarel.mcloud.rafy.R, as does iv_call_help below. The
        // layout must use those ids, or their fields stay null.
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.cbWeek, 13);
        sViewsWithIds.put(R.id.ll_buy, 14);
        sViewsWithIds.put(R.id.ll_not_buy, 15);
        sViewsWithIds.put(R.id.tv_not_buy, 16);
        sViewsWithIds.put(R.id.rl_buy, 17);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.bt_buy, 18);
        sViewsWithIds.put(R.id.ll_origin_price, 19);
        sViewsWithIds.put(R.id.total_fee, 20);
        sViewsWithIds.put(R.id.buy_icon, 21);
        sViewsWithIds.put(R.id.buy_note, 22);
        sViewsWithIds.put(R.id.tv_coupon, 23);
        sViewsWithIds.put(R.id.tv_used_coupon, 24);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 25);
    }

    public ServiceBuyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 26 slots hold the root at 0 plus 25 mapped ids, so the largest index, 25 for
        // iv_call_help, fits. A mapped view absent from the layout leaves its field null.
        Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        // bt_buy is read as a TextView, so a view at that id that is not a TextView makes this
        // cast throw ClassCastException during construction.
        this.buyButton = (TextView) bindings[18];
        this.weekCheckBox = (CheckBox) bindings[13];
        this.buyImage = (ImageView) bindings[7];
        this.buyIcon = (ImageView) bindings[21];
        this.buyNoteText = (TextView) bindings[22];
        this.callHelpIcon = (ImageView) bindings[25];
        this.durationLayout = (LinearLayout) bindings[12];
        this.notBuyLayout = (LinearLayout) bindings[15];
        this.originPriceLayout = (LinearLayout) bindings[19];
        this.buyLayout = (LinearLayout) bindings[14];
        this.buyRowLayout = (RelativeLayout) bindings[17];
        this.headLayout = (RelativeLayout) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once mapping is done. setRootTag below then stores this binding on
        // the root view.
        this.rootLayout.setTag(null);
        this.couponText = (TextView) bindings[23];
        this.unitPriceText = (TextView) bindings[3];
        this.descHintText = (TextView) bindings[9];
        this.totalFeeText = (TextView) bindings[20];
        this.usedCouponText = (TextView) bindings[24];
        this.unitText = (TextView) bindings[4];
        this.dividerView = (View) bindings[8];
        this.descText = (TextView) bindings[10];
        this.endTimeText = (TextView) bindings[5];
        this.notBuyText = (TextView) bindings[16];
        this.secondDividerView = (View) bindings[11];
        this.tipText = (TextView) bindings[6];
        this.typeText = (TextView) bindings[2];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        // Set under the lock. requestRebind runs outside the lock and schedules a later
        // executeBindings.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction until executeBindings resets the flag.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is reset in the same locked step as the read, and no view is updated.
            long pendingFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields were registered with the super constructor, so every id returns
        // false.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
