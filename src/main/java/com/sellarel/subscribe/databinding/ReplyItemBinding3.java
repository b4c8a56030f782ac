/*
 * Binds one Message2 to a reply list row. The constructor locates sixteen views, setItem stores
 * the item and listens for its property changes, and executeBindings copies the item's values onto
 * the views. These methods share one long bitmask, mDirtyFlags: setItem and onChangeItem each set
 * one bit per changed property, invalidateAll sets bit 4096, and executeBindings takes a snapshot,
 * clears it, then refreshes only the views whose mask overlaps a set bit. Every view-update mask
 * contains both bit 1 and bit 4096, so a new item or a full invalidate rewrites every bound view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mchat.R;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.viewholder.ServiceDetailHolder;
import com.sellarel.subscribe.viewholder.ServiceTagViewHolder;

public class ReplyItemBinding3 extends ViewDataBinding {
    /**
     * This layout has no included layouts, so mapBindings receives null here.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views that are looked up by id but get no values; the values 11 to 15 are their slots in the
     * bindings array that the constructor reads.
     */
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout container;
    public final ImageView ivAvatar;
    private final ImageView ivDot;
    private final ImageView ivIcon;
    private Message2 item;
    /**
     * Starts as -1, but the constructor's invalidateAll replaces that with 4096 before any binding
     * runs. Bits 1 to 2048 each mark one property of item, and bit 4096 marks everything. Every
     * access holds the lock on this.
     */
    private long mDirtyFlags = -1;
    private final FrameLayout rootView;
    public final TextView tvAction;
    public final TextView tvContent;
    public final TextView tvNumber;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTag;
    public final TextView tvTime;
    public final View vDivider;
    private final LinearLayout llExtra;
    public final LinearLayout llContent;
    public final RelativeLayout llReply;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

    public ReplyItemBinding3(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observed local fields; item is local field 0, which matches
        // updateRegistration(0, ...) and case 0 in onFieldChange.
        super(bindingComponent, root, 1);
        // Fills a 16-slot array. Slots 0 to 10 hold the views that receive values below, and slots
        // 11 to 15 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[11];
        this.ivAvatar = (ImageView) bindings[12];
        this.tvNumber = (TextView) bindings[6];
        // Each bound view's tag is cleared once the view is found, so the tag the layout used to
        // locate it does not stay on the view.
        this.tvNumber.setTag(null);
        this.llContent = (LinearLayout) bindings[14];
        this.llReply = (RelativeLayout) bindings[13];
        this.rootView = (FrameLayout) bindings[0];
        this.rootView.setTag(null);
        this.ivDot = (ImageView) bindings[1];
        this.ivDot.setTag(null);
        this.llExtra = (LinearLayout) bindings[8];
        this.llExtra.setTag(null);
        this.ivIcon = (ImageView) bindings[9];
        this.ivIcon.setTag(null);
        this.tvContent = (TextView) bindings[7];
        this.tvContent.setTag(null);
        this.tvTime = (TextView) bindings[3];
        this.tvTime.setTag(null);
        this.tvTag = (TextView) bindings[10];
        this.tvTag.setTag(null);
        this.tvStatus = (TextView) bindings[5];
        this.tvStatus.setTag(null);
        this.tvAction = (TextView) bindings[4];
        this.tvAction.setTag(null);
        this.tvSubtitle = (TextView) bindings[2];
        this.tvSubtitle.setTag(null);
        this.vDivider = (View) bindings[15];
        // Links this binding to the root view so that it can be retrieved from that view later.
        setRootTag(root);
        // Must come after every view field is assigned, because the rebind it schedules reads all
        // of them.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns the value instead of OR-ing it in; bit 4096 is in every mask in
            // executeBindings, so dropping pending single-property bits loses nothing.
            this.mDirtyFlags = 4096;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any change or invalidate until the next executeBindings zeroes the flags.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setItem(Message2 item) {
        // Moves the property-change listener to the new item at local field 0, so that its later
        // changes reach onFieldChange.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // Bit 1 is in every mask in executeBindings, so a new item refreshes all views.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the item, is observed; any other id returns false and triggers no
        // rebind.
        switch (localFieldId) {
            case 0:
                return onChangeItem((Message2) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Gives each property id reported by the item its own dirty bit, from 82→2 up to 57→2048;
     * returning true asks for a rebind. For example, fieldId 29 sets bit 8, and only the tvTime
     * mask 4105 contains it, so only the time text is rewritten.
     */
    private boolean onChangeItem(Message2 Item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 82) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 111) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 116) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        } else if (fieldId == 113) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId == 100) {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        } else if (fieldId == 99) {
            synchronized (this) {
                this.mDirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == 101) {
            synchronized (this) {
                this.mDirtyFlags |= 256;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                this.mDirtyFlags |= 512;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                this.mDirtyFlags |= 1024;
            }
            return true;
        } else if (fieldId != 57) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2048;
            }
            return true;
        }
    }

    /**
     * Reads item values only for the dirty groups, then writes each view whose mask is hit. With a
     * null item every getter is skipped, which leaves null strings, zero ints and an unread state.
     */
    @Override
    protected void executeBindings() {
        long localFieldId;
        String itemTagText;
        String itemIconUrl;
        boolean isToDo;
        Spanned itemContentText;
        int itemStatusTextColor;
        String itemCreateTime;
        int itemStatusText;
        String itemReply;
        String itemSubtitle;
        int itemStatusBackground;
        long j;
        int dotVisibility;
        int extraVisibility;
        int contentVisibility;
        Drawable drawableRed;
        synchronized (this) {
            // Takes a snapshot and clears the flags under the lock, so a change that arrives
            // during binding sets fresh bits and gets its own pass.
            localFieldId = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Message2 mItem = this.item;
        // 8191 covers bits 1 to 4096; with nothing dirty every value stays at its default and no
        // view below is touched.
        if ((8191 & localFieldId) != 0) {
            dotVisibility = View.GONE;
            // 5121 is 1|1024|4096: a new item, a change to id 108, or a full invalidate.
            if ((5121 & localFieldId) != 0) {
                if (mItem != null) {
                    itemTagText = mItem.getTypeName();
                } else {
                    itemTagText = null;
                }
                // TextUtils.isEmpty counts null as empty, so a null item or a null type name hides
                // the extra row and shows tvContent.
                boolean isShowOpt = TextUtils.isEmpty(itemTagText);
                if ((5121 & localFieldId) != 0) {
                    if (isShowOpt) {
                        // These extra bits are added to the local snapshot only; mDirtyFlags is
                        // not changed.
                        localFieldId |= 16384;
                        j = 1048576;
                    } else {
                        localFieldId |= 8192;
                        j = 524288;
                    }
                    localFieldId |= j;
                }
                // without a tag the extra row is hidden and the content shown
                extraVisibility = isShowOpt ? View.GONE : View.VISIBLE;
                contentVisibility = isShowOpt ? View.VISIBLE : View.GONE;
            } else {
                itemTagText = null;
                // These values are not applied, because the step that applies them uses the same
                // mask, 5121.
                extraVisibility = 0;
                contentVisibility = 0;
            }
            if ((4105 & localFieldId) != 0 && mItem != null) {
                itemCreateTime = mItem.getCreateTime();
            } else {
                itemCreateTime = null;
            }
            // 4099 is 1|2|4096, so a change to id 82 refreshes the dot.
            if ((4099 & localFieldId) != 0) {
                boolean isRead;
                if (mItem != null) {
                    isRead = mItem.isRead();
                } else {
                    isRead = false;
                }
                if ((4099 & localFieldId) != 0) {
                    if (isRead) {
                        localFieldId |= 262144;
                        j = 4194304;
                    } else {
                        localFieldId |= 131072;
                        j = 2097152;
                    }
                    localFieldId |= j;
                }
                // A read item gets the translucent drawable and stays GONE. An unread item,
                // including a null one, gets red_dot and visibility 0, which is VISIBLE.
                if (isRead) {
                    drawableRed = getDrawableFromResource(this.ivDot, com.sellarel.subscribe.R.drawable.translucent);
                } else {
                    drawableRed = getDrawableFromResource(this.ivDot, com.sellarel.subscribe.R.drawable.red_dot);
                }
                if (!isRead) {
                    dotVisibility = 0;
                }
            } else {
                drawableRed = null;
                dotVisibility = 0;
            }
            if ((4101 & localFieldId) != 0 && mItem != null) {
                itemSubtitle = mItem.getHeadTitle();
            } else {
                itemSubtitle = null;
            }
            if ((4225 & localFieldId) != 0 && mItem != null) {
                itemStatusBackground = mItem.getStateIcon();
            } else {
                itemStatusBackground = 0;
            }
            if ((4353 & localFieldId) != 0 && mItem != null) {
                itemStatusTextColor = mItem.getStateColor();
            } else {
                itemStatusTextColor = 0;
            }
            // 4145 is 1|16|32|4096, so changes to id 116 or id 113 re-read the reply time.
            if ((4145 & localFieldId) != 0) {
                if (mItem != null) {
                    itemReply = mItem.getReplyTime();
                } else {
                    itemReply = null;
                }
                // A null reply time means to-do; otherwise bit 32768 is set, and the code below
                // checks that bit to fetch the reply time for the action text.
                isToDo = itemReply == null;
                if ((4145 & localFieldId) != 0) {
                    if (isToDo) {
                        localFieldId |= 65536;
                    } else {
                        localFieldId |= 32768;
                    }
                }
            } else {
                itemReply = null;
                isToDo = false;
            }
            if ((6145 & localFieldId) != 0 && mItem != null) {
                itemIconUrl = mItem.getResolvedIcon();
            } else {
                itemIconUrl = null;
            }
            if ((4609 & localFieldId) != 0 && mItem != null) {
                itemContentText = mItem.getContentSpanned();
            } else {
                itemContentText = null;
            }
            if ((4161 & localFieldId) != 0 && mItem != null) {
                itemStatusText = mItem.getStateText();
            } else {
                itemStatusText = 0;
            }
        } else {
            drawableRed = null;
            itemTagText = null;
            itemIconUrl = null;
            itemContentText = null;
            itemCreateTime = null;
            itemReply = null;
            itemSubtitle = null;
            itemStatusText = 0;
            itemStatusBackground = 0;
            itemStatusTextColor = 0;
            dotVisibility = 0;
            extraVisibility = 0;
            contentVisibility = 0;
            isToDo = false;
        }
        String itemLastRepliedTime;
        if ((32768 & localFieldId) != 0 && mItem != null) {
            itemLastRepliedTime = mItem.getReplyTime();
        } else {
            itemLastRepliedTime = null;
        }
        String itemActionText = null;
        if ((4145 & localFieldId) != 0) {
            itemActionText = isToDo ? this.tvAction.getResources().getString(com.sellarel.subscribe.R.string.todo) : itemLastRepliedTime;
        }
        if ((4161 & localFieldId) != 0) {
            // The state text is a string resource id passed to TextView.setText(int); 0 clears the
            // text instead, because no resource has id 0.
            if (itemStatusText != 0) {
                this.tvNumber.setText(itemStatusText);
            } else {
                TextViewBindingAdapter.setText(this.tvNumber, null);
            }
        }
        if ((4225 & localFieldId) != 0) {
            // The state icon value is handed to ServiceTagViewHolder.setTagBackground together
            // with tvNumber.
            ServiceTagViewHolder.setTagBackground(this.tvNumber, itemStatusBackground);
        }
        if ((4353 & localFieldId) != 0) {
            this.tvNumber.setTextColor(itemStatusTextColor);
        }
        if ((4099 & localFieldId) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivDot, drawableRed);
            this.ivDot.setVisibility(dotVisibility);
        }
        if ((5121 & localFieldId) != 0) {
            // The extra row visibility, the content visibility and the tag text always change
            // together under one mask.
            this.llExtra.setVisibility(extraVisibility);
            this.tvContent.setVisibility(contentVisibility);
            TextViewBindingAdapter.setText(this.tvTag, itemTagText);
        }
        if ((6145 & localFieldId) != 0) {
            ServiceDetailHolder.loadImage(this.ivIcon, itemIconUrl);
        }
        if ((4609 & localFieldId) != 0) {
            TextViewBindingAdapter.setText(this.tvContent, itemContentText);
        }
        if ((4105 & localFieldId) != 0) {
            TextViewBindingAdapter.setText(this.tvTime, itemCreateTime);
        }
        if ((4113 & localFieldId) != 0) {
            // 4113 is 1|16|4096: tvStatus shows the raw reply time, or null when there is none.
            // Unlike tvAction, it is not rewritten when id 113 changes.
            TextViewBindingAdapter.setText(this.tvStatus, itemReply);
        }
        if ((4145 & localFieldId) != 0) {
            TextViewBindingAdapter.setText(this.tvAction, itemActionText);
        }
        if ((4101 & localFieldId) != 0) {
            TextViewBindingAdapter.setText(this.tvSubtitle, itemSubtitle);
        }
    }
}
