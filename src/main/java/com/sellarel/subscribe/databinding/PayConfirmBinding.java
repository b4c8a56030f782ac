/*
 * Holds typed references to 21 views of one layout under a RelativeLayout root, among them a
 * checkbox, an edit field, a scroll view, a FullRecyclerView, two image views and many text
 * labels. mapBindings fills a 22-slot array once in the constructor, and each field takes the slot
 * its id was registered to. After that the class only tracks a dirty flag. invalidateAll sets it
 * and schedules a rebind, hasPendingBindings reports it, and executeBindings clears it without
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
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.MyScrollView;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class PayConfirmBinding extends ViewDataBinding {
    /**
     * Null means the layout has no include tags for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled in the static block with 21 ids mapped to slots 1 to 21. Slot 0 belongs to the root.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout agreeLayout;
    public final CheckBox agreeCheckBox;
    public final TextView agreeText;
    public final TextView buyButton;
    public final ImageView buyIcon;
    public final TextView buyNoteText;
    public final TextView couponText;
    public final EditText basicStateEdit;
    public final TextView faceDoctorHintText;
    public final LinearLayout bottomBarLayout;
    public final RelativeLayout allLayout;
    public final TextView payUnitText;
    public final ImageView callHelpIcon;
    public final TextView serviceTypeText;
    public final TextView explainText;
    public final TextView totalFeeText;
    public final TextView faceDoctorNameText;

    public final FullRecyclerView timeSelectList;
    private final RelativeLayout rootLayout;
    public final MyScrollView rootScrollView;
    public final TextView payText;
    public final TextView unitText;


    /**
     * Nonzero means a rebind is pending. It stays -1 until the constructor's invalidateAll sets it
     * to 1.
     */
    private long mDirtyFlags = -1L;

    static {

        sViewsWithIds = new SparseIntArray();

        // Slot numbers here are array indexes for the constructor's casts, so renumbering one
        // requires changing the matching cast too.
        sViewsWithIds.put(R.id.ll_bottom_bar, 1);

        sViewsWithIds.put(R.id.ll_agree, 2);

        sViewsWithIds.put(R.id.cb_agree, 3);

        // tv_agree, btn_buy and iv_call_help come from com.sellarel.mcloud.rafy.R. The layout must
        // use those ids, or their fields stay null.
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.tv_agree, 4);

        sViewsWithIds.put(R.id.rl_all, 5);

        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_buy, 6);

        sViewsWithIds.put(R.id.total_fee, 7);

        sViewsWithIds.put(R.id.tv_pay_unit, 8);

        sViewsWithIds.put(R.id.tv_coupon, 9);

        sViewsWithIds.put(R.id.buy_icon, 10);

        sViewsWithIds.put(R.id.buy_note, 11);

        sViewsWithIds.put(R.id.root_scroll_view, 12);

        sViewsWithIds.put(R.id.tv_service_type, 13);

        sViewsWithIds.put(R.id.tv_pay, 14);

        sViewsWithIds.put(R.id.tv_unit, 15);

        sViewsWithIds.put(R.id.tv_face_doctor_hint, 16);

        sViewsWithIds.put(R.id.tv_face_doctor_name, 17);

        sViewsWithIds.put(R.id.rlv_time_select, 18);

        sViewsWithIds.put(R.id.et_basic_state, 19);

        sViewsWithIds.put(R.id.tv_explain, 20);

        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 21);
    }

    public PayConfirmBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // The size 22 is the root plus 21 mapped ids. Any mapped id missing from the layout leaves
        // its slot, and so its field, null.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, PayConfirmBinding.sIncludes, PayConfirmBinding.sViewsWithIds);
        // Each cast must match the widget type in the layout. For example, slot 6 (btn_buy) is
        // read as a TextView, so a view there that is not a TextView throws ClassCastException
        // during construction.
        this.agreeLayout = (LinearLayout) bindings[2];
        this.agreeCheckBox = (CheckBox) bindings[3];
        this.agreeText = (TextView) bindings[4];
        this.buyButton = (TextView) bindings[6];
        this.buyIcon = (ImageView) bindings[10];
        this.buyNoteText = (TextView) bindings[11];
        this.couponText = (TextView) bindings[9];
        this.basicStateEdit = (EditText) bindings[19];
        this.faceDoctorHintText = (TextView) bindings[16];
        this.bottomBarLayout = (LinearLayout) bindings[1];
        this.allLayout = (RelativeLayout) bindings[5];
        this.payUnitText = (TextView) bindings[8];
        this.callHelpIcon = (ImageView) bindings[21];
        this.serviceTypeText = (TextView) bindings[13];
        this.explainText = (TextView) bindings[20];
        this.totalFeeText = (TextView) bindings[7];
        this.faceDoctorNameText = (TextView) bindings[17];
        this.timeSelectList = (FullRecyclerView) bindings[18];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootScrollView = (MyScrollView) bindings[12];
        this.payText = (TextView) bindings[14];
        this.unitText = (TextView) bindings[15];
        // Clears the root's tag after mapping is done. setRootTag then stores this binding on the
        // root view so the library can find it for that view later.
        this.rootLayout.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Sets the flag under the lock and calls requestRebind outside it, which schedules a later
     * executeBindings.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until a rebind runs executeBindings and resets the
            // flag.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observed fields were registered, so every id returns false and none triggers a
        // rebind.
        switch (localFieldId) {
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and reset in one locked step, and no view is updated afterwards.
            final long pendingFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
