/*
 * Binds a Message2 to a list row using the same dirty-bit scheme as ReplyAvatarItemBinding, but
 * with different view roles. The avatar shows getResolvedIcon, the dot image view loads getImage,
 * and the badge carries the read-state background and visibility. setItem registers the message in
 * observable slot 0, and onChangeItem maps each reported property id to one bit of dirtyFlags.
 * executeBindings takes and clears those bits under the lock, calls only the getters whose masks
 * were hit, and then writes the views. Bits 0x1 (new item) and 0x2000 (invalidateAll) are in every
 * mask, so either one refreshes the whole row.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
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
import com.sellarel.subscribe.binding.ImageBinding;
import com.sellarel.subscribe.binding.TextViewBinding;
import com.sellarel.subscribe.model.Message2;

public class ReplyItemBinding2 extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only slots 12–15 are found by view id. The avatar and every other view in slots 0–11 are
     * found through layout binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.container, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

    public final FrameLayout container;
    public final ImageView avatar;
    public final TextView number;
    public final LinearLayout content;
    public final RelativeLayout reply;
    /**
     * These private views are written only by executeBindings.
     */
    private final FrameLayout frame;
    private final ImageView dot;
    private final ImageView badge;
    private final LinearLayout detail;
    public final TextView text;
    public final TextView name;
    public final TextView subtitle;
    public final TextView status;
    public final TextView time;
    public final TextView label;
    public final View divider;
    /**
     * The bound message. While it is null, no getter is called and the views receive null, 0 or
     * false.
     */
    private Message2 item;
    /**
     * Bits 0x1 (item) and 0x2–0x1000 (one per property) come from setItem and onChangeItem, and
     * 0x2000 comes from invalidateAll. The -1 start value is overwritten in the constructor.
     */
    private long dirtyFlags = -1;

    public ReplyItemBinding2(DataBindingComponent bindingComponent, View root) {
        // Reserves one observable slot, local id 0, for the message.
        super(bindingComponent, root, 1);
        // Sixteen slots, indexes 0–15, matching the indexes read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[12];
        this.avatar = (ImageView) bindings[1];
        // Clears the layout's binding tag once the avatar view has been found.
        this.avatar.setTag(null);
        this.number = (TextView) bindings[7];
        this.number.setTag(null);
        this.content = (LinearLayout) bindings[14];
        this.reply = (RelativeLayout) bindings[13];
        this.frame = (FrameLayout) bindings[0];
        this.frame.setTag(null);
        this.dot = (ImageView) bindings[10];
        this.dot.setTag(null);
        this.badge = (ImageView) bindings[2];
        this.badge.setTag(null);
        this.detail = (LinearLayout) bindings[9];
        this.detail.setTag(null);
        this.text = (TextView) bindings[8];
        this.text.setTag(null);
        this.name = (TextView) bindings[4];
        this.name.setTag(null);
        this.subtitle = (TextView) bindings[11];
        this.subtitle.setTag(null);
        this.status = (TextView) bindings[6];
        this.status.setTag(null);
        this.time = (TextView) bindings[5];
        this.time.setTag(null);
        this.label = (TextView) bindings[3];
        this.label.setTag(null);
        this.divider = (View) bindings[15];
        // Stores this binding on the root view so it can be looked up later.
        setRootTag(root);
        // Schedules a full first pass, even before setItem has been called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2000 alone is inside every mask tested in executeBindings, so the previous bits
            // can simply be dropped.
            dirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is still waiting for executeBindings to consume it.
            return dirtyFlags != 0;
        }
    }

    public void setItem(Message2 item) {
        // Moves the slot-0 observation to the new message, so its property changes reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // Bit 0x1 is in every mask, so a new message refreshes all views.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other slot reports false.
        switch (localFieldId) {
            case 0:
                return onChangeItem((Message2) object, fieldId);
        }
        return false;
    }

    // Each observed property of the item marks its own dirty bit.
    private boolean onChangeItem(Message2 item, int fieldId) {
        switch (fieldId) {
            // Sets the same bit as setItem, so the whole row is refreshed.
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 55:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 82:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            case 111:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 29:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            case 116:
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            case 113:
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            case 100:
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            case 99:
                synchronized (this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            case 101:
                synchronized (this) {
                    dirtyFlags |= 0x200L;
                }
                return true;
            case 26:
                synchronized (this) {
                    dirtyFlags |= 0x400L;
                }
                return true;
            case 108:
                synchronized (this) {
                    dirtyFlags |= 0x800L;
                }
                return true;
            case 57:
                synchronized (this) {
                    dirtyFlags |= 0x1000L;
                }
                return true;
        }
        // An unrecognised property id returns false and marks nothing dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears under the lock, so a change reported while the views are being written
        // waits for the next pass rather than being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Spanned itemText = null;
        String textOuterRadius1 = null;
        // A single read of the field, so every getter in this pass uses the same message.
        Message2 item = this.item;
        String itemButtonTag = null;
        String placeholder = null;
        String itemImageString = null;
        Drawable itemBackgroundTag = null;
        String itemImageLoader = null;
        String itemType = null;
        int itemColor = 0;
        int placeholderLine = 0;
        int placeholderInt = 0;
        boolean coreViewUserName = false;
        int visiability = 0;
        int placeholderVisibility = 0;
        int visiability1 = 0;

        // 0x3fff covers bits 0x1 through 0x2000, which are all the bits that the setters,
        // onChangeItem and invalidateAll produce.
        if ((dirtyFlags & 0x3fffL) != 0) {
            // 0x2801 = item | property id 108 (0x800) | invalidate. For example, id 108 sets
            // 0x800, which hits here but not 0x2401, so the content text is not rewritten.
            if ((dirtyFlags & 0x2801L) != 0) {
                if (item != null) {
                    itemButtonTag = item.getReplyTime();
                }
                // A null item leaves the reply time null, which TextUtils.isEmpty treats as empty.
                boolean coreListSubtitle = TextUtils.isEmpty(itemButtonTag);
                if ((dirtyFlags & 0x2801L) != 0) {
                    if (coreListSubtitle) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x40000L;
                    }
                }
                // Example: a non-empty reply time shows the detail layout and hides the content
                // text; an empty or null time shows the text and hides the detail layout.
                visiability = (coreListSubtitle) ? View.GONE : View.VISIBLE;
                placeholderVisibility = (coreListSubtitle) ? View.VISIBLE : View.GONE;
            }
            // 0x2003 includes 0x2 (property id 55), so only the avatar refreshes when that
            // property alone changes.
            if ((dirtyFlags & 0x2003L) != 0) {
                if (item != null) {
                    placeholder = item.getResolvedIcon();
                }
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                if (item != null) {
                    itemImageString = item.getTypeName();
                }
            }
            if ((dirtyFlags & 0x2005L) != 0) {
                boolean placeholderBoolean = false;
                if (item != null) {
                    placeholderBoolean = item.isRead();
                }
                if ((dirtyFlags & 0x2005L) != 0) {
                    if (placeholderBoolean) {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x400000L;
                    }
                }
                // When isRead is false (and for a null item), the badge gets red_dot and is
                // visible. When it is true, it gets translucent and is hidden.
                itemBackgroundTag = getDrawableFromResource(badge, (placeholderBoolean) ? com.sellarel.subscribe.R.drawable.translucent : com.sellarel.subscribe.R.drawable.red_dot);
                visiability1 = (placeholderBoolean) ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x2009L) != 0) {
                if (item != null) {
                    itemImageLoader = item.getTitle();
                }
            }
            if ((dirtyFlags & 0x2101L) != 0) {
                if (item != null) {
                    placeholderLine = item.getStateIcon();
                }
            }
            if ((dirtyFlags & 0x2201L) != 0) {
                if (item != null) {
                    placeholderInt = item.getStateColor();
                }
            }
            if ((dirtyFlags & 0x2061L) != 0) {
                if (item != null) {
                    itemType = item.getUsername();
                }
                // The username fills the status view and also decides the time view's text.
                coreViewUserName = (itemType == null);
                if ((dirtyFlags & 0x2061L) != 0) {
                    if (coreViewUserName) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        // Only this bit enables the getUpTime read below, and it is set only for a
                        // non-null status.
                        dirtyFlags |= 0x10000L;
                    }
                }
            }
            if ((dirtyFlags & 0x3001L) != 0) {
                if (item != null) {
                    textOuterRadius1 = item.getImage();
                }
            }
            if ((dirtyFlags & 0x2401L) != 0) {
                if (item != null) {
                    itemText = item.getContentSpanned();
                }
            }
            if ((dirtyFlags & 0x2081L) != 0) {
                if (item != null) {
                    itemColor = item.getStateText();
                }
            }
        }
        // The time is only read when a status is present.
        String coreListAssistIdentity = null;
        if ((dirtyFlags & 0x10000L) != 0) {
            if (item != null) {
                coreListAssistIdentity = item.getUpTime();
            }
        }
        String itemTextSubtitle1 = null;
        if ((dirtyFlags & 0x2061L) != 0) {
            itemTextSubtitle1 = (coreViewUserName) ? this.time.getResources().getString(com.sellarel.subscribe.R.string.todo) : coreListAssistIdentity;
        }
        // All values are read before any view is written, and each write reuses its getter's mask,
        // so views with unchanged inputs are not touched.
        if ((dirtyFlags & 0x2003L) != 0) {
            ImageBinding.loadImage(this.avatar, placeholder);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            // getStateText returns an int, and TextView.setText(int) treats it as a string
            // resource id, not as a number to display.
            this.number.setText(itemColor);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            TextViewBinding.setStateBackground(this.number, placeholderLine);
        }
        // The state text, icon and colour each have their own bit (0x80, 0x100, 0x200), so
        // changing one leaves the other two number properties alone.
        if ((dirtyFlags & 0x2201L) != 0) {
            this.number.setTextColor(placeholderInt);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            // The dot image view loads getImage through ImageBinding.loadImage when bit 0x1000 or
            // a full-row bit is set.
            ImageBinding.loadImage(this.dot, textOuterRadius1);
        }
        // The background and visibility change together, so the badge's drawable always matches
        // whether it is shown.
        if ((dirtyFlags & 0x2005L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.badge, itemBackgroundTag);
            this.badge.setVisibility(visiability1);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            // The detail layout and the content text get opposite visibilities, so exactly one is
            // visible.
            this.detail.setVisibility(visiability);
            this.text.setVisibility(placeholderVisibility);
            TextViewBindingAdapter.setText(this.subtitle, itemButtonTag);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            TextViewBindingAdapter.setText(this.text, itemText);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            TextViewBindingAdapter.setText(this.name, itemImageString);
        }
        // Mask 0x2021 lacks 0x40, so a change with id 113 updates the time view but leaves the
        // status text as it is.
        if ((dirtyFlags & 0x2021L) != 0) {
            TextViewBindingAdapter.setText(this.status, itemType);
        }
        if ((dirtyFlags & 0x2061L) != 0) {
            TextViewBindingAdapter.setText(this.time, itemTextSubtitle1);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            TextViewBindingAdapter.setText(this.label, itemImageLoader);
        }
    }
}
