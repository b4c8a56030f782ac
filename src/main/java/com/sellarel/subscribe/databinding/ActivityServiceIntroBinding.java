/*
 * Binds a service team screen to one observable ServiceInfo. The follow button's text and
 * background and two count labels come from the team, while the other views are only looked up by
 * id for the activity to drive. setTeam registers the team and marks bit 0x1, and property changes
 * arrive through onFieldChange and onChangeTeam as further bits. executeBindings snapshots the
 * flags once under the lock, computes only the values whose masks hit and writes them to the
 * views.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class ActivityServiceIntroBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 3 belong to the three expression-bound views and slot 0 to the root, so
        // id-only views start at 4 and mapBindings gets 28 slots. The ids come from two R classes,
        // so each must define its own.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroller, 4);
        sViewsWithIds.put(R.id.ll_info_all, 5);
        sViewsWithIds.put(R.id.rl_header, 6);
        sViewsWithIds.put(R.id.rl_team_icon, 7);
        sViewsWithIds.put(R.id.iv_team_icon, 8);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_hot, 9);
        sViewsWithIds.put(R.id.tv_team_name, 10);
        sViewsWithIds.put(R.id.tv_team_hospital, 11);
        sViewsWithIds.put(R.id.tv_team_good_at_hint, 12);
        sViewsWithIds.put(R.id.tv_team_good_at_content, 13);
        sViewsWithIds.put(R.id.tv_team_breif_hint, 14);
        sViewsWithIds.put(R.id.tv_brief, 15);
        sViewsWithIds.put(R.id.tv_team_project_hint, 16);
        sViewsWithIds.put(R.id.rv_service_items, 17);
        sViewsWithIds.put(R.id.tv_team_free, 18);
        sViewsWithIds.put(R.id.rlv_free_content, 19);
        sViewsWithIds.put(R.id.tv_team_data, 20);
        sViewsWithIds.put(R.id.tv_team_data_content, 21);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.ll_price, 22);
        sViewsWithIds.put(R.id.tv_team_price, 23);
        sViewsWithIds.put(R.id.toolbar_layout, 24);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_back, 25);
        sViewsWithIds.put(R.id.toolbar_title, 26);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_share, 27);
    }

    // views
    public final TextView btnFocuse;
    public final ImageView ivBack;
    public final ImageView ivHot;
    public final ImageView ivShare;
    public final ImageView ivTeamIcon;
    public final LinearLayout llInfoAll;
    public final LinearLayout llPrice;
    public final RelativeLayout rlHeader;
    public final RelativeLayout rlTeamIcon;
    public final FullRecyclerView rlvFreeContent;
    public final RecyclerView rvServiceItems;
    public final NestedScrollView scroller;
    public final RelativeLayout toolbarLayout;
    public final TextView toolbarTitle;
    public final TextView tvBrief;
    public final TextView tvBriefHint;
    public final TextView tvConsultCount;
    public final TextView tvFollowCount;
    public final TextView tvGoodAtContent;
    public final TextView tvGoodAtHint;
    public final TextView tvProjectHint;
    public final TextView tvTeamData;
    public final TextView tvTeamDataContent;
    public final TextView tvTeamFree;
    public final TextView tvTeamHospital;
    public final TextView tvTeamName;
    public final TextView tvTeamPrice;
    // variables
    private ServiceInfo team;
    /**
     * Bits 0x1 to 0x10 are inputs: team replaced or wholly changed, three single-property changes,
     * and invalidateAll. Higher bits are set inside executeBindings to record which branch a
     * conditional took.
     */
    private long dirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public ActivityServiceIntroBinding(DataBindingComponent bindingComponent, View root) {
        // 1 reserves local field id 0 for observing the team.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.btnFocuse = (TextView) bindings[1];
        // The three expression-bound views and the root carry lookup tags from the compiler;
        // clearing them leaves their tags free.
        this.btnFocuse.setTag(null);
        this.ivBack = (ImageView) bindings[25];
        this.ivHot = (ImageView) bindings[9];
        this.ivShare = (ImageView) bindings[27];
        this.ivTeamIcon = (ImageView) bindings[8];
        this.llInfoAll = (LinearLayout) bindings[5];
        this.llPrice = (LinearLayout) bindings[22];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rlHeader = (RelativeLayout) bindings[6];
        this.rlTeamIcon = (RelativeLayout) bindings[7];
        this.rlvFreeContent = (FullRecyclerView) bindings[19];
        this.rvServiceItems = (RecyclerView) bindings[17];
        this.scroller = (NestedScrollView) bindings[4];
        this.toolbarLayout = (RelativeLayout) bindings[24];
        this.toolbarTitle = (TextView) bindings[26];
        this.tvBrief = (TextView) bindings[15];
        this.tvBriefHint = (TextView) bindings[14];
        this.tvConsultCount = (TextView) bindings[2];
        this.tvConsultCount.setTag(null);
        this.tvFollowCount = (TextView) bindings[3];
        this.tvFollowCount.setTag(null);
        this.tvGoodAtContent = (TextView) bindings[13];
        this.tvGoodAtHint = (TextView) bindings[12];
        this.tvProjectHint = (TextView) bindings[16];
        this.tvTeamData = (TextView) bindings[20];
        this.tvTeamDataContent = (TextView) bindings[21];
        this.tvTeamFree = (TextView) bindings[18];
        this.tvTeamHospital = (TextView) bindings[11];
        this.tvTeamName = (TextView) bindings[10];
        this.tvTeamPrice = (TextView) bindings[23];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is in every mask of executeBindings, so a full invalidation recomputes the
            // button and both counts.
            dirtyFlags = 0x10L;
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

    public void setTeam(ServiceInfo Team) {
        // Moves the observer from the previous team to this one under local id 0, so the new
        // team's property changes reach onFieldChange.
        updateRegistration(0, Team);
        this.team = Team;
        synchronized (this) {
            // Bit 0x1 alone hits every mask below, so a new team refreshes the button and both
            // counts.
            dirtyFlags |= 0x1L;
        }
        // Tells callbacks registered on this binding that property 93 changed.
        notifyPropertyChanged(93);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0, the team, is registered, so any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeTeam((ServiceInfo) object, fieldId);
        }
        return false;
    }

    // field ids are the generated BR property ids
    private boolean onChangeTeam(ServiceInfo Team, int fieldId) {
        // Field id 0 means every property changed and maps to 0x1. Ids 103, 24 and 46 map to 0x2,
        // 0x4 and 0x8, which masks 0x13, 0x15 and 0x19 tie to the subscribed, commentNum and
        // flowerNum reads. Returning true makes the library schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 103) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 24) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 46) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Changes to any other field id are ignored and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock; a change during the pass sets fresh bits and
            // schedules another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean follow = false;
        boolean teamIsApplying = false;
        String teamCommentNumJavaLangObjectNullTeamCommentNum = null;
        String stringViewBtnFollowAndroidStringCancel_follow = null;
        String teamFlowerNumJavaLangObjectNullTeamFlowerNum = null;
        Drawable drawableBtnFollowAndroidDrawableFollow_int_undo_normalBtnFollow = null;
        Drawable drawableBtnFollowAndroidDrawableTeam_ic_followBtnFollow = null;
        // Read once so the whole pass works on one team reference even if setTeam runs meanwhile.
        com.sellarel.subscribe.model.ServiceInfo team = this.team;

        // 0x1f is the union of the five input bits.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: a change with field id 46 sets 0x8, which only 0x19 contains, so only the
            // flower count is recomputed and written to tvFollowCount.
            if ((dirtyFlags & 0x19L) != 0) {

                    // read String.valueOf(team.flowerNum)
                    teamFlowerNumJavaLangObjectNullTeamFlowerNum = String.valueOf((team != null) ? team.getFlowerNum() : 0);
            }
            // A null team gives "0" for both counts and false for subscribed and applying.
            if ((dirtyFlags & 0x15L) != 0) {

                    // read String.valueOf(team.commentNum)
                    teamCommentNumJavaLangObjectNullTeamCommentNum = String.valueOf((team != null) ? team.getCommentNum() : 0);
            }
            // Subscribed picks a pair of branch bits: true sets 0x40 and 0x400, false sets 0x20
            // and 0x200.
            if ((dirtyFlags & 0x13L) != 0) {


                    // read team.subscribed
                    follow = (team != null) ? team.isSubscribed() : false;
                if((dirtyFlags & 0x13L) != 0) {
                    if(follow) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                }
            }
        }

        // 0x220 is set only by the not-followed branch above, so applying is read only when the
        // team is not subscribed.
        if ((dirtyFlags & 0x220L) != 0) {

                // read team.applying
                teamIsApplying = (team != null) ? team.isApplying() : false;
            if((dirtyFlags & 0x20L) != 0) {
                if(teamIsApplying) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x200L) != 0) {
                if(teamIsApplying) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

            // Not followed: the text is msg_call_ing while applying, else blank; the background is
            // follow_intro_undo_normal while applying, else team_ic_follow.
            if ((dirtyFlags & 0x20L) != 0) {
                if(teamIsApplying) {
                    stringViewBtnFollowAndroidStringCancel_follow = btnFocuse.getResources().getString(com.sellarel.mcloud.rafy.R.string.msg_call_ing);
                }
                else {
                    stringViewBtnFollowAndroidStringCancel_follow = btnFocuse.getResources().getString(R.string.blank);
                }
            }
            if ((dirtyFlags & 0x200L) != 0) {
                if(teamIsApplying) {
                    drawableBtnFollowAndroidDrawableTeam_ic_followBtnFollow = getDrawableFromResource(btnFocuse, R.drawable.follow_intro_undo_normal);
                }
                else {
                    drawableBtnFollowAndroidDrawableTeam_ic_followBtnFollow = getDrawableFromResource(btnFocuse, R.drawable.team_ic_follow);
                }
            }
        }

        if ((dirtyFlags & 0x13L) != 0) {

                // When followed, the cancel_follow text and follow_intro_undo_normal background
                // override the applying-based picks. Example: subscribed false with applying true
                // gives msg_call_ing on follow_intro_undo_normal, while subscribed true gives
                // cancel_follow whatever applying is.
                stringViewBtnFollowAndroidStringCancel_follow = (follow) ? btnFocuse.getResources().getString(R.string.cancel_follow) : stringViewBtnFollowAndroidStringCancel_follow;
                drawableBtnFollowAndroidDrawableFollow_int_undo_normalBtnFollow = (follow) ? getDrawableFromResource(btnFocuse, R.drawable.follow_intro_undo_normal) : drawableBtnFollowAndroidDrawableTeam_ic_followBtnFollow;
        }

        if ((dirtyFlags & 0x13L) != 0) {

            // Written only when a subscribed-related bit is set, so a count change leaves the
            // button untouched.
            TextViewBindingAdapter.setText(this.btnFocuse, stringViewBtnFollowAndroidStringCancel_follow);
            ViewBindingAdapter.setBackground(this.btnFocuse, drawableBtnFollowAndroidDrawableFollow_int_undo_normalBtnFollow);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // flowerNum goes to tvFollowCount and commentNum to tvConsultCount, each as its
            // decimal string.
            TextViewBindingAdapter.setText(this.tvFollowCount, teamFlowerNumJavaLangObjectNullTeamFlowerNum);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.tvConsultCount, teamCommentNumJavaLangObjectNullTeamCommentNum);
        }
    }
}
