/*
 * Binds one doctor-invitation message (a HomeMessage) to a row layout that also embeds a toolbar
 * binding. It turns the message's title, time, accepted status and subtype into texts, an icon and
 * view visibilities. setInvite stores the message, registers it for change callbacks and marks it
 * dirty. Later property changes arrive through onFieldChange, which sets one bit per property in
 * dirtyFlags. executeBindings snapshots and clears those bits under the object lock, recomputes
 * only the values whose bits are set, writes them to the views and then runs the included
 * toolbar's bindings.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.mcloud.kidney.R;

public class DoctorInviteItemBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES;
    /**
     * Maps view ids that have no binding expression to their slots 11 to 15 in the bindings array,
     * so mapBindings finds them by id rather than by tag.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final ImageView arrowImage;
    public final ImageView iconImage;
    public final RelativeLayout descLayout;
    public final TextView agreeText;
    public final TextView actionText;
    public final TextView rejectText;
    public final TextView dateText;
    public final ToolbarBinding toolBar;
    /**
     * Current message. Null is accepted: it makes every derived text null, and the status reads as
     * 0.
     */
    private HomeMessage invite;
    /**
     * Pending-change bits: 0x1 toolbar, 0x2 whole invite, 0x4/0x8/0x10/0x20/0x40 single invite
     * properties, 0x80 full invalidation. The initial -1 is replaced by 0x80 when the constructor
     * calls invalidateAll.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;
    private final TextView acceptTimeText;
    private final TextView inviteTimeText;
    private final TextView inviteTitleText;
    private final RelativeLayout statusLayout;
    private final LinearLayout stateLayout;
    private final ImageView statusImage;
    private final TextView statusText;

    static {
        // Sixteen slots: 0 to 9 are tagged views (0 is the root), 10 is the toolbar include, and
        // 11 to 15 are views found by id.
        INCLUDES = new IncludedLayouts(16);
        INCLUDES.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{10}, new int[]{R.layout.tool_bar_img_txt});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.rl_desc, 11);
        VIEWS_WITH_IDS.put(R.id.iv_icon, 12);
        VIEWS_WITH_IDS.put(R.id.iv_arrow, 13);
        VIEWS_WITH_IDS.put(R.id.tv_reject, 14);
        VIEWS_WITH_IDS.put(R.id.tv_agree, 15);
    }

    public DoctorInviteItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of locally observed fields: 0 for the toolbar and 1 for the invite,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 16, INCLUDES, VIEWS_WITH_IDS);
        this.arrowImage = (ImageView) bindings[13];
        this.iconImage = (ImageView) bindings[12];
        this.toolBar = (ToolbarBinding) bindings[10];
        // Makes this binding the toolbar's container, so rebind requests from the toolbar are
        // routed through it.
        setContainedBinding(this.toolBar);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the marker tag that mapBindings used to locate this view; every tagged view below
        // gets the same treatment.
        this.rootLayout.setTag(null);
        this.acceptTimeText = (TextView) bindings[1];
        this.acceptTimeText.setTag(null);
        this.inviteTimeText = (TextView) bindings[2];
        this.inviteTimeText.setTag(null);
        this.inviteTitleText = (TextView) bindings[3];
        this.inviteTitleText.setTag(null);
        this.statusLayout = (RelativeLayout) bindings[4];
        this.statusLayout.setTag(null);
        this.stateLayout = (LinearLayout) bindings[5];
        this.stateLayout.setTag(null);
        this.statusImage = (ImageView) bindings[6];
        this.statusImage.setTag(null);
        this.statusText = (TextView) bindings[7];
        this.statusText.setTag(null);
        // Views found through VIEWS_WITH_IDS carry no binding tag, so no setTag(null) follows
        // them.
        this.descLayout = (RelativeLayout) bindings[11];
        this.agreeText = (TextView) bindings[15];
        this.actionText = (TextView) bindings[8];
        this.actionText.setTag(null);
        this.rejectText = (TextView) bindings[14];
        this.dateText = (TextView) bindings[9];
        this.dateText.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, because it touches toolBar and schedules the
        // first full bind.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x80 rather than OR-ing into them, so the next pass recomputes every
     * value. The toolbar is invalidated separately because its flags are its own.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 128;
        }
        this.toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * updateRegistration first swaps the change listener from the previous message to the new one.
     * The field is then replaced, bit 0x2 marks every invite-derived view stale, and a rebind is
     * requested. Passing null only unregisters and leaves all derived values null.
     */
    public void setInvite(HomeMessage Invite) {
        updateRegistration(1, Invite);
        this.invite = Invite;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarBinding) object, fieldId);
            case 1:
                return onChangeInvite((HomeMessage) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeToolBar(ToolbarBinding ToolBar, int fieldId) {
        // Only fieldId 0, the whole-object change, sets bit 0x1. Other ids return false and cause
        // no rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    // Each observed property of the invite marks its own dirty bit.
    private boolean onChangeInvite(HomeMessage Invite, int fieldId) {
        // fieldId 0 is the catch-all and marks the invite as wholly changed, the same as
        // setInvite.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 36) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 102) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HomeMessage Invite = this.invite;
        int actionVisibility;
        boolean isReject;
        int stateVisibility;
        boolean isAccept;
        String inviteTitle;
        String acceptTime;
        Drawable statusDrawable;
        String inviteTime;
        // 0xfe is every bit except the toolbar's 0x1. When only the toolbar changed, every invite
        // value keeps its default and none of this layout's views is written.
        if ((dirtyFlags & 0xfeL) != 0) {
            inviteTitle = (dirtyFlags & 0x92L) != 0 && Invite != null ? Invite.getTitle() : null;
            if ((dirtyFlags & 0x8aL) != 0 && Invite != null) {
                // acceptTimeText and inviteTimeText both show getDiffTime(). They differ only in
                // which property bit refreshes them: 0x4 versus 0x8.
                inviteTime = Invite.getDiffTime();
            } else {
                inviteTime = null;
            }
            if ((dirtyFlags & 0x86L) != 0 && Invite != null) {
                acceptTime = Invite.getDiffTime();
            } else {
                acceptTime = null;
            }
            // 0xe2 covers both the status views (0xa2) and the text/date bit 0x40, so the status
            // is read for either.
            if ((dirtyFlags & 0xe2L) != 0) {
                // Status 1 shows the success state, 2 the rejected one, 0 hides the state row.
                int status = safeUnbox(Invite != null ? Invite.getAccepted() : null);
                // safeUnbox turns a null invite or a null accepted value into 0, so missing data
                // counts as no status.
                isAccept = status == 1;
                isReject = status == 2;
                if ((dirtyFlags & 0xa2L) != 0) {
                    if (isAccept) {
                        dirtyFlags = dirtyFlags | 0x200L | 0x800L | 0x20000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100L | 0x400L | 0x10000L;
                    }
                }
                if ((dirtyFlags & 0xe2L) != 0) {
                    if (isAccept) {
                        // 0x1000 marks not-accepted and 0x200000 marks rejected. The 0x201000 test
                        // below reads only these two bits to decide whether the subtype must be
                        // fetched.
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0xe2L) != 0) {
                    dirtyFlags = isReject ? dirtyFlags | 0x200000L : dirtyFlags | 0x100000L;
                }
                long statusFlags = dirtyFlags & 0xa2L;
                if (statusFlags != 0) {
                    ImageView imageView = this.statusImage;
                    // Any status other than 1, including 0, gets the failed icon.
                    int i = isAccept ? R.drawable.docinvite_success : R.drawable.docinvite_failed;
                    statusDrawable = getDrawableFromResource(imageView, i);
                    // 0 and 8 are View.VISIBLE and View.GONE: actionText is visible only when the
                    // invite is accepted.
                    actionVisibility = isAccept ? 0 : 8;
                } else {
                    actionVisibility = 0;
                    statusDrawable = null;
                }
                if (statusFlags != 0) {
                    boolean noStatus = status == 0;
                    if (statusFlags != 0) {
                        dirtyFlags = noStatus ? dirtyFlags | 0x80000L : dirtyFlags | 0x40000L;
                    }
                    // Status 0 hides the state row; 1, 2 or any other value shows it.
                    stateVisibility = noStatus ? 8 : 0;
                } else {
                    stateVisibility = 0;
                }
            } else {
                actionVisibility = 0;
                isReject = false;
                stateVisibility = 0;
                isAccept = false;
                statusDrawable = null;
            }
        } else {
            actionVisibility = 0;
            isReject = false;
            stateVisibility = 0;
            isAccept = false;
            inviteTitle = null;
            acceptTime = null;
            statusDrawable = null;
            inviteTime = null;
        }
        // Accepted or rejected invites hide statusLayout, while status 0 or any other value shows
        // it. For example, status 2 gives isFinished true and visibility 8.
        long statusFlags = dirtyFlags & 0xa2L;
        int statusLayoutVisibility;
        if (statusFlags != 0) {
            boolean isFinished = isAccept || isReject;
            if (statusFlags != 0) {
                dirtyFlags = isFinished ? dirtyFlags | 0x2000000L : dirtyFlags | 0x1000000L;
            }
            statusLayoutVisibility = isFinished ? 8 : 0;
        } else {
            statusLayoutVisibility = 0;
        }
        int rejectDateVisibility;
        String message;
        // The subtype is read only when the invite is not accepted or is rejected. safeUnbox maps
        // a null subtype to 0, so it counts as not 5.
        if ((dirtyFlags & 0x201000L) != 0) {
            boolean isDoubleAction = safeUnbox(Invite != null ? Invite.getSubtype() : null) == 5;
            if ((dirtyFlags & 0x1000L) != 0) {
                if (isDoubleAction) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                dirtyFlags = isDoubleAction ? dirtyFlags | 0x800000L : dirtyFlags | 0x400000L;
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                Resources resources = this.statusText.getResources();
                // Subtype 5 selects the alternative rejection text.
                int i = isDoubleAction ? R.string.reject_doctor_invitation_1 : R.string.reject_doctor_invitation;
                message = resources.getString(i);
            } else {
                message = null;
            }
            // The date is hidden for rejections of subtype 5 and shown for other rejections.
            rejectDateVisibility = (dirtyFlags & 0x200000L) != 0 && isDoubleAction ? 8 : 0;
        } else {
            rejectDateVisibility = 0;
            message = null;
        }
        long stateFlags = dirtyFlags & 0xe2L;
        int dateVisibility;
        if (stateFlags != 0) {
            // The accept text overrides the rejection text chosen above. For status 0 the
            // rejection text stays and is still written to statusText.
            if (isAccept) {
                message = this.statusText.getResources().getString(R.string.accept_doctor_invitation);
            }
            // Only rejections can show the date; accepted and pending invites get 8. For example,
            // status 2 with subtype 3 gives rejectDateVisibility 0, so the date shows beside the
            // reject_doctor_invitation text.
            dateVisibility = isReject ? rejectDateVisibility : 8;
        } else {
            dateVisibility = 0;
            message = null;
        }
        // Each write is gated by the mask that computed its value, so views whose property did not
        // change are left untouched.
        if ((dirtyFlags & 0x86L) != 0) {
            TextViewBindingAdapter.setText(this.acceptTimeText, acceptTime);
        }
        if ((dirtyFlags & 0x8aL) != 0) {
            TextViewBindingAdapter.setText(this.inviteTimeText, inviteTime);
        }
        if ((dirtyFlags & 0x92L) != 0) {
            TextViewBindingAdapter.setText(this.inviteTitleText, inviteTitle);
        }
        // The four status views share the 0xa2 mask, so they are always rewritten together.
        if ((dirtyFlags & 0xa2L) != 0) {
            this.statusLayout.setVisibility(statusLayoutVisibility);
            this.stateLayout.setVisibility(stateVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.statusImage, statusDrawable);
            this.actionText.setVisibility(actionVisibility);
        }
        // statusText and dateText also refresh on bit 0x40, which the visibility writes above do
        // not watch.
        if (stateFlags != 0) {
            TextViewBindingAdapter.setText(this.statusText, message);
            this.dateText.setVisibility(dateVisibility);
        }
        // The toolbar is bound after this layout's own views on every pass, even when no own bit
        // was set.
        executeBindingsOn(this.toolBar);
    }
}
