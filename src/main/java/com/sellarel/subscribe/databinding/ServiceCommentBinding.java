/*
 * Binds a Message2 model and a subtitle string to a comment screen that has a send menu bar, a
 * bottom layout and a comment label. setServiceModel(), setSubtitle() and the model's field
 * notifications OR bits into dirtyFlags. executeBindings() snapshots those bits and uses the
 * model's state and commented flag to decide three things: whether sending is enabled, whether the
 * bottom layout shows, and which comment text and icon appear. Bits 0x1 to 0x40 record what
 * changed. Higher bits such as 0x80, 0x2000 and 0x80000 are set only on the pass's local copy, to
 * steer later steps of that same pass.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.widget.SendMenuBar2;
import com.sellarel.subscribe.widget.adapters.BindingAdapters;
import com.sellarel.widget.ResizeLinearLayout;

public class ServiceCommentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView actionbarLeft;
    public final ImageView actionbarRight;
    public final LinearLayout bottomLayout;
    public final TextView commentText;
    public final Toolbar cloudToolbar;
    public final View divider;
    public final FrameLayout flSend;
    public final TextView flowerText;
    public final FrameLayout fragmentMessageDetail;
    public final LinearLayout llSamdComment;
    public final LinearLayout llSamdFlower;
    public final SendMenuBar2 sendMenuBar;
    private final ResizeLinearLayout rootLayout;
    public final RelativeLayout rlNormalMsg;

    private Message2 serviceModel;
    private String subtitle;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work before the
     * constructor's invalidateAll() narrows it to 0x40.
     */
    private long dirtyFlags = -1;

    static {
        // Id-only views take slots 5 to 13; slots 0 to 4 hold the root and the views that carry
        // expressions.
        sViewsWithIds.put(R.id.cloud_toolbar, 5);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 6);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 7);
        sViewsWithIds.put(R.id.rl_normal_msg, 8);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.fragment_message_detail, 9);
        sViewsWithIds.put(R.id.view2, 10);
        sViewsWithIds.put(R.id.fl_send, 11);
        sViewsWithIds.put(R.id.ll_samd_flower, 12);
        sViewsWithIds.put(R.id.ll_samd_comment, 13);
    }

    public ServiceCommentBinding(DataBindingComponent bindingComponent, View root) {
        // One observable local field: the Message2 model at local id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.actionbarLeft = (ImageView) bindings[6];
        this.actionbarRight = (ImageView) bindings[7];
        this.cloudToolbar = (Toolbar) bindings[5];
        this.flSend = (FrameLayout) bindings[11];
        this.fragmentMessageDetail = (FrameLayout) bindings[9];
        this.llSamdComment = (LinearLayout) bindings[13];
        this.llSamdFlower = (LinearLayout) bindings[12];
        this.rootLayout = (ResizeLinearLayout) bindings[0];
        // The locating tag on each expression view is cleared once the view is found.
        this.rootLayout.setTag(null);
        this.rlNormalMsg = (RelativeLayout) bindings[8];
        this.sendMenuBar = (SendMenuBar2) bindings[2];
        this.sendMenuBar.setTag(null);
        this.bottomLayout = (LinearLayout) bindings[3];
        this.bottomLayout.setTag(null);
        this.flowerText = (TextView) bindings[1];
        this.flowerText.setTag(null);
        this.commentText = (TextView) bindings[4];
        this.commentText.setTag(null);
        this.divider = (View) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags with the full-rebind bit 0x40, which every mask
            // in executeBindings() includes.
            dirtyFlags = 0x40L;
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

    /**
     * A plain String cannot notify, so nothing is registered. Bit 0x2 appears only in the
     * flowerText mask 0x42.
     */
    public void setSubtitle(String Subtitle) {
        this.subtitle = Subtitle;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Reports property id 108 to listeners on this binding itself.
        notifyPropertyChanged(108);
        super.requestRebind();
    }

    /**
     * Swaps the change listener to the new model at local id 0. Bit 0x1 is in every mask, so the
     * label, send state and bottom layout are all recomputed.
     */
    public void setServiceModel(Message2 ServiceModel) {
        updateRegistration(0, ServiceModel);
        this.serviceModel = ServiceModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // Only local id 0 is registered; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onServiceChanged((Message2) obj, fieldId);
        }
        return false;
    }

    /**
     * Id 0 marks 0x1. Id 74 marks 0x8, which feeds both the send-enabled mask 0x49 and the
     * bottom-layout mask 0x59. Id 22 marks 0x10, which is only in 0x59. Id 25 marks 0x20, which is
     * only in the label mask 0x61. Other ids return false.
     */
    private boolean onServiceChanged(Message2 ServiceModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 74) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 22) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears under the lock, so bits set during the pass survive for the next
        // one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final String subtitleValue = subtitle;
        final Message2 model = serviceModel;
        String evaluateString = null;
        // Starting true means states 3, 6 and 7 keep the layout hidden without reassigning this
        // flag; bottomLayoutVisibility 0 is View.VISIBLE.
        boolean hideBottomLayout = true;
        int bottomLayoutVisibility = 0;
        Drawable evaluateDrawable;
        int serviceModelStatus;
        boolean isRateType3;
        boolean isRateType6;
        // 0x79 is the union of the 0x61, 0x59 and 0x49 masks used below.
        if (((dirtyFlags & 0x79L) != 0)) {
            if (((dirtyFlags & 0x61L) != 0)) {
                boolean serviceModelCommented;
                // For the label, a null model counts as not commented, which selects the
                // to_comment text and the default icon.
                if (model != null) {
                    serviceModelCommented = model.isCommented();
                } else {
                    serviceModelCommented = false;
                }
                if (serviceModelCommented) {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x20000L;
                }

                // Text and icon are resolved through commentText's resources; the commented pair
                // comes from a different R class than the default pair.
                evaluateString = serviceModelCommented ? commentText.getResources().getString(com.sellarel.mcloud.rafy.R.string.commented) : commentText.getResources().getString(R.string.to_comment);
                evaluateDrawable = serviceModelCommented ? getDrawableFromResource(commentText, com.sellarel.mcloud.rafy.R.drawable.service_ic_evaluate_done) : getDrawableFromResource(commentText, R.drawable.service_ic_evaluate_def);
            } else {
                evaluateDrawable = null;
            }
            // The state is read when the model, field 74, field 22 or a full rebind is dirty; a
            // null model reads as state 0.
            if (((dirtyFlags & 0x59L) != 0)) {
                if (model != null) {
                    serviceModelStatus = model.getState();
                } else {
                    serviceModelStatus = 0;
                }
                isRateType3 = serviceModelStatus == 3;
                // Bit 0x2000 (state is not 3) is the guard that lets the status-7 check further
                // down run.
                if (isRateType3) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
                // The status-6 test here runs only under the narrower 0x49 mask. When only field
                // 22 changed, isRateType6 is left false and is re-evaluated further down.
                if (((dirtyFlags & 0x49L) != 0)) {
                    isRateType6 = serviceModelStatus == 6;
                    if (isRateType6) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                } else {
                    isRateType6 = false;
                }
            } else {
                serviceModelStatus = 0;
                isRateType3 = false;
                isRateType6 = false;
            }
        } else {
            evaluateDrawable = null;
            serviceModelStatus = 0;
            isRateType3 = false;
            isRateType6 = false;
        }
        // The bottom layout is hidden for status 3, 6 or 7, or when the message cannot be commented
        boolean isRateType3Or7 = ((dirtyFlags & 0x2000L) != 0) && serviceModelStatus == 7;
        // State 3 is folded in, so this flag is true for 3 or 7; bit 0x80000 marks the case where
        // it is neither.
        if (((dirtyFlags & 0x59L) != 0)) {
            if (isRateType3) {
                isRateType3Or7 = true;
            }
            if (isRateType3Or7) {
                dirtyFlags |= 0x100000L;
            } else {
                dirtyFlags |= 0x80000L;
            }
        } else {
            isRateType3Or7 = false;
        }
        // Status 6 is recomputed only when the state is neither 3 nor 7, which covers a pass where
        // the 0x49 branch above was skipped; for 3 or 7 the result no longer matters.
        if (((dirtyFlags & 0x80000L) != 0)) {
            isRateType6 = serviceModelStatus == 6;
            if (((dirtyFlags & 0x49L) != 0)) {
                if (isRateType6) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        }
        boolean isRateType3Or6Or7;
        // Bit 0x80 (state is none of 3, 6 or 7) is what lets the commented check below run.
        if (((dirtyFlags & 0x59L) != 0)) {
            isRateType3Or6Or7 = isRateType3Or7 || isRateType6;
            if (isRateType3Or6Or7) {
                dirtyFlags |= 0x100L;
            } else {
                dirtyFlags |= 0x80L;
            }
        } else {
            isRateType3Or6Or7 = false;
        }
        // Only states other than 3, 6 and 7 consult the commented flag, and here a null model
        // counts as commented, so the layout hides. Example: state 0 with an uncommented model
        // gives false, and the layout stays visible.
        boolean notCommentable = ((dirtyFlags & 0x80L) != 0) && (model != null ? model.isCommented() : true);
        // Sending is disabled only for states 3 and 6; state 7 hides the bottom layout yet leaves
        // sending enabled. Outside the 0x49 mask the value is false but never applied.
        boolean sendEnabled = ((dirtyFlags & 0x49L) != 0) ? !(isRateType6 || isRateType3) : false;
        if (((dirtyFlags & 0x59L) != 0)) {
            // For states 3, 6 or 7, hideBottomLayout keeps its initial true.
            if (!isRateType3Or6Or7) {
                hideBottomLayout = notCommentable;
            }
            if (hideBottomLayout) {
                dirtyFlags |= 0x1000L;
            } else {
                dirtyFlags |= 0x800L;
            }
            if (hideBottomLayout) {
                bottomLayoutVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // BindingAdapters.setSendEnabled receives the menu bar and the flag and applies it
            // there.
            BindingAdapters.setSendEnabled(this.sendMenuBar, sendEnabled);
        }
        if ((dirtyFlags & 0x59L) != 0) {
            // Writes VISIBLE (0) or GONE. With a null model the result is GONE.
            this.bottomLayout.setVisibility(bottomLayoutVisibility);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // flowerText shows the subtitle and is refreshed by setSubtitle (0x2) or a full
            // rebind.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.flowerText, subtitleValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The same icon goes to both the left and the start drawable adapters, followed by the
            // matching label text.
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.commentText, evaluateDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.commentText, evaluateDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.commentText, evaluateString);
        }
    }
}
