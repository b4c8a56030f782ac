/*
 * Maps the 24 identified views of a purchase form into public fields so caller code can read input
 * from them and fill them. The views include name, phone and description inputs, attachment,
 * picture, checklist and voice sections, coupon texts and a buy bar. The constructor walks the
 * tree once into a 25-slot array and casts each slot to its field. Nothing is observed, and
 * executeBindings only clears the dirty flag set by invalidateAll, so the class itself assigns no
 * view values.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class ServiceBuyBinding2 extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final TextView btnBuy;
    public final ImageView buyIcon;
    public final TextView buyNote;
    public final EditText etDescription;
    public final EditText etName;
    public final EditText etPhone;
    public final FullRecyclerView flvVoice;
    public final ImageView ivCallHelp;
    public final ImageView ivSacIconChecklist;
    public final ImageView ivSacIconPic;
    public final ImageView ivSacIconVoice;
    public final RelativeLayout llBuy;
    public final LinearLayout llChecklist;
    public final LinearLayout llPic;
    public final LinearLayout llVoice;
    /**
     * Private root, reached through getRoot().
     */
    private final RelativeLayout rootView;
    public final RecyclerView rvAttachment;
    public final TextView textView;
    public final TextView totalFee;
    public final TextView tvCoupon;
    public final TextView tvHint;
    public final TextView tvSacChecklist;
    public final TextView tvSacPic;
    public final TextView tvSacVoice;
    public final TextView tvUsedCoupon;
    // runtime
    private long mDirtyFlags = -1;

    static {
        // The slot number must equal the constructor's index for the field. For example, et_name
        // is slot 1 and is cast to EditText as etName.
        sViewsWithIds.put(R.id.et_name, 1);
        sViewsWithIds.put(R.id.et_phone, 2);
        sViewsWithIds.put(R.id.textView, 3);
        sViewsWithIds.put(R.id.flv_voice, 4);
        sViewsWithIds.put(R.id.et_description, 5);
        sViewsWithIds.put(R.id.rv_attachment, 6);
        // Slots 7, 10, 18 and 24 use ids from com.sellarel.mcloud.rafy.R rather than this module's
        // R. Each must still match the index the constructor casts from.
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.ll_pic, 7);
        sViewsWithIds.put(R.id.iv_sac_icon_pic, 8);
        sViewsWithIds.put(R.id.tv_sac_pic, 9);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.ll_checklist, 10);
        sViewsWithIds.put(R.id.iv_sac_icon_checklist, 11);
        sViewsWithIds.put(R.id.tv_sac_checklist, 12);
        sViewsWithIds.put(R.id.ll_voice, 13);
        sViewsWithIds.put(R.id.iv_sac_icon_voice, 14);
        sViewsWithIds.put(R.id.tv_sac_voice, 15);
        sViewsWithIds.put(R.id.tv_hint, 16);
        // ll_buy is cast to RelativeLayout, and btn_buy at slot 18 to TextView. A layout change of
        // either type would make construction throw ClassCastException.
        sViewsWithIds.put(R.id.ll_buy, 17);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_buy, 18);
        sViewsWithIds.put(R.id.total_fee, 19);
        sViewsWithIds.put(R.id.buy_icon, 20);
        sViewsWithIds.put(R.id.buy_note, 21);
        sViewsWithIds.put(R.id.tv_coupon, 22);
        sViewsWithIds.put(R.id.tv_used_coupon, 23);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 24);
    }

    public ServiceBuyBinding2(DataBindingComponent bindingComponent, View root) {
        // 0 observable slots, so onFieldChange never receives a real change.
        super(bindingComponent, root, 0);
        // 25 slots: the root plus ids 1 to 24.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.btnBuy = (TextView) bindings[18];
        this.buyIcon = (ImageView) bindings[20];
        this.buyNote = (TextView) bindings[21];
        this.etDescription = (EditText) bindings[5];
        this.etName = (EditText) bindings[1];
        this.etPhone = (EditText) bindings[2];
        this.flvVoice = (FullRecyclerView) bindings[4];
        this.ivCallHelp = (ImageView) bindings[24];
        this.ivSacIconChecklist = (ImageView) bindings[11];
        this.ivSacIconPic = (ImageView) bindings[8];
        this.ivSacIconVoice = (ImageView) bindings[14];
        this.llBuy = (RelativeLayout) bindings[17];
        this.llChecklist = (LinearLayout) bindings[10];
        this.llPic = (LinearLayout) bindings[7];
        this.llVoice = (LinearLayout) bindings[13];
        this.rootView = (RelativeLayout) bindings[0];
        // Clears the root's tag after mapping, ahead of setRootTag.
        this.rootView.setTag(null);
        this.rvAttachment = (RecyclerView) bindings[6];
        this.textView = (TextView) bindings[3];
        this.totalFee = (TextView) bindings[19];
        this.tvCoupon = (TextView) bindings[22];
        this.tvHint = (TextView) bindings[16];
        this.tvSacChecklist = (TextView) bindings[12];
        this.tvSacPic = (TextView) bindings[9];
        this.tvSacVoice = (TextView) bindings[15];
        this.tvUsedCoupon = (TextView) bindings[23];
        setRootTag(root);
        // Leaves bit 0x1 set, so the first scheduled pass runs executeBindings, which clears it.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single full-rebind bit; there are no per-variable bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only between an invalidateAll and the following executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reset under the lock, but nothing reads the copy afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so false is the only possible answer.
        return false;
    }

}
