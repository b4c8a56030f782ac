/*
 * Binds one Message2 to a list row. The constructor resolves the row's views, and setItem
 * registers the message as an observable source. onFieldChange and onChangeItem turn each reported
 * property change into a bit in dirtyFlags. executeBindings snapshots and clears those bits under
 * the object lock, calls only the getters whose masks were hit, and then writes the values to the
 * views. Bit 0x1 (item replaced) and bit 0x1000 (invalidateAll) are in every mask, so either one
 * refreshes the whole row. The reply time decides whether the reply panel or the content text is
 * shown, and the read flag drives the unread dot.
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

public class ReplyAvatarItemBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 11–15 of the bindings array. Slots 0–10 are found through the binding
     * tags set in the layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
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
     * These private views are written only by executeBindings; code outside reaches the row
     * through the public fields.
     */
    private final FrameLayout frame;
    private final ImageView dot;
    private final LinearLayout replyLayout;
    private final ImageView avatarBadge;
    public final TextView text;
    public final TextView name;
    public final TextView subtitle;
    public final TextView status;
    public final TextView time;
    public final TextView label;
    public final View divider;
    /**
     * The bound message. When it is null, every getter is skipped and the views get default
     * values: null text, 0 and false.
     */
    private Message2 item;
    /**
     * One bit per observed input: 0x1 for the item itself, 0x2–0x800 for single properties and
     * 0x1000 for invalidateAll. It starts as -1, but the constructor replaces that through
     * invalidateAll.
     */
    private long dirtyFlags = -1;

    public ReplyAvatarItemBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument, 1, reserves one observable slot (local id 0), which setItem fills
        // with the message.
        super(bindingComponent, root, 1);
        // Sixteen slots, indexes 0–15, matching the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[11];
        this.avatar = (ImageView) bindings[12];
        this.number = (TextView) bindings[6];
        // Clears the layout's binding tag once the view has been found.
        this.number.setTag(null);
        this.content = (LinearLayout) bindings[14];
        this.reply = (RelativeLayout) bindings[13];
        this.frame = (FrameLayout) bindings[0];
        this.frame.setTag(null);
        this.dot = (ImageView) bindings[1];
        this.dot.setTag(null);
        this.replyLayout = (LinearLayout) bindings[8];
        this.replyLayout.setTag(null);
        this.avatarBadge = (ImageView) bindings[9];
        this.avatarBadge.setTag(null);
        this.text = (TextView) bindings[7];
        this.text.setTag(null);
        this.name = (TextView) bindings[3];
        this.name.setTag(null);
        this.subtitle = (TextView) bindings[10];
        this.subtitle.setTag(null);
        this.status = (TextView) bindings[5];
        this.status.setTag(null);
        this.time = (TextView) bindings[4];
        this.time.setTag(null);
        this.label = (TextView) bindings[2];
        this.label.setTag(null);
        this.divider = (View) bindings[15];
        // Stores this binding on the root view so it can be looked up from the view.
        setRootTag(root);
        // Makes the first executeBindings refresh every view, even before setItem is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x1000 alone falls inside every mask tested in
            // executeBindings.
            dirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is still waiting for executeBindings to clear it.
            return dirtyFlags != 0;
        }
    }

    public void setItem(Message2 item) {
        // Replaces the previous observation in slot 0, so property changes from the new message
        // arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // Bit 0x1 is part of every mask, so a new message rebinds all views.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; a change from any other slot reports false.
        switch (localFieldId) {
            case 0:
                return onChangeItem((Message2) object, fieldId);
        }
        return false;
    }

    // Each observed property of the item marks its own dirty bit.
    private boolean onChangeItem(Message2 item, int fieldId) {
        switch (fieldId) {
            // Sets the same bit as setItem, so every view is refreshed.
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 82:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 111:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            case 29:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 116:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            case 113:
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            case 100:
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            case 101:
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            case 99:
                synchronized (this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            case 26:
                synchronized (this) {
                    dirtyFlags |= 0x200L;
                }
                return true;
            case 108:
                synchronized (this) {
                    dirtyFlags |= 0x400L;
                }
                return true;
            case 57:
                synchronized (this) {
                    dirtyFlags |= 0x800L;
                }
                return true;
        }
        // An unknown property id returns false and leaves dirtyFlags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears under the lock, so a change reported while the views are being written
        // sets fresh bits for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local, so every getter in this pass uses the same message.
        Message2 item = this.item;
        Spanned itemText = null;
        String textOuterRadius1 = null;
        String itemButtonTag = null;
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

        // 0x1fff covers bits 0x1 through 0x1000, which are all the bits that setItem, onChangeItem
        // and invalidateAll can set.
        if ((dirtyFlags & 0x1fffL) != 0) {
            // 0x1401 = item (0x1) | property id 108 (0x400) | invalidate (0x1000). For example, id
            // 108 sets 0x400, which hits this mask but not 0x1201, so the content text is left
            // alone.
            if ((dirtyFlags & 0x1401L) != 0) {
                if (item != null) {
                    itemButtonTag = item.getReplyTime();
                }
                // With a null item the reply time stays null, which counts as empty here.
                boolean coreListSubtitle = TextUtils.isEmpty(itemButtonTag);
                if ((dirtyFlags & 0x1401L) != 0) {
                    if (coreListSubtitle) {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                    }
                }
                // Example: a reply time of "10:05" makes the reply panel VISIBLE and the content
                // text GONE; an empty or null time does the reverse.
                visiability = (coreListSubtitle) ? View.GONE : View.VISIBLE;
                placeholderVisibility = (coreListSubtitle) ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                if (item != null) {
                    itemImageString = item.getTypeName();
                }
            }
            if ((dirtyFlags & 0x1003L) != 0) {
                boolean placeholderBoolean = false;
                if (item != null) {
                    placeholderBoolean = item.isRead();
                }
                if ((dirtyFlags & 0x1003L) != 0) {
                    if (placeholderBoolean) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                    }
                }
                // When isRead is false (also the case for a null item), the dot gets the red_dot
                // drawable and is shown; when it is true, it gets the translucent drawable and is
                // hidden.
                itemBackgroundTag = getDrawableFromResource(dot, (placeholderBoolean) ? com.sellarel.subscribe.R.drawable.translucent : com.sellarel.subscribe.R.drawable.red_dot);
                visiability1 = (placeholderBoolean) ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1005L) != 0) {
                if (item != null) {
                    itemImageLoader = item.getTitle();
                }
            }
            if ((dirtyFlags & 0x1101L) != 0) {
                if (item != null) {
                    placeholderLine = item.getStateIcon();
                }
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                if (item != null) {
                    placeholderInt = item.getStateColor();
                }
            }
            if ((dirtyFlags & 0x1031L) != 0) {
                if (item != null) {
                    itemType = item.getUsername();
                }
                // The same username fills the status view and decides what the time view shows.
                coreViewUserName = (itemType == null);
                if ((dirtyFlags & 0x1031L) != 0) {
                    if (coreViewUserName) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        // Only this bit enables the getUpTime read below, and it is set only for a
                        // non-null status.
                        dirtyFlags |= 0x8000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                if (item != null) {
                    textOuterRadius1 = item.getImage();
                }
            }
            if ((dirtyFlags & 0x1201L) != 0) {
                if (item != null) {
                    itemText = item.getContentSpanned();
                }
            }
            if ((dirtyFlags & 0x1041L) != 0) {
                if (item != null) {
                    itemColor = item.getStateText();
                }
            }
        }
        // The time is only read when a status is present.
        String coreListAssistIdentity = null;
        if ((dirtyFlags & 0x8000L) != 0) {
            if (item != null) {
                coreListAssistIdentity = item.getUpTime();
            }
        }
        String itemTextSubtitle1 = null;
        if ((dirtyFlags & 0x1031L) != 0) {
            itemTextSubtitle1 = (coreViewUserName) ? this.time.getResources().getString(com.sellarel.subscribe.R.string.todo) : coreListAssistIdentity;
        }
        // Views are written only after every value is read, and each write uses its getter's mask,
        // so views whose inputs did not change are skipped.
        if ((dirtyFlags & 0x1041L) != 0) {
            // The int from getStateText goes to TextView.setText(int), which treats it as a string
            // resource id, not as a number to print.
            this.number.setText(itemColor);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            this.number.setTextColor(placeholderInt);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            TextViewBinding.setStateBackground(this.number, placeholderLine);
        }
        if ((dirtyFlags & 0x1003L) != 0) {
            // The background and the visibility are updated together, so the dot's drawable always
            // matches its shown state.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.dot, itemBackgroundTag);
            this.dot.setVisibility(visiability1);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            // The reply panel and the content text get opposite visibilities, so exactly one of
            // them is shown.
            this.replyLayout.setVisibility(visiability);
            this.text.setVisibility(placeholderVisibility);
            TextViewBindingAdapter.setText(this.subtitle, itemButtonTag);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            // The avatar badge loads getImage through ImageBinding.loadImage and reruns only when
            // property bit 0x800 or a full-row bit is set.
            ImageBinding.loadImage(this.avatarBadge, textOuterRadius1);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            TextViewBindingAdapter.setText(this.text, itemText);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            TextViewBindingAdapter.setText(this.name, itemImageString);
        }
        // Mask 0x1011 lacks 0x20, so a change with id 113 refreshes the time but not the status
        // text.
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.status, itemType);
        }
        if ((dirtyFlags & 0x1031L) != 0) {
            TextViewBindingAdapter.setText(this.time, itemTextSubtitle1);
        }
        if ((dirtyFlags & 0x1005L) != 0) {
            TextViewBindingAdapter.setText(this.label, itemImageLoader);
        }
    }
}
