/*
 * Fills a reply list row from a Message2 and keeps it in step with the item's property changes.
 * setItem registers the item as observed field 0 and marks it dirty, onChangeItem turns each
 * reported property id into one bit of mDirtyFlags, and executeBindings consumes those bits to
 * decide which values to read and which views to write. invalidateAll sets 0x1000, a bit found in
 * every view mask, so it forces a full refresh. The view fields are declared at the end of the
 * class but are assigned in the constructor, before the first binding pass.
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

public class ReplyItemBindingAlt2 extends ViewDataBinding {

    /**
     * No included layouts are passed to mapBindings.
     */
    private static final IncludedLayouts sIncludes = null;

    /**
     * Id-only views with no values bound, placed in slots 0xB to 0xF of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    public final FrameLayout container;

    public final ImageView ivAvatar;

    private final ImageView ivDot;

    private Message2 item;
    /**
     * Holds -1 only until the constructor's invalidateAll sets it to 0x1000; it is always read and
     * written under the lock on this.
     */
    private long mDirtyFlags = -1;
    private final FrameLayout rootView;

    public final TextView tvAction;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

    public ReplyItemBindingAlt2(DataBindingComponent bindingComponent, View root) {
        // One observed field: local id 0, which is the item.
        super(bindingComponent, root, 1);

        // Slot 0 is the root, slots 1 to 10 are the views that receive values, and slots 11 to 15
        // are the id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);

        this.container = (FrameLayout) bindings[11];
        this.ivAvatar = (ImageView) bindings[12];
        this.tvNumber = (TextView) bindings[6];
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
        // Stores this binding on the root so that the root can lead back to it.
        setRootTag(root);
        // Schedules the first full pass; it runs after all the final view fields above are set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1000 lies in every mask in executeBindings, so overwriting any pending bits still
            // refreshes every view.
            mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a pass is still owed; executeBindings is what resets the flags to
            // zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(Message2 item) {
        // Observes the new item under local field 0, so its property changes come back through
        // onFieldChange.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // 0x1 appears in every mask below, so replacing the item redraws the whole row.
            mDirtyFlags |= 0x1L;
        }
        // Tells this binding's own listeners that the item property changed.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, so any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeItem((Message2) object, fieldId);
        }
        return false;
    }

    /**
     * Each known property id sets a separate bit from 0x1 to 0x800 and returns true, which asks
     * for a rebind. For example, id 116 sets 0x10, which the masks 0x1031 and 0x1011 share, so
     * both tvAction and tvStatus are refreshed.
     */
    private boolean onChangeItem(Message2 Item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 116) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 113) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 100) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 99) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 101) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 108) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 57) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // Unknown ids leave the flags alone.
        return false;
    }

    /**
     * Reads from the item only for dirty groups, then applies each group whose mask is set. Values
     * start at their defaults, so a group that is not read and not applied leaves its views as
     * they were.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step; any change during this pass sets new
            // bits and gets a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemStatusBackground = 0;
        int itemStatusTextColor = 0;
        boolean isShowOpt = false;
        String itemCreateTime = null;
        String itemLastRepliedTime = null;
        boolean isToDo = false;
        boolean isRead = false;
        int dotVisibility = 0;
        int extraVisibility = 0;
        int contentVisibility = 0;
        String itemSubtitle = null;
        Drawable drawableRed = null;
        String itemReply = null;
        String itemActionText = null;
        int itemStatusText = 0;
        String itemTagText = null;
        Spanned itemContentText = null;
        String itemIconUrl = null;
        Message2 mItem = this.item;


        // 0x1fff covers bits 0x1 through 0x1000, so only real dirty bits enter the reading block.
        if ((dirtyFlags & 0x1fffL) != 0) {

            // 0x1401 is 0x1|0x400|0x1000: a new item, id 108, or a full invalidate.
            if ((dirtyFlags & 0x1401L) != 0) {
                if (mItem != null) {
                    itemTagText = mItem.getTypeName();
                }
                // A null or empty type name, or a null item, counts as empty, so the extra row is
                // hidden and tvContent is shown.
                isShowOpt = TextUtils.isEmpty(itemTagText);
                if ((dirtyFlags & 0x1401L) != 0) {
                    // The branch bits are ORed into the local copy only and never reach
                    // mDirtyFlags.
                    if (isShowOpt) {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x100000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                    }
                }
                // without a tag the extra row is hidden and the content shown
                extraVisibility = isShowOpt ? View.GONE : View.VISIBLE;
                contentVisibility = isShowOpt ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                if (mItem != null) {
                    itemCreateTime = mItem.getCreateTime();
                }
            }
            // 0x1003 adds 0x2, which id 82 sets.
            if ((dirtyFlags & 0x1003L) != 0) {

                        if (mItem != null) {
                            isRead = mItem.isRead();
                        }
                if((dirtyFlags & 0x1003L) != 0) {
                    if(isRead) {
                                dirtyFlags |= 0x40000L;
                                dirtyFlags |= 0x400000L;
                    }
                    else {
                                dirtyFlags |= 0x20000L;
                                dirtyFlags |= 0x200000L;
                    }
                }

                    // A null item leaves isRead false, so it gets red_dot and a visible dot, just
                    // like an unread item.
                    drawableRed = getDrawableFromResource(this.ivDot, isRead ? com.sellarel.subscribe.R.drawable.translucent : com.sellarel.subscribe.R.drawable.red_dot);
                    dotVisibility = isRead ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1005L) != 0) {
                if (mItem != null) {
                    itemSubtitle = mItem.getHeadTitle();
                }
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                if (mItem != null) {
                    itemStatusBackground = mItem.getStateIcon();
                }
            }
            if ((dirtyFlags & 0x1101L) != 0) {
                if (mItem != null) {
                    itemStatusTextColor = mItem.getStateColor();
                }
            }
            // 0x1031 covers 0x10 and 0x20, which ids 116 and 113 set.
            if ((dirtyFlags & 0x1031L) != 0) {
                    if(mItem != null) {
                        itemReply = mItem.getReplyTime();
                    }

                    // without a reply the action shows the to-do text
                    isToDo = (itemReply) == (null);
                    // 0x8000 marks that a reply time exists; the next step checks it to fetch that
                    // time for the action text.
                    if((dirtyFlags & 0x1031L) != 0) {
                        if(isToDo) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                if (mItem != null) {
                    itemIconUrl = mItem.getResolvedIcon();
                }
            }
            if ((dirtyFlags & 0x1201L) != 0) {
                    if(mItem != null) {
                        itemContentText = mItem.getContentSpanned();
                    }
            }
            if ((dirtyFlags & 0x1041L) != 0) {
                if (mItem != null) {
                    itemStatusText = mItem.getStateText();
                }
            }

        }
        // 0x8000 is set only when the reply time was non-null, so this reads the time that
        // tvAction shows.
        if ((dirtyFlags & 0x8000L) != 0) {

                if (mItem != null) {
                    itemLastRepliedTime = mItem.getReplyTime();
                }
        }
        if ((dirtyFlags & 0x1031L) != 0) {

                itemActionText = isToDo ? this.tvAction.getResources().getString(com.sellarel.subscribe.R.string.todo) : itemLastRepliedTime;
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            // A non-zero value is a string resource id for TextView.setText(int); 0 clears the
            // text, since there is no resource 0.
            if (itemStatusText != 0) {
                this.tvNumber.setText(itemStatusText);
            } else {
                TextViewBindingAdapter.setText(this.tvNumber, null);
            }
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            // The state icon value goes to ServiceTagViewHolder.setTagBackground along with
            // tvNumber.
            ServiceTagViewHolder.setTagBackground(this.tvNumber, itemStatusBackground);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            this.tvNumber.setTextColor(itemStatusTextColor);
        }
        if ((dirtyFlags & 0x1003L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.ivDot, drawableRed);
            this.ivDot.setVisibility(dotVisibility);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            // The row visibility, the content visibility and the tag text share the mask 0x1401,
            // so they always update together.
            this.llExtra.setVisibility(extraVisibility);
            this.tvContent.setVisibility(contentVisibility);
            TextViewBindingAdapter.setText(this.tvTag, itemTagText);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            // The resolved icon value is handed to ServiceDetailHolder.loadImage for ivIcon, even
            // when it is null.
            ServiceDetailHolder.loadImage(this.ivIcon, itemIconUrl);
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            TextViewBindingAdapter.setText(this.tvContent, itemContentText);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            TextViewBindingAdapter.setText(this.tvTime, itemCreateTime);
        }
        // 0x1011 lacks 0x20, so a change to id 113 rewrites tvAction but not tvStatus.
        if ((dirtyFlags & 0x1011L) != 0) {

            TextViewBindingAdapter.setText(this.tvStatus, itemReply);
        }
        if ((dirtyFlags & 0x1031L) != 0) {

            TextViewBindingAdapter.setText(this.tvAction, itemActionText);
        }
        if ((dirtyFlags & 0x1005L) != 0) {

            TextViewBindingAdapter.setText(this.tvSubtitle, itemSubtitle);
        }

    }
    /**
     * These finals are set in the constructor, even though they are declared after the methods
     * that use them.
     */
    public final LinearLayout llContent;
    public final RelativeLayout llReply;
    private final LinearLayout llExtra;
    private final ImageView ivIcon;
    public final TextView tvContent;
    public final TextView tvNumber;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTag;
    public final TextView tvTime;
    public final View vDivider;
}
