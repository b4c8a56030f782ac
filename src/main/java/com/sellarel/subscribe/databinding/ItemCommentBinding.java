/*
 * Exposes thirty-six views of its layout (image views, linear layouts, recycler views and text
 * views) through public final fields, each found once in the constructor by its id. The
 * constructor fills a 37-slot array, casts each slot to its field's type, tags the root with this
 * binding and requests a first pass. After that, the flags only record whether a pass is pending.
 * executeBindings clears them and sets no view content.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the item_doctor_talk_comment layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ItemCommentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids are numbered 1 to 36 in the order of the field casts below; for example, rv_comments
        // is slot 10 and becomes rvComments. Adding a view means giving it the next slot, casting
        // that slot and raising the count passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_article, 1);
        sViewsWithIds.put(R.id.iv_like, 2);
        sViewsWithIds.put(R.id.iv_schedule, 3);
        sViewsWithIds.put(R.id.layout_article, 4);
        sViewsWithIds.put(R.id.layout_comment, 5);
        sViewsWithIds.put(R.id.layout_images, 6);
        sViewsWithIds.put(R.id.layout_like, 7);
        sViewsWithIds.put(R.id.layout_likes, 8);
        sViewsWithIds.put(R.id.layout_schedule, 9);
        sViewsWithIds.put(R.id.rv_comments, 10);
        sViewsWithIds.put(R.id.rv_images, 11);
        sViewsWithIds.put(R.id.rv_replies, 12);
        sViewsWithIds.put(R.id.rv_voices, 13);
        sViewsWithIds.put(R.id.tv_article_title, 14);
        sViewsWithIds.put(R.id.tv_comment, 15);
        sViewsWithIds.put(R.id.tv_content, 16);
        sViewsWithIds.put(R.id.tv_likes, 17);
        sViewsWithIds.put(R.id.tv_reply, 18);
        sViewsWithIds.put(R.id.tv_schedule, 19);
        sViewsWithIds.put(R.id.tv_time, 20);
        sViewsWithIds.put(R.id.tv_views, 21);
        sViewsWithIds.put(R.id.frv_voice, 22);
        sViewsWithIds.put(R.id.iv_zan, 23);
        sViewsWithIds.put(R.id.ll_article, 24);
        sViewsWithIds.put(R.id.ll_comment, 25);
        sViewsWithIds.put(R.id.ll_img, 26);
        sViewsWithIds.put(R.id.ll_like, 27);
        sViewsWithIds.put(R.id.ll_schedule, 28);
        sViewsWithIds.put(R.id.ll_zan, 29);
        sViewsWithIds.put(R.id.rv_img, 30);
        sViewsWithIds.put(R.id.rv_list, 31);
        sViewsWithIds.put(R.id.rv_reply, 32);
        sViewsWithIds.put(R.id.tv_article, 33);
        sViewsWithIds.put(R.id.tv_like, 34);
        sViewsWithIds.put(R.id.tv_text, 35);
        sViewsWithIds.put(R.id.tv_view_count, 36);
    }

    /**
     * The fields from here through tvViews use slots 1 to 21; the fields from frvVoice on use
     * slots 22 to 36.
     */
    public final ImageView ivArticle;
    public final ImageView ivLike;
    public final ImageView ivSchedule;
    public final LinearLayout layoutArticle;
    public final LinearLayout layoutComment;
    public final LinearLayout layoutImages;
    public final LinearLayout layoutLike;
    public final LinearLayout layoutLikes;
    public final LinearLayout layoutSchedule;
    public final RecyclerView rvComments;
    public final RecyclerView rvImages;
    public final RecyclerView rvReplies;
    public final RecyclerView rvVoices;
    public final TextView tvArticleTitle;
    public final TextView tvComment;
    public final TextView tvContent;
    public final TextView tvLikes;
    public final TextView tvReply;
    public final TextView tvSchedule;
    public final TextView tvTime;
    public final TextView tvViews;
    /**
     * Typed as RecyclerView, so the view with id frv_voice must be a RecyclerView or the
     * constructor's cast fails with ClassCastException.
     */
    public final RecyclerView frvVoice;
    public final ImageView ivZan;
    public final LinearLayout llArticle;
    public final LinearLayout llComment;
    public final LinearLayout llImg;
    public final LinearLayout llLike;
    public final LinearLayout llSchedule;
    public final LinearLayout llZan;
    public final RecyclerView rvImg;
    public final RecyclerView rvList;
    public final RecyclerView rvReply;
    public final TextView tvArticle;
    public final TextView tvLike;
    public final TextView tvText;
    public final TextView tvViewCount;
    /**
     * Taken from slot 0 and used only to clear its tag in the constructor.
     */
    private final LinearLayout rootLayout;
    /**
     * -1 sets every bit; the constructor's invalidateAll narrows it to 0x1, and hasPendingBindings
     * treats any nonzero value as pending.
     */
    private long dirtyFlags = -1L;

    public ItemCommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 37 slots: slot 0 for the root and 36 for the ids. Slots of ids not present in the
        // inflated view stay null, and so do their fields.
        final Object[] bindings = mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds);
        // Each cast reads the slot the id table assigned. A slot holding a view of another type
        // throws ClassCastException here, while the binding is being built.
        this.ivArticle = (ImageView) bindings[1];
        this.ivLike = (ImageView) bindings[2];
        this.ivSchedule = (ImageView) bindings[3];
        this.layoutArticle = (LinearLayout) bindings[4];
        this.layoutComment = (LinearLayout) bindings[5];
        this.layoutImages = (LinearLayout) bindings[6];
        this.layoutLike = (LinearLayout) bindings[7];
        this.layoutLikes = (LinearLayout) bindings[8];
        this.layoutSchedule = (LinearLayout) bindings[9];
        this.rvComments = (RecyclerView) bindings[10];
        this.rvImages = (RecyclerView) bindings[11];
        this.rvReplies = (RecyclerView) bindings[12];
        this.rvVoices = (RecyclerView) bindings[13];
        this.tvArticleTitle = (TextView) bindings[14];
        this.tvComment = (TextView) bindings[15];
        this.tvContent = (TextView) bindings[16];
        this.tvLikes = (TextView) bindings[17];
        this.tvReply = (TextView) bindings[18];
        this.tvSchedule = (TextView) bindings[19];
        this.tvTime = (TextView) bindings[20];
        this.tvViews = (TextView) bindings[21];
        this.frvVoice = (RecyclerView) bindings[22];
        this.ivZan = (ImageView) bindings[23];
        this.llArticle = (LinearLayout) bindings[24];
        this.llComment = (LinearLayout) bindings[25];
        this.llImg = (LinearLayout) bindings[26];
        this.llLike = (LinearLayout) bindings[27];
        this.llSchedule = (LinearLayout) bindings[28];
        this.llZan = (LinearLayout) bindings[29];
        this.rvImg = (RecyclerView) bindings[30];
        this.rvList = (RecyclerView) bindings[31];
        this.rvReply = (RecyclerView) bindings[32];
        this.tvArticle = (TextView) bindings[33];
        this.tvLike = (TextView) bindings[34];
        this.tvText = (TextView) bindings[35];
        this.tvViewCount = (TextView) bindings[36];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain view tag; setRootTag then records this binding on the root so
        // DataBindingUtil.getBinding(root) returns it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the single invalidate-all bit rather than OR-ing; with no variables, there
            // is no other bit to preserve.
            dirtyFlags = 0x1L;
        }
        // Schedules a bind pass; repeated requests made before it runs share one pass.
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
        // Read-and-zero happens under the lock invalidateAll takes. A concurrent invalidation
        // either lands before and is cleared here, or lands after and leaves a pass pending.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
