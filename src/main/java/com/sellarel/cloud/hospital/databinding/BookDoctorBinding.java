/*
 * Holds typed references to the 35 views of one layout, among them a Toolbar, a ScrollView, a
 * RecyclerView, a CheckBox, an EditText and a RoundedImageView, so callers can reach them without
 * lookups. The constructor resolves each view through sViewsWithIds, attaches the binding to the
 * root and marks it dirty. Nothing is ever written to the views; the markDirty, hasPendingBindings
 * and executeBindings cycle only records whether a scheduled rebind has run yet.
 */
package com.sellarel.cloud.hospital.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.cloud.hospital.R;

public class BookDoctorBinding extends android.databinding.ViewDataBinding {

    /**
     * Null because this layout includes no other layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids come from this module's R and from three other packages' R classes; each must be a
        // distinct int, because SparseIntArray.put with a key already present replaces the earlier
        // index, so that earlier index would no longer be reached through this table.
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.toolbar_search, 4);
        sViewsWithIds.put(R.id.scv_book, 5);
        sViewsWithIds.put(R.id.rl_doctor_info, 6);
        sViewsWithIds.put(R.id.doctor_icon, 7);
        sViewsWithIds.put(R.id.et_face_doctor, 8);
        sViewsWithIds.put(R.id.et_doctor_title, 9);
        sViewsWithIds.put(R.id.view_doctor_detail, 10);
        sViewsWithIds.put(R.id.doctor_good_introduce, 11);
        sViewsWithIds.put(R.id.face_duration, 12);
        sViewsWithIds.put(R.id.face_next_week, 13);
        sViewsWithIds.put(R.id.face_prev_week, 14);
        sViewsWithIds.put(R.id.rlv_face_time, 15);
        sViewsWithIds.put(R.id.tv_face_time, 16);
        sViewsWithIds.put(R.id.tv_face_address, 17);
        sViewsWithIds.put(R.id.et_name, 18);
        sViewsWithIds.put(R.id.et_phone, 19);
        sViewsWithIds.put(R.id.et_idcard, 20);
        sViewsWithIds.put(R.id.textView, 21);
        sViewsWithIds.put(R.id.et_description, 22);
        sViewsWithIds.put(R.id.tv_hint, 23);
        sViewsWithIds.put(R.id.ll_buy, 24);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_buy, 25);
        sViewsWithIds.put(R.id.total_fee, 26);
        sViewsWithIds.put(R.id.buy_icon, 27);
        sViewsWithIds.put(R.id.buy_note, 28);
        sViewsWithIds.put(R.id.tv_coupon, 29);
        sViewsWithIds.put(R.id.tv_used_coupon, 30);
        sViewsWithIds.put(R.id.rlv_notice_confirm, 31);
        sViewsWithIds.put(R.id.notice, 32);
        sViewsWithIds.put(com.sellarel.mchat.R.id.btn_confirm, 33);
        sViewsWithIds.put(R.id.check_read, 34);
    }

    // views
    public final android.widget.ImageView backButton;
    public final android.widget.TextView buyButton;
    public final android.widget.TextView confirmButton;
    public final android.widget.ImageView buyIcon;
    public final android.widget.TextView buyNote;
    public final android.widget.CheckBox checkRead;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView doctorIntroduce;
    public final com.sellarel.widget.RoundedImageView doctorIcon;
    public final android.widget.EditText descriptionEdit;
    public final android.widget.TextView doctorTitle;
    public final android.widget.TextView faceDoctor;
    public final android.widget.TextView idCardEdit;
    public final android.widget.TextView nameEdit;
    public final android.widget.TextView phoneEdit;
    public final android.widget.TextView faceDuration;
    public final android.widget.ImageView faceNextWeek;
    public final android.widget.ImageView facePrevWeek;
    public final android.widget.RelativeLayout buyLayout;
    public final android.widget.TextView noticeText;
    public final android.widget.RelativeLayout doctorInfoLayout;
    public final android.support.v7.widget.RecyclerView faceTimeList;
    public final android.widget.RelativeLayout noticeConfirmLayout;
    /**
     * The RecyclerView in slot 15; this binding sets neither an adapter nor a layout manager on
     * it.
     */
    public final android.widget.ScrollView bookScrollView;
    public final android.widget.TextView labelText;
    public final android.widget.TextView searchButton;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView totalFee;
    public final android.widget.TextView couponText;
    public final android.widget.TextView faceAddress;
    public final android.widget.TextView faceTime;
    public final android.widget.TextView hintText;
    public final android.widget.TextView usedCouponText;
    public final android.widget.ImageView doctorDetailView;
    /**
     * The only private view field; outside code reaches the root through the base class's
     * getRoot().
     */
    private final android.widget.LinearLayout rootLayout;
    // runtime
    private long mDirtyFlags = -1;

