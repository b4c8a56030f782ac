/*
 * Wraps an inflated home-service screen: a collapsing app bar with a banner, a service card, four
 * entry rows for consult, subscribe, service and chat, an advertising list, a toolbar and a
 * message list. The static table maps 39 view ids to slots 1 to 39, and slot 0 holds the
 * CoordinatorLayout root. The constructor has mapBindings fill a 40-slot array from the root and
 * casts each slot into a public field, then tags the root and requests a first rebind. The shared
 * dirtyFlags field links markDirty, hasPendingBindings and executeBindings, each touching it under
 * the instance lock. No data values are bound, so a rebind only clears the flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;

public class HomeServiceBinding extends ViewDataBinding {


    /**
     * Null because the layout pulls in no included sub-layouts, so mapBindings has no nested
     * bindings to build.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Filled once in the static block and only read afterwards; it tells mapBindings which slot
     * each id-bearing view goes to.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    public final AppBarLayout ablAppBarLayout;
    public final View chatSplitLine;
    public final CollapsingToolbarLayout ctlBannerContainer;
    public final FrameLayout flAdvertisingHintContainer;
    public final ImageView ivChatDoctor;
    public final ImageView ivCombinedShape;
    public final ImageView ivOnlineConsult;
    public final ImageView ivOnlineService;
    public final ImageView ivOnlineSubscribe;
    public final ImageView ivServiceEmpty;
    public final ImageView ivServiceIcon;
    public final ImageView ivToolbarLogo;
    /**
     * Declared as TextView despite its name, so the view with id iv_toolbar_share in the layout
     * must be a TextView or subclass, or the constructor's cast throws ClassCastException.
     */
    public final TextView ivToolbarShare;
    public final LinearLayout llAdvertisingItemContainer;
    public final LinearLayout llBannerContainer;
    public final LinearLayout llChatDoctor;
    public final LinearLayout llOnlineConsult;
    public final LinearLayout llOnlineService;
    public final LinearLayout llOnlineSubscribe;
    public final LinearLayout llServiceContent;
    public final LinearLayout llServiceListContainer;
    public final RelativeLayout rlServiceContainer;
    public final RecyclerView rvAdvertisingList;
    public final EasyRecyclerView rvHomeMsg;
    public final Toolbar tlCloudToolbar;
    public final TextView tvAdvertisingHint;
    public final TextView tvChatDoctor;
    public final TextView tvHideServiceName;
    public final TextView tvHospitalName;
    public final TextView tvOnlineConsult;
    public final TextView tvOnlineService;
    public final TextView tvOnlineSubscribe;
    public final TextView tvServiceAll;
    public final TextView tvServiceName;
    public final TextView tvServiceSearch;
    public final View vLine;
    public final View vOnlineServiceBottomSplitLine;
    public final View vSplitLine;
    public final View vWrapShape;
    /**
     * Slot 0, the layout's root; private because callers reach the root through the base class.
     */
    private final CoordinatorLayout rootLayout;
    /**
     * -1L means every bit is set, so hasPendingBindings is true from the start; after the first
     * markDirty it only holds 1 or 0.
     */
    private long dirtyFlags = -1L;

    static {
        // Ids are written with the full R class name here because this file does not import R.
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.abl_app_bar_layout, 1);
        // The order of the put calls does not matter; only the slot number paired with each id
        // matters, and each number appears only once.
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ctl_banner_container, 2);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_banner_container, 3);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.rl_service_container, 4);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_service_empty, 5);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_combined_shape, 6);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.v_wrap_shape, 7);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_service_content, 8);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_service_icon, 9);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_service_name, 10);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_hospital_name, 11);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.v_split_line, 12);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_service_list_container, 13);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_online_consult, 14);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_online_consult, 15);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_online_consult, 16);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_online_subscribe, 17);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_online_subscribe, 18);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_online_subscribe, 19);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_online_service, 20);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_online_service, 21);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_online_service, 22);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.chat_split_line, 23);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_chat_doctor, 24);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_chat_doctor, 25);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_chat_doctor, 26);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.v_online_service_bottom_split_line, 27);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.ll_advertising_item_container, 28);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.fl_advertising_hint_container, 29);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.v_line, 30);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_advertising_hint, 31);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.rv_advertising_list, 32);
        // The toolbar group starts at slot 33, after the scrolling content, and runs to slot 38.
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tl_cloud_toolbar, 33);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_service_search, 34);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_toolbar_logo, 35);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_hide_service_name, 36);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.tv_service_all, 37);
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.iv_toolbar_share, 38);
        // Slot 39 is the highest index, which sets the array size of 40 passed to mapBindings
        // below.
        viewsWithIds.put(com.sellarel.mcloud.kidney.R.id.rv_home_msg, 39);
    }

    public HomeServiceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // If a new id were mapped to slot 40, this size would have to grow to 41, or mapBindings
        // would write past the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 40, includes, viewsWithIds);
        // Each cast pairs a field with the slot from the static table; for example ablAppBarLayout
        // reads slot 1, which abl_app_bar_layout maps to.
        this.ablAppBarLayout = (AppBarLayout) bindings[1];
        // Plain View casts, as used here and for vLine, vSplitLine and the other lines, accept any
        // view type, so these views cannot fail the cast.
        this.chatSplitLine = (View) bindings[23];
        this.ctlBannerContainer = (CollapsingToolbarLayout) bindings[2];
        this.flAdvertisingHintContainer = (FrameLayout) bindings[29];
        this.ivChatDoctor = (ImageView) bindings[25];
        this.ivCombinedShape = (ImageView) bindings[6];
        this.ivOnlineConsult = (ImageView) bindings[15];
        this.ivOnlineService = (ImageView) bindings[21];
        this.ivOnlineSubscribe = (ImageView) bindings[18];
        this.ivServiceEmpty = (ImageView) bindings[5];
        this.ivServiceIcon = (ImageView) bindings[9];
        this.ivToolbarLogo = (ImageView) bindings[35];
        // Slot 38 comes from iv_toolbar_share; the TextView cast here matches the field's declared
        // type.
        this.ivToolbarShare = (TextView) bindings[38];
        this.llAdvertisingItemContainer = (LinearLayout) bindings[28];
        this.llBannerContainer = (LinearLayout) bindings[3];
        this.llChatDoctor = (LinearLayout) bindings[24];
        this.llOnlineConsult = (LinearLayout) bindings[14];
        this.llOnlineService = (LinearLayout) bindings[20];
        this.llOnlineSubscribe = (LinearLayout) bindings[17];
        this.llServiceContent = (LinearLayout) bindings[8];
        this.llServiceListContainer = (LinearLayout) bindings[13];
        // Slot 0 is the root itself, so this cast requires the layout's outermost view to be a
        // CoordinatorLayout.
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the root's tag once mapping is done, before setRootTag stores this binding on the
        // root.
        this.rootLayout.setTag(null);
        this.rlServiceContainer = (RelativeLayout) bindings[4];
        this.rvAdvertisingList = (RecyclerView) bindings[32];
        // Slot 39 must hold the EasyRecyclerView from rv_home_msg; a plain RecyclerView there
        // would fail this cast.
        this.rvHomeMsg = (EasyRecyclerView) bindings[39];
        this.tlCloudToolbar = (Toolbar) bindings[33];
        this.tvAdvertisingHint = (TextView) bindings[31];
        this.tvChatDoctor = (TextView) bindings[26];
        this.tvHideServiceName = (TextView) bindings[36];
        this.tvHospitalName = (TextView) bindings[11];
        this.tvOnlineConsult = (TextView) bindings[16];
        this.tvOnlineService = (TextView) bindings[22];
        this.tvOnlineSubscribe = (TextView) bindings[19];
        this.tvServiceAll = (TextView) bindings[37];
        this.tvServiceName = (TextView) bindings[10];
        this.tvServiceSearch = (TextView) bindings[34];
        this.vLine = (View) bindings[30];
        this.vOnlineServiceBottomSplitLine = (View) bindings[27];
        this.vSplitLine = (View) bindings[12];
        this.vWrapShape = (View) bindings[7];
        // Stores this binding on the root view so the root can be mapped back to its binding.
        setRootTag(root);
        // Runs last, after every final field is set, so the first rebind never sees unassigned
        // views.
        markDirty();
    }

    /**
     * Sets the flag to 1 under the lock, then calls requestRebind outside it so that scheduling
     * the pass does not hold the lock.
     */
    public void markDirty() {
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
