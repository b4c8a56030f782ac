/*
 * Binds one Message2 to a fixed item view tree. The constructor looks up sixteen views. After
 * that, setItem or a property change on the observed item sets bits in dirtyFlags and asks for a
 * rebind. executeBindings later takes a snapshot of those bits and clears them, reads from the
 * item only the values whose bits are set, and writes each value to a view only when that view's
 * mask overlaps the snapshot. Every mask contains bit 0x1 (a new item) and bit 0x1000
 * (invalidateAll), so either one refreshes every written view. Every read and write of dirtyFlags
 * happens inside synchronized (this).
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
import com.sellarel.subscribe.binding.ImageBinding;
import com.sellarel.subscribe.binding.TextViewBinding;
import com.sellarel.subscribe.model.Message2;

public class SubscribeItemAltBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Views 11 to 15 are found through the resource ids registered here. Views 0 to 10 are not
     * listed, so mapBindings locates them without an id entry.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

    // views
    public final FrameLayout containerLayout;
    public final ImageView avatarImage;
    public final TextView countText;
    public final LinearLayout contentLayout;
    public final RelativeLayout replyLayout;
    private final FrameLayout rootLayout;
    private final ImageView dotImage;
    private final LinearLayout extraLayout;
    private final ImageView iconImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView descText;
    public final TextView timeText;
    public final TextView actionText;
    public final TextView noteText;
    public final View dividerView;
    // variables
    private Message2 mItem;

    public SubscribeItemAltBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument reserves one observed-object slot. setItem fills slot 0, and
        // onFieldChange handles only that slot.
        super(bindingComponent, root, 1);
        // Returns sixteen views by index, with 0 as the root layout. Each cast below assumes the
        // view at that index has the stated widget type, so a layout that reorders views makes
        // these casts throw ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.containerLayout = (FrameLayout) bindings[11];
        this.avatarImage = (ImageView) bindings[12];
        this.countText = (TextView) bindings[6];
        // Only views from indices 0 to 10 have their tag cleared after lookup; views 11 to 15,
        // found by id, keep theirs.
        this.countText.setTag(null);
        this.contentLayout = (LinearLayout) bindings[14];
        this.replyLayout = (RelativeLayout) bindings[13];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dotImage = (ImageView) bindings[1];
        this.dotImage.setTag(null);
        this.extraLayout = (LinearLayout) bindings[8];
        this.extraLayout.setTag(null);
        this.iconImage = (ImageView) bindings[9];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[7];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.descText = (TextView) bindings[10];
        this.descText.setTag(null);
        this.timeText = (TextView) bindings[5];
        this.timeText.setTag(null);
        this.actionText = (TextView) bindings[4];
        this.actionText.setTag(null);
        this.noteText = (TextView) bindings[2];
        this.noteText.setTag(null);
        this.dividerView = (View) bindings[15];
        // Stores this binding on the root view so that it can be retrieved from the view later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns 0x1000 instead of OR-ing it, which discards any single bits. That is enough because
     * 0x1000 is inside every mask executeBindings tests. Because invalidateAll runs in the
     * constructor, it also replaces the all-ones starting value of the field.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first executeBindings, because invalidateAll
            // leaves 0x1000 pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(Message2 Item) {
        // Moves the slot-0 observer to the new item, so later property changes on it reach
        // onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            // Bit 0x1 belongs to every view mask, so a new item rewrites every bound view,
            // including views whose values did not change.
            dirtyFlags |= 0x1L;
        }
        // Tells this binding's own listeners that property 68 changed; the views are not touched
        // yet.
        notifyPropertyChanged(68);
        // Only schedules executeBindings; no view is written during setItem.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so any other id returns false. Returning true is
        // what makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0:
                return setFieldDirty((Message2) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a property id from the observed item into one input bit. Id 0 marks the whole item as
     * 0x1, which refreshes everything, and ids not listed return false. Example: id 82 sets 0x2,
     * and only mask 0x1003 contains 0x2, so only the dot image is recomputed and redrawn.
     */
    private boolean setFieldDirty(Message2 object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 82) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 111) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 29) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Id 116 sets 0x10, which lies in both 0x1011 and 0x1031, so timeText and actionText both
        // update.
        if (fieldId == 116) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        // Id 113 sets 0x20, which only 0x1031 contains. So only actionText is recomputed, and
        // username is read again first because upTime is fetched only when username is non-null.
        if (fieldId == 113) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 100) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 99) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 101) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        if (fieldId == 57) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes a snapshot and clears the field under the lock, so bits that another thread sets
        // during this pass stay in the field for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Message2 item = mItem;
        Drawable dotDrawable;
        String desc;
        String image;
        Spanned contentSpanned;
        String typeName;
        String username;
        String title;
        int stateText;
        int stateIcon;
        int stateColor;
        int dotVisibility;
        int extraVisibility;
        int titleVisibility;
        boolean usernameNull;
        // 0x1fff covers bits 0 to 12, that is, every input bit. If none is set, the item is never
        // read and the placeholders below go unused, because no setter mask matches.
        if ((dirtyFlags & 0x1fffL) != 0L) {
            // Example: a null or empty desc makes descEmpty true, so extraLayout is GONE and
            // titleText is VISIBLE. Any non-empty desc swaps both, so exactly one of the two is
            // shown.
            if ((dirtyFlags & 0x1401L) != 0L) {
                desc = item != null ? item.getDataText() : null;
                boolean descEmpty = TextUtils.isEmpty(desc);
                if (descEmpty) {
                    dirtyFlags |= 0x4000L | 0x100000L;
                } else {
                    dirtyFlags |= 0x2000L | 0x80000L;
                }
                extraVisibility = descEmpty ? View.GONE : View.VISIBLE;
                titleVisibility = descEmpty ? View.VISIBLE : View.GONE;
            } else {
                desc = null;
                extraVisibility = 0;
                titleVisibility = 0;
            }
            // Each value is fetched only when its view's mask is set and the item is non-null.
            // Otherwise strings become null and ints become 0.
            typeName = (dirtyFlags & 0x1009L) != 0L && item != null ? item.getTypeName() : null;
            if ((dirtyFlags & 0x1003L) != 0L) {
                // A null item counts as unread, so the red dot is shown.
                boolean read = item != null && item.isRead();
                if (read) {
                    dirtyFlags |= 0x40000L | 0x400000L;
                } else {
                    dirtyFlags |= 0x20000L | 0x200000L;
                }
                // Read picks the translucent drawable with GONE; unread picks red_dot with
                // VISIBLE.
                dotDrawable = getDrawableFromResource(this.dotImage,
                        read ? com.sellarel.subscribe.R.drawable.translucent : com.sellarel.subscribe.R.drawable.red_dot);
                dotVisibility = read ? View.GONE : View.VISIBLE;
            } else {
                dotDrawable = null;
                dotVisibility = 0;
            }
            title = (dirtyFlags & 0x1005L) != 0L && item != null ? item.getTitle() : null;
            stateIcon = (dirtyFlags & 0x1081L) != 0L && item != null ? item.getStateIcon() : 0;
            stateColor = (dirtyFlags & 0x1101L) != 0L && item != null ? item.getStateColor() : 0;
            // username is read under actionText's mask 0x1031 rather than only timeText's 0x1011.
            // This is because actionText depends on whether username is null, so a change to bit
            // 0x20 also needs username.
            if ((dirtyFlags & 0x1031L) != 0L) {
                username = item != null ? item.getUsername() : null;
                usernameNull = username == null;
                if (usernameNull) {
                    dirtyFlags |= 0x10000L;
                } else {
                    // 0x8000 is set only on this path, and it gates the upTime read below.
                    dirtyFlags |= 0x8000L;
                }
            } else {
                username = null;
                usernameNull = false;
            }
            image = (dirtyFlags & 0x1801L) != 0L && item != null ? item.getImage() : null;
            contentSpanned = (dirtyFlags & 0x1201L) != 0L && item != null ? item.getContentSpanned() : null;
            stateText = (dirtyFlags & 0x1041L) != 0L && item != null ? item.getStateText() : 0;
        } else {
            dotDrawable = null;
            desc = null;
            image = null;
            contentSpanned = null;
            typeName = null;
            username = null;
            title = null;
            stateText = 0;
            stateIcon = 0;
            stateColor = 0;
            dotVisibility = 0;
            extraVisibility = 0;
            titleVisibility = 0;
            usernameNull = false;
        }
        String upTime = (dirtyFlags & 0x8000L) != 0L && item != null ? item.getUpTime() : null;
        // Kept in a local because both the value choice and the final setter test it.
        long actionTextDirty = dirtyFlags & 0x1031L;
        String actionTextValue = actionTextDirty != 0L
                ? (usernameNull ? this.actionText.getResources().getString(com.sellarel.subscribe.R.string.todo) : upTime)
                : null;
        // batch finished
        if ((dirtyFlags & 0x1041L) != 0L) {
            // A non-zero stateText goes to setText(int), so it must be a string resource id. A
            // zero clears the text instead, because looking up resource 0 would throw.
            if (stateText != 0) {
                this.countText.setText(stateText);
            } else {
                TextViewBindingAdapter.setText(this.countText, null);
            }
        }
        if ((dirtyFlags & 0x1081L) != 0L) {
            // countText carries three item values, text, icon and colour, each behind its own mask
            // so one can change without resetting the others.
            TextViewBinding.setStateIcon(this.countText, stateIcon);
        }
        if ((dirtyFlags & 0x1101L) != 0L) {
            // With a null item stateColor is 0, which as an ARGB colour is fully transparent.
            this.countText.setTextColor(stateColor);
        }
        if ((dirtyFlags & 0x1003L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.dotImage, dotDrawable);
            this.dotImage.setVisibility(dotVisibility);
        }
        // extraLayout visibility, titleText visibility and descText all derive from desc, so they
        // share mask 0x1401.
        if ((dirtyFlags & 0x1401L) != 0L) {
            this.extraLayout.setVisibility(extraVisibility);
            this.titleText.setVisibility(titleVisibility);
            TextViewBindingAdapter.setText(this.descText, desc);
        }
        if ((dirtyFlags & 0x1801L) != 0L) {
            // Loading is delegated to ImageBinding.loadImage with the item's image string, which
            // is null when there is no item.
            ImageBinding.loadImage(this.iconImage, image);
        }
        if ((dirtyFlags & 0x1201L) != 0L) {
            // titleText gets the item's spanned content here, while its visibility is set
            // separately from desc under 0x1401.
            TextViewBindingAdapter.setText(this.titleText, contentSpanned);
        }
        if ((dirtyFlags & 0x1009L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, typeName);
        }
        if ((dirtyFlags & 0x1011L) != 0L) {
            // timeText receives the username; upTime is shown only through actionText.
            TextViewBindingAdapter.setText(this.timeText, username);
        }
        if (actionTextDirty != 0L) {
            TextViewBindingAdapter.setText(this.actionText, actionTextValue);
        }
        if ((dirtyFlags & 0x1005L) != 0L) {
            // noteText receives the item's title under mask 0x1005.
            TextViewBindingAdapter.setText(this.noteText, title);
        }
    }

    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.isRead
        flag 2 (0x4L): item.title
        flag 3 (0x8L): item.typeName
        flag 4 (0x10L): item.username
        flag 5 (0x20L): item.upTime
        flag 6 (0x40L): item.stateText
        flag 7 (0x80L): item.stateIcon
        flag 8 (0x100L): item.stateColor
        flag 9 (0x200L): item.contentSpanned
        flag 10 (0x400L): item.desc
        flag 11 (0x800L): item.image
        flag 12 (0x1000L): null
        flag 13 (0x2000L): TextUtils.isEmpty(item.desc) is false
        flag 14 (0x4000L): TextUtils.isEmpty(item.desc) is true
        flag 15 (0x8000L): item.username != null
        flag 16 (0x10000L): item.username == null
        flag 17 (0x20000L): item.isRead is false
        flag 18 (0x40000L): item.isRead is true
        flag 19 (0x80000L): TextUtils.isEmpty(item.desc) is false
        flag 20 (0x100000L): TextUtils.isEmpty(item.desc) is true
        flag 21 (0x200000L): item.isRead is false, red dot drawable
        flag 22 (0x400000L): item.isRead is true, translucent drawable
    flag mapping end*/
}