    public BookDoctorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 35 slots: index 0 is the root and the table fills 1 through 34, so the size is the
        // highest table index plus one; adding a view means adding a table entry and raising this
        // count.
        final Object[] bindings = mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds);
        // Each field reads the slot its id was given in the table, e.g. actionbar_left was put at
        // 2, so backButton takes bindings[2]; a view whose class differs from the cast throws
        // ClassCastException during construction.
        this.backButton = (android.widget.ImageView) bindings[2];
        this.buyButton = (android.widget.TextView) bindings[25];
        this.confirmButton = (android.widget.TextView) bindings[33];
        this.buyIcon = (android.widget.ImageView) bindings[27];
        this.buyNote = (android.widget.TextView) bindings[28];
        this.checkRead = (android.widget.CheckBox) bindings[34];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.doctorIntroduce = (android.widget.TextView) bindings[11];
        this.doctorIcon = (com.sellarel.widget.RoundedImageView) bindings[7];
        this.descriptionEdit = (android.widget.EditText) bindings[22];
        this.doctorTitle = (android.widget.TextView) bindings[9];
        this.faceDoctor = (android.widget.TextView) bindings[8];
        // Slots 18 to 20 are cast to TextView, so these three fields expose only TextView methods;
        // slot 22 is the one view here typed as EditText.
        this.idCardEdit = (android.widget.TextView) bindings[20];
        this.nameEdit = (android.widget.TextView) bindings[18];
        this.phoneEdit = (android.widget.TextView) bindings[19];
        this.faceDuration = (android.widget.TextView) bindings[12];
        this.faceNextWeek = (android.widget.ImageView) bindings[13];
        this.facePrevWeek = (android.widget.ImageView) bindings[14];
        this.buyLayout = (android.widget.RelativeLayout) bindings[24];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag once mapBindings has walked the hierarchy.
        this.rootLayout.setTag(null);
        this.noticeText = (android.widget.TextView) bindings[32];
        this.doctorInfoLayout = (android.widget.RelativeLayout) bindings[6];
        this.faceTimeList = (android.support.v7.widget.RecyclerView) bindings[15];
        this.noticeConfirmLayout = (android.widget.RelativeLayout) bindings[31];
        this.bookScrollView = (android.widget.ScrollView) bindings[5];
        this.labelText = (android.widget.TextView) bindings[21];
        this.searchButton = (android.widget.TextView) bindings[4];
        this.toolbarTitle = (android.widget.TextView) bindings[3];
        this.totalFee = (android.widget.TextView) bindings[26];
        this.couponText = (android.widget.TextView) bindings[29];
        this.faceAddress = (android.widget.TextView) bindings[17];
        this.faceTime = (android.widget.TextView) bindings[16];
        this.hintText = (android.widget.TextView) bindings[23];
        this.usedCouponText = (android.widget.TextView) bindings[30];
        this.doctorDetailView = (android.widget.ImageView) bindings[10];
        // Attaches this binding to the root view, then marks it dirty so a rebind is requested
        // right after construction.
        setRootTag(root);
        markDirty();
    }

    /**
     * The flag becomes the single bit 0x1. Any non-zero value makes hasPendingBindings() report
     * pending work.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set. This includes the initial -1 (all bits) and lasts until
        // executeBindings() clears it.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports no field change as relevant, since the class observes no fields; the base class
     * therefore never rebinds because of one.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    /**
     * Writes nothing to any view; its only effect is returning mDirtyFlags to zero, which turns
     * hasPendingBindings() false until the next markDirty.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the same lock as markDirty and hasPendingBindings().
        // A concurrent markDirty therefore either lands before the clear and is consumed, or lands
        // after it and leaves hasPendingBindings() true.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}
