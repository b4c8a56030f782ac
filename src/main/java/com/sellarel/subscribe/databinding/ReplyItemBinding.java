/*
 * Binds one Message2 to a row of sixteen views. The constructor maps the views and calls
 * invalidateAll. After that, setItem and the item's property notifications set bits in dirtyFlags
 * and request a rebind. executeBindings then takes and clears those bits under the lock. It calls
 * only the item getters whose bits are set and pushes the values into the text views, the
 * read-state dot, the link row and the icon. Bit 0x1000 means a full refresh and is part of every
 * group mask, so after invalidateAll every bound view is refreshed.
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

public class ReplyItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but receive no bound value get fixed slots 11 to 15 in the array
     * returned by mapBindings. Slots 0 to 10 hold the views that do receive values.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        sViewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }

    // views
    public final FrameLayout container;
    private final FrameLayout rootFrame;
    private final ImageView dotImage;
    private final LinearLayout linkLayout;
    private final ImageView icon;
    public final ImageView avatar;
    public final LinearLayout contentLayout;
    public final RelativeLayout replyLayout;
    // variables
    private Message2 item;

    public final TextView label;
    public final TextView status;
    public final TextView time;
    public final TextView summary;
    public final TextView info;
    public final TextView subtitle;
    public final TextView title;
    public final View divider;
    /**
     * Bits 0x1 to 0x800 mark the item or one of its properties as changed, and 0x1000 marks a full
     * refresh. The initial -1 is replaced by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;

    public ReplyItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves a single observer slot, used as slot 0 for the item in setItem and
        // onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[11];
        this.avatar = (ImageView) bindings[12];
        this.title = (TextView) bindings[6];
        // Only the views that receive bound values have their tags reset after mapping. The views
        // at slots 11 to 15 keep theirs.
        this.title.setTag(null);
        this.contentLayout = (LinearLayout) bindings[14];
        this.replyLayout = (RelativeLayout) bindings[13];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.dotImage = (ImageView) bindings[1];
        this.dotImage.setTag(null);
        this.linkLayout = (LinearLayout) bindings[8];
        this.linkLayout.setTag(null);
        this.icon = (ImageView) bindings[9];
        this.icon.setTag(null);
        this.subtitle = (TextView) bindings[7];
        this.subtitle.setTag(null);
        this.summary = (TextView) bindings[3];
        this.summary.setTag(null);
        this.label = (TextView) bindings[10];
        this.label.setTag(null);
        this.info = (TextView) bindings[5];
        this.info.setTag(null);
        this.status = (TextView) bindings[4];
        this.status.setTag(null);
        this.time = (TextView) bindings[2];
        this.time.setTag(null);
        this.divider = (View) bindings[15];
        // Stores this binding on the root view. invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The flags are assigned rather than OR-ed: 0x1000 alone passes every group test in
     * executeBindings, so older per-property bits add nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the full-refresh bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * updateRegistration puts the new item in observer slot 0, so its property changes reach
     * onFieldChange. Bit 0x1 is in every group mask, so a new item refreshes all bound views on
     * the next pass.
     */
    public void setItem(Message2 Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int fieldId, Object object, int value) {
        // fieldId here is the observer slot. Only slot 0, the item, is handled; any other slot
        // returns false and requests no rebind.
        switch (fieldId) {
            case 0:
                return markDirtyField(
                        (Message2) object, value);
        }
        return false;
    }

    // maps a changed property id of the item to its dirty flag
    private boolean markDirtyField(Message2 object, int fieldId) {
        // Here the argument is the property id from the item's notification. Id 0 sets 0x1, which
        // reaches every view; each other known id sets one bit tested by a view group. For
        // example, 108 sets 0x400, and mask 0x1401 then refreshes the link row and label. Unknown
        // ids return false and leave the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 82) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 111) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 116) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 113) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 100) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 99) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 101) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 57) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside one lock keeps bits set by a change during this
        // pass for a later pass instead of losing them.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Locals keep these defaults when the item is null. Example: with a null item, itemTitle
        // stays null, so titleEmpty is true, the link row is hidden and the subtitle is shown.
        boolean titleEmpty = false;
        int titleVisibilityType = 0;
        int contentLayoutVisibilityType = 0;
        boolean itemRed = false;
        Drawable drawableRed = null;
        int tagVisibilityType = 0;
        java.lang.String itemContent = null;
        boolean todo = false;
        java.lang.String stringTodoInfo = null;
        int categoryTechnology = 0;
        int categoryTechnologyResColor = 0;
        Message2 item = this.item;
        java.lang.String itemTitle = null;
        java.lang.String itemSummary = null;
        java.lang.String itemCategory = null;
        java.lang.String itemDoctor = null;
        Spanned itemSubtitle = null;
        java.lang.String itemImage = null;
        int itemState = 0;


        // 0x1fff covers bits 0x1 through 0x1000, so the getter phase runs only when the item or a
        // full refresh is pending.
        if ((dirtyFlags & 0x1fffL) != 0L) {


            // Each mask combines 0x1000, 0x1 and one property bit; here the property bit is 0x400,
            // the link URL.
            if ((dirtyFlags & 0x1401L) != 0L) {
                if (item != null) {
                    itemTitle = item.getLinkUrl();
                }
                titleEmpty = TextUtils.isEmpty(itemTitle);
                if ((dirtyFlags & 0x1401L) != 0L) {
                    if (titleEmpty) {
                        // Bits from 0x2000 upward are set only in this local copy to record which
                        // branch ran. Of these, only 0x8000 is tested later.
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                    }
                }


                // link row only when there is link text, subtitle otherwise
                titleVisibilityType = titleEmpty ? View.GONE : View.VISIBLE;
                // Example: a link URL of "abc" makes linkLayout VISIBLE and subtitle GONE, while
                // null or an empty string gives the reverse.
                contentLayoutVisibilityType = titleEmpty ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1009L) != 0L) {
                if (item != null) {
                    itemSummary = item.getTip();
                }
            }
            // Bit 0x2 is the read flag. With a null item, itemRed stays false, so the red dot is
            // shown.
            if ((dirtyFlags & 0x1003L) != 0L) {
                if (item != null) {
                    itemRed = item.isRead();
                }
                if ((dirtyFlags & 0x1003L) != 0L) {
                    if (itemRed) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                    }
                }

                // read items hide the red dot
                drawableRed = itemRed ? getDrawableFromResource(dotImage, com.sellarel.subscribe.R.drawable.translucent) : getDrawableFromResource(dotImage, com.sellarel.subscribe.R.drawable.red_dot);
                tagVisibilityType = itemRed ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1005L) != 0L) {
                if (item != null) {
                    itemCategory = item.getCreateTime();
                }
            }
            if ((dirtyFlags & 0x1081L) != 0L) {
                if (item != null) {
                    categoryTechnology = item.getStateIcon();
                }
            }
            if ((dirtyFlags & 0x1101L) != 0L) {
                if (item != null) {
                    categoryTechnologyResColor = item.getStateColor();
                }
            }
            if ((dirtyFlags & 0x1031L) != 0L) {
                if (item != null) {
                    itemContent = item.getContent();
                }

                // Only null content selects the to-do text; an empty string still counts as
                // content. A null item also yields null here.
                todo = (itemContent) == (null);
                if ((dirtyFlags & 0x1031L) != 0L) {
                    if (todo) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        // 0x8000 records non-null content and is the only trigger for reading the
                        // type name below.
                        dirtyFlags |= 0x8000L;
                    }
                }
            }

            if ((dirtyFlags & 0x1801L) != 0L) {
                if (item != null) {
                    itemImage = item.getImage();
                }
            }
            if ((dirtyFlags & 0x1201L) != 0L) {
                if (item != null) {
                    itemSubtitle = item.getContentSpanned();
                }
            }
            if ((dirtyFlags & 0x1041L) != 0L) {
                if (item != null) {
                    itemState = item.getStateText();
                }
            }
        }
        if ((dirtyFlags & 0x8000L) != 0L) {

            if (item != null) {
                // This runs outside the 0x1fff block, but 0x8000 can only be set inside it, so the
                // type name is read only when it will be shown.
                itemDoctor = item.getTypeName();
            }
        }
        // Example: null content puts the to-do string resource into status; otherwise the type
        // name is used, which may itself be null.
        if ((dirtyFlags & 0x1031L) != 0L) {

            // no content yet: show the to-do text instead of the status
            stringTodoInfo = todo ? status.getResources().getString(com.sellarel.subscribe.R.string.todo) : itemDoctor;
        }
        if ((dirtyFlags & 0x1041L) != 0L) {

            // stateText is used as a string resource id. A value of 0, also what a null item
            // gives, clears the title instead of being passed to setText, because 0 is not a valid
            // resource id.
            if (itemState != 0) {
                this.title.setText(itemState);
            } else {
                TextViewBindingAdapter.setText(this.title, null);
            }
        }
        if ((dirtyFlags & 0x1081L) != 0L) {

            // The title's text, background and colour depend on separate bits (0x40, 0x80 and
            // 0x100, property ids 100, 99 and 101), so each can update alone.
            ServiceTagViewHolder.setTagBackground(this.title, categoryTechnology);
        }
        if ((dirtyFlags & 0x1101L) != 0L) {

            // setTextColor takes a colour value, so getStateColor is used as an ARGB int here. A
            // null item gives 0, which is fully transparent.
            this.title.setTextColor(categoryTechnologyResColor);
        }
        if ((dirtyFlags & 0x1003L) != 0L) {

            // A read item gets the translucent drawable and a GONE dot; an unread one gets red_dot
            // and a VISIBLE dot.
            ImageViewBindingAdapter.setImageDrawable(this.dotImage, drawableRed);
            this.dotImage.setVisibility(tagVisibilityType);
        }
        if ((dirtyFlags & 0x1401L) != 0L) {

            this.linkLayout.setVisibility(titleVisibilityType);
            this.subtitle.setVisibility(contentLayoutVisibilityType);
            TextViewBindingAdapter.setText(this.label, itemTitle);
        }
        if ((dirtyFlags & 0x1801L) != 0L) {
            // Runs on a full refresh, a new item or an image change (bit 0x800). With no item,
            // loadImage receives null.
            ServiceDetailHolder.loadImage(icon, itemImage);
        }
        if ((dirtyFlags & 0x1201L) != 0L) {

            TextViewBindingAdapter.setText(this.subtitle, itemSubtitle);
        }

        if ((dirtyFlags & 0x1009L) != 0L) {

            TextViewBindingAdapter.setText(this.summary, itemSummary);
        }
        if ((dirtyFlags & 0x1011L) != 0L) {

            // info depends only on the content bit 0x10. Status, below, also reacts to 0x20
            // (property id 113) because its text can come from the type name.
            TextViewBindingAdapter.setText(this.info, itemContent);
        }
        if ((dirtyFlags & 0x1031L) != 0L) {

            TextViewBindingAdapter.setText(this.status, stringTodoInfo);
        }
        if ((dirtyFlags & 0x1005L) != 0L) {

            // The creation-time string goes into the time view when bit 0x4 (property id 111) or a
            // broader bit is set.
            TextViewBindingAdapter.setText(this.time, itemCategory);
        }

    }
}
