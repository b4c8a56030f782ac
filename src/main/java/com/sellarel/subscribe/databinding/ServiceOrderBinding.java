/*
 * Holds typed references to 36 views of one layout under a RelativeLayout root. These include an
 * AuthorizedWebView, a ScrollView, an EditText, a CheckBox, four ImageViews, many TextViews, and
 * several LinearLayout and RelativeLayout containers. The constructor has mapBindings fill a
 * 37-slot array from the id table and casts each slot into its field, in an order unrelated to
 * slot numbers. After that the class only tracks a dirty flag. markDirty and invalidateAll set it
 * and schedule a rebind, hasPendingBindings reports it, and executeBindings clears it without
 * setting any view value.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.widget.AuthorizedWebView;

public class ServiceOrderBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Static id table with 36 ids mapped to slots 1 to 36, leaving slot 0 for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView buyButton;
    public final CheckBox checkRead;
    public final ImageView buyIcon;
    public final EditText remarkEdit;
    public final ImageView callHelpIcon;
    public final ImageView nextIcon;
    public final AuthorizedWebView customServiceWindow;
    public final LinearLayout remarkLayout;
    public final LinearLayout explainLayout;
    public final LinearLayout loadingTipLayout;
    public final LinearLayout infoLayout;
    public final ImageView loadingIcon;
    public final RelativeLayout buyLayout;
    public final RelativeLayout headLayout;
    public final RelativeLayout noticeConfirmLayout;
    public final RelativeLayout loadingLayout;
    public final RelativeLayout durationLayout;
    public final ScrollView contentScrollView;
    public final TextView totalFeeText;
    public final TextView contentText;
    public final TextView couponText;
    public final TextView loadingRefreshTipText;
    public final TextView loadingTipText;
    public final TextView descHintText;
    public final TextView explainText;
    public final TextView confirmButton;
    public final TextView noticeText;
    public final TextView unitText;
    public final TextView typeText;
    public final TextView tipText;
    public final TextView refreshButton;
    public final TextView useCouponText;
    public final TextView unitPriceText;

    public final View hr4;
    public final TextView timeText;
    public final TextView timeHintText;
    private final RelativeLayout rootLayout;
    /**
     * Nonzero while a rebind is pending. markDirty in the constructor changes the initial -1 to 1.
     */
    private long dirtyFlags = -1;

    static {
        // Slot numbers are indexes into the mapBindings array, so changing one requires changing
        // the matching cast in the constructor too.
        sViewsWithIds.put(R.id.sv_content_container, 1);
        sViewsWithIds.put(R.id.ll_info, 2);
        sViewsWithIds.put(R.id.rl_head, 3);
        sViewsWithIds.put(R.id.tv_type, 4);
        sViewsWithIds.put(R.id.tv_unit, 5);
        sViewsWithIds.put(R.id.tv_unit_price, 6);
        sViewsWithIds.put(R.id.tv_tip, 7);
        // tv_divide feeds the plain View field hr4, so a widget of any type with that id fits.
        sViewsWithIds.put(R.id.tv_divide, 8);
        sViewsWithIds.put(R.id.tv_desc_hint, 9);
        sViewsWithIds.put(R.id.tv_content, 10);
        // This id comes from com.sellarel.mcloud.rafy.R, not this module's R. The layout must use
        // that same id, or the slot and its field stay null. The same applies to btn_buy,
        // iv_call_help and btn_refresh.
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.rl_duration, 11);
        sViewsWithIds.put(R.id.tv_time_hint, 12);
        sViewsWithIds.put(R.id.iv_next, 13);
        sViewsWithIds.put(R.id.tv_time, 14);
        sViewsWithIds.put(R.id.awv_custom_service_window, 15);
        sViewsWithIds.put(R.id.ll_remark, 16);
        sViewsWithIds.put(R.id.et_remark, 17);
        sViewsWithIds.put(R.id.ll_explain, 18);
        sViewsWithIds.put(R.id.tv_explain, 19);
        sViewsWithIds.put(R.id.ll_buy, 20);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_buy, 21);
        sViewsWithIds.put(R.id.total_fee, 22);
        sViewsWithIds.put(R.id.buy_icon, 23);
        sViewsWithIds.put(R.id.tv_used_coupon, 24);
        sViewsWithIds.put(R.id.tv_coupon, 25);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 26);
        sViewsWithIds.put(R.id.rl_loading_container, 27);
        sViewsWithIds.put(R.id.ll_loading_tip_container, 28);
        sViewsWithIds.put(R.id.tv_custom_service_loading_tip, 29);
        sViewsWithIds.put(R.id.tv_custom_service_loading_refresh_tip, 30);
        sViewsWithIds.put(R.id.iv_loading, 31);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_refresh, 32);
        sViewsWithIds.put(R.id.rlv_notice_confirm, 33);
        sViewsWithIds.put(R.id.notice, 34);
        sViewsWithIds.put(R.id.btn_confirm, 35);
        // Slot 36 is the largest index, which is why the array below needs 37 entries.
        sViewsWithIds.put(R.id.check_read, 36);
    }

    public ServiceOrderBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 passed here is the count of observed fields, which is why onFieldChange has no
        // cases.
        super(bindingComponent, root, 0);
        // 37 slots hold the root at 0 plus 36 mapped ids. A mapped id missing from the layout
        // leaves its slot and field null, and no error is raised.
        Object[] bindings = mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds);
        // Each cast must match the widget in the layout. For example, a view with id
        // awv_custom_service_window that is not an AuthorizedWebView throws ClassCastException
        // here.
        this.customServiceWindow = (AuthorizedWebView) bindings[15];
        this.buyButton = (TextView) bindings[21];
        this.confirmButton = (TextView) bindings[35];
        this.refreshButton = (TextView) bindings[32];
        this.buyIcon = (ImageView) bindings[23];
        this.checkRead = (CheckBox) bindings[36];
        this.remarkEdit = (EditText) bindings[17];
        this.callHelpIcon = (ImageView) bindings[26];
        this.loadingIcon = (ImageView) bindings[31];
        this.nextIcon = (ImageView) bindings[13];
        this.buyLayout = (RelativeLayout) bindings[20];
        this.explainLayout = (LinearLayout) bindings[18];
        this.infoLayout = (LinearLayout) bindings[2];
        // The char literal widens to the int index 28, the slot registered for
        // ll_loading_tip_container, so this reads the same as bindings[28].
        this.loadingTipLayout = (LinearLayout) bindings['\u001c'];
        this.remarkLayout = (LinearLayout) bindings[16];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag below then stores this binding on the
        // root view for later lookup.
        this.rootLayout.setTag(null);
        this.noticeText = (TextView) bindings[34];
        this.durationLayout = (RelativeLayout) bindings[11];
        this.headLayout = (RelativeLayout) bindings[3];
        this.loadingLayout = (RelativeLayout) bindings[27];
        this.noticeConfirmLayout = (RelativeLayout) bindings[33];
        this.contentScrollView = (ScrollView) bindings[1];
        this.totalFeeText = (TextView) bindings[22];
        this.contentText = (TextView) bindings[10];
        this.couponText = (TextView) bindings[25];
        this.loadingRefreshTipText = (TextView) bindings[30];
        this.loadingTipText = (TextView) bindings[29];
        this.descHintText = (TextView) bindings[9];
        this.hr4 = (View) bindings[8];
        this.explainText = (TextView) bindings[19];
        this.timeText = (TextView) bindings[14];
        this.timeHintText = (TextView) bindings[12];
        this.tipText = (TextView) bindings[7];
        this.typeText = (TextView) bindings[4];
        this.unitText = (TextView) bindings[5];
        this.unitPriceText = (TextView) bindings[6];
        this.useCouponText = (TextView) bindings[24];
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        // Written under the lock, with requestRebind called outside it to schedule a later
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
            // The flag is read and reset in one locked step, and no view value is set afterwards.
            long pendingFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every id returns false and no rebind follows.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
