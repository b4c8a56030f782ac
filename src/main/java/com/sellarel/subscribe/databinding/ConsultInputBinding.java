/*
 * Holds references to the 38 views of a layout, most of them found by id, and binds one computed
 * value: the text view at index 1, filled from the first two entries of the url list. setUrlList
 * registers the list in observable slot 0 and sets bit 0x1. Changes to that list come back through
 * onFieldChange and onChangeUrlList, which set the same bit. executeBindings rebuilds the title
 * only when bit 0x1 or the invalidate-all bit 0x4 is set. All other views are left to the code
 * that holds this binding.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class ConsultInputBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indices 2 to 37 are located by view id, some ids coming from other modules' R classes; only
     * indices 0 and 1 are found by binding tag, so only those two views get setTag(null) below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 2);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 3);
        sViewsWithIds.put(R.id.toolbar_title, 4);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 5);
        sViewsWithIds.put(R.id.rl_bottom_bar, 6);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_send, 7);
        sViewsWithIds.put(R.id.ll_no_discounts, 8);
        sViewsWithIds.put(R.id.tv_price, 9);
        sViewsWithIds.put(R.id.ll_discount, 10);
        sViewsWithIds.put(R.id.tv_after_discount, 11);
        sViewsWithIds.put(R.id.tv_after_count_unit, 12);
        sViewsWithIds.put(R.id.tv_before_discount_label, 13);
        sViewsWithIds.put(R.id.tv_before_discount, 14);
        sViewsWithIds.put(R.id.tv_coupon, 15);
        sViewsWithIds.put(R.id.buy_icon, 16);
        sViewsWithIds.put(R.id.buy_note, 17);
        sViewsWithIds.put(R.id.tv_patient_label, 18);
        sViewsWithIds.put(R.id.tv_patient, 19);
        sViewsWithIds.put(R.id.tv_desc, 20);
        sViewsWithIds.put(R.id.flv_voice, 21);
        sViewsWithIds.put(R.id.et_input, 22);
        sViewsWithIds.put(R.id.rv_attachment, 23);
        sViewsWithIds.put(R.id.center_divider, 24);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.ll_pic, 25);
        sViewsWithIds.put(R.id.iv_sac_icon_pic, 26);
        sViewsWithIds.put(R.id.tv_sac_pic, 27);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.ll_checklist, 28);
        sViewsWithIds.put(R.id.iv_sac_icon_checklist, 29);
        sViewsWithIds.put(R.id.tv_sac_checklist, 30);
        sViewsWithIds.put(R.id.ll_voice, 31);
        sViewsWithIds.put(R.id.iv_sac_icon_voice, 32);
        sViewsWithIds.put(R.id.tv_sac_voice, 33);
        sViewsWithIds.put(R.id.tv_hint, 34);
        sViewsWithIds.put(R.id.ll_trend, 35);
        sViewsWithIds.put(R.id.rlv_urls, 36);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 37);
    }

    // views
    private final RelativeLayout rootLayout;

    /**
     * Source of the title text; it is registered in slot 0 by setUrlList.
     */
    private ObservableList urlList;
    private ObservableList attachmentItems;

    private long mDirtyFlags = -1;
    public final ImageView backButton;
    public final ImageView rightButton;
    public final Button sendButton;
    public final ImageView buyIcon;
    public final TextView hintText;
    public final View centerDivider;
    public final Toolbar toolbar;
    public final CleanableEditText inputEdit;
    public final FullRecyclerView voiceList;
    public final ImageView callHelpButton;
    public final ImageView checklistIcon;
    public final ImageView picIcon;
    public final ImageView voiceIcon;
    public final LinearLayout checklistLayout;
    public final LinearLayout discountLayout;
    public final LinearLayout noDiscountLayout;
    public final LinearLayout picLayout;
    public final LinearLayout trendLayout;
    public final LinearLayout voiceLayout;
    private final TextView titleText;
    public final RelativeLayout bottomBar;
    public final FullRecyclerView urlList2;
    public final FullRecyclerView attachmentList;
    public final TextView toolbarTitleText;
    public final TextView afterDiscountUnitText;
    public final TextView afterDiscountText;
    public final TextView beforeDiscountText;
    public final TextView beforeDiscountLabel;
    public final TextView couponText;
    public final TextView descText;
    public final TextView hintLabel;
    public final TextView patientText;
    public final TextView patientLabel;
    public final TextView buyPriceText;
    public final TextView checklistText;
    public final TextView picText;
    public final TextView voiceText;

    public ConsultInputBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 is dispatched to onChangeUrlList and 1 to
        // onChangeAttachmentList.
        super(bindingComponent, root, 2);
        // 38 is one more than the highest index, 37, in the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds);
        this.backButton = (ImageView) bindings[3];
        this.rightButton = (ImageView) bindings[5];
        this.sendButton = (Button) bindings[7];
        this.buyIcon = (ImageView) bindings[16];
        this.hintText = (TextView) bindings[17];
        this.centerDivider = (View) bindings[24];
        this.toolbar = (Toolbar) bindings[2];
        this.inputEdit = (CleanableEditText) bindings[22];
        this.voiceList = (FullRecyclerView) bindings[21];
        this.callHelpButton = (ImageView) bindings[37];
        this.checklistIcon = (ImageView) bindings[29];
        this.picIcon = (ImageView) bindings[26];
        this.voiceIcon = (ImageView) bindings[32];
        this.checklistLayout = (LinearLayout) bindings[28];
        this.discountLayout = (LinearLayout) bindings[10];
        this.noDiscountLayout = (LinearLayout) bindings[8];
        this.picLayout = (LinearLayout) bindings[25];
        this.trendLayout = (LinearLayout) bindings[35];
        this.voiceLayout = (LinearLayout) bindings[31];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.bottomBar = (RelativeLayout) bindings[6];
        this.urlList2 = (FullRecyclerView) bindings[36];
        this.attachmentList = (FullRecyclerView) bindings[23];
        this.toolbarTitleText = (TextView) bindings[4];
        this.afterDiscountUnitText = (TextView) bindings[12];
        this.afterDiscountText = (TextView) bindings[11];
        this.beforeDiscountText = (TextView) bindings[14];
        this.beforeDiscountLabel = (TextView) bindings[13];
        this.couponText = (TextView) bindings[15];
        this.descText = (TextView) bindings[20];
        this.hintLabel = (TextView) bindings[34];
        this.patientText = (TextView) bindings[19];
        this.patientLabel = (TextView) bindings[18];
        this.buyPriceText = (TextView) bindings[9];
        this.checklistText = (TextView) bindings[30];
        this.picText = (TextView) bindings[27];
        this.voiceText = (TextView) bindings[33];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies outside both list bits but inside the 0x5 title mask, so a full
            // invalidation rebuilds the title.
            mDirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setUrlList(ObservableList urlList) {
        // Points slot 0 at the new list, so changes made to that list arrive through onFieldChange
        // with local id 0.
        updateRegistration(0, urlList);
        this.urlList = urlList;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    public void setAttachmentList(ObservableList attachmentList) {
        this.attachmentItems = attachmentList;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration; any other slot reports no
        // change.
        switch (localFieldId) {
            case 0:
                return onChangeUrlList((ObservableList) object, fieldId);
            case 1:
                return onChangeAttachmentList((ObservableList) object, fieldId);
        }
        return false;
    }

    /**
     * Only the all-fields id marks the title dirty; any other id returns false and schedules
     * nothing.
     */
    private boolean onChangeUrlList(ObservableList UrlList, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAttachmentList(ObservableList AttachmentList, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and zeroed under the lock, so a list change during this pass sets bits
        // for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ObservableList UrlList = urlList;
        String titleValue = null;

        // 0x5 is the url-list bit 0x1 plus the invalidate bit 0x4.
        if ((dirtyFlags & 0x5L) != 0) {
            Object second = null;
            Object first;
            if (UrlList != null) {
                // getFromList returns null for a null list or an index out of range, so a list
                // with fewer than two entries still gives a title.
                second = getFromList(UrlList, 1);
                first = getFromList(UrlList, 0);
            } else {
                first = null;
            }
            // shown as "first/second"
            String prefix = first + "/";
            // String concatenation turns null into the text null: entries "3" and "7" give 3/7, a
            // one-entry list "3" gives 3/null, and no list at all gives null/null.
            titleValue = prefix + second;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Skipped when only the attachment bit 0x2 is set, because 0x2 is not in the 0x5 mask.
            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }
    }
}
