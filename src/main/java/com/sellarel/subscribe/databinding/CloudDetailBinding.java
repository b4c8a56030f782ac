/*
 * Holds direct references to the 26 identified views of a detail screen, so caller code can reach
 * them without looking them up, and binds no variables. The static table gives each layout id a
 * slot number. The constructor has mapBindings walk the inflated tree once into a 27-slot array,
 * with slot 0 holding the root, and casts each slot to its field. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the instance lock, but
 * executeBindings only clears the flags, so a rebind writes nothing to any view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class CloudDetailBinding extends ViewDataBinding {
    /**
     * No included layouts are passed to mapBindings, so every slot is filled either from
     * sViewsWithIds or as the root.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps a view's resource id to its slot in the array mapBindings returns. Each value must
     * equal the index the constructor casts for that field, or the wrong view is cast.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final Toolbar cloudToolbar;
    public final FullRecyclerView frvVoice;
    public final ImageView ivArticle;
    public final ImageView ivSchedule;
    public final ImageView ivZan;
    public final LinearLayout llArticle;
    public final LinearLayout llComment;
    public final LinearLayout llImg;
    public final LinearLayout llLike;
    public final LinearLayout llSchedule;
    public final LinearLayout llZan;
    /**
     * The root stays private; callers reach it through getRoot().
     */
    private final LinearLayout rootView;
    public final RelativeLayout rlVoice;
    public final RecyclerView rvImg;
    public final RecyclerView rvList;
    public final ImageButton toolbarLeft;
    public final TextView toolbarRight;
    public final TextView toolbarTitle;
    public final TextView tvArticle;
    public final TextView tvComment;
    public final TextView tvDelete;
    public final TextView tvLike;
    public final TextView tvSchedule;
    public final TextView tvText;
    public final TextView tvTime;
    public final TextView tvViewCount;
    public final TextView tvZan;
    // runtime
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.toolbar_right, 4);
        sViewsWithIds.put(R.id.tv_text, 5);
        sViewsWithIds.put(R.id.ll_img, 6);
        sViewsWithIds.put(R.id.rv_img, 7);
        sViewsWithIds.put(R.id.ll_article, 8);
        sViewsWithIds.put(R.id.iv_article, 9);
        sViewsWithIds.put(R.id.tv_article, 10);
        sViewsWithIds.put(R.id.ll_schedule, 11);
        sViewsWithIds.put(R.id.iv_schedule, 12);
        sViewsWithIds.put(R.id.tv_schedule, 13);
        sViewsWithIds.put(R.id.rl_voice, 14);
        sViewsWithIds.put(R.id.frv_voice, 15);
        sViewsWithIds.put(R.id.tv_time, 16);
        sViewsWithIds.put(R.id.tv_view_count, 17);
        sViewsWithIds.put(R.id.tv_delete, 18);
        sViewsWithIds.put(R.id.ll_zan, 19);
        sViewsWithIds.put(R.id.iv_zan, 20);
        sViewsWithIds.put(R.id.tv_zan, 21);
        sViewsWithIds.put(R.id.ll_comment, 22);
        sViewsWithIds.put(R.id.tv_comment, 23);
        sViewsWithIds.put(R.id.ll_like, 24);
        sViewsWithIds.put(R.id.tv_like, 25);
        sViewsWithIds.put(R.id.rv_list, 26);
    }

    public CloudDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 declares no observed objects, which is why onFieldChange can simply return
        // false.
        super(bindingComponent, root, 0);
        // 27 is the slot count: the root at 0 plus ids 1 to 26. It must exceed the highest slot
        // index, or the casts below go out of range.
        final Object[] bindings = mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds);
        this.cloudToolbar = (Toolbar) bindings[1];
        this.frvVoice = (FullRecyclerView) bindings[15];
        this.ivArticle = (ImageView) bindings[9];
        this.ivSchedule = (ImageView) bindings[12];
        this.ivZan = (ImageView) bindings[20];
        this.llArticle = (LinearLayout) bindings[8];
        this.llComment = (LinearLayout) bindings[22];
        this.llImg = (LinearLayout) bindings[6];
        this.llLike = (LinearLayout) bindings[24];
        this.llSchedule = (LinearLayout) bindings[11];
        this.llZan = (LinearLayout) bindings[19];
        this.rootView = (LinearLayout) bindings[0];
        // The root's tag is cleared once it has been mapped, before setRootTag records this
        // binding on the root view.
        this.rootView.setTag(null);
        this.rlVoice = (RelativeLayout) bindings[14];
        this.rvImg = (RecyclerView) bindings[7];
        this.rvList = (RecyclerView) bindings[26];
        this.toolbarLeft = (ImageButton) bindings[2];
        this.toolbarRight = (TextView) bindings[4];
        this.toolbarTitle = (TextView) bindings[3];
        this.tvArticle = (TextView) bindings[10];
        this.tvComment = (TextView) bindings[23];
        this.tvDelete = (TextView) bindings[18];
        this.tvLike = (TextView) bindings[25];
        this.tvSchedule = (TextView) bindings[13];
        this.tvText = (TextView) bindings[5];
        this.tvTime = (TextView) bindings[16];
        this.tvViewCount = (TextView) bindings[17];
        this.tvZan = (TextView) bindings[21];
        setRootTag(root);
        // Sets the dirty bit and schedules the first pass, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this class uses, and it stands for a full rebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after every
            // invalidateAll.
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
            // The flags are read and reset in one locked step, so a concurrent invalidateAll
            // schedules a new pass instead of being lost. With no variables, the copy is not used
            // further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed slots, no field can report a change, so false tells the base class
        // that no rebind is needed.
        return false;
    }

}
