/*
 * Binds one Message2 to a list row of ten views: an unread marker, a done or in-progress status
 * image, and text for content, username, data text and type name. setItem and the item's property
 * callbacks OR bits into dirtyFlags; executeBindings snapshots and clears it, calls only the
 * getters whose bits are set, then writes the results to their views. Bit 0x80 marks a full
 * refresh and bit 0x1 a new item; every mask includes both, so either one rebinds every view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mchat.R;
import com.sellarel.subscribe.model.Message2;

public class SubscribeItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Gives binding slots 7 to 9 to views found by id; slots 0 to 6 come from binding tags.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.container, 7);
        viewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 8);
        viewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 9);
    }
    public final FrameLayout container;
    public final ImageView avatar;
    public final RelativeLayout replyLayout;
    private final FrameLayout rootLayout;
    private final ImageView ivPrefix;
    private final ImageView ivStatus;
    public final TextView tvTitle;
    public final TextView tvDate;
    public final TextView tvMessage;
    public final TextView tvCount;
    /**
     * Bits 0x1 to 0x40 mark item changes and 0x80 a full refresh; the constructor's invalidateAll
     * replaces the initial all-ones value with 0x80.
     */
    private long dirtyFlags = -1;
    private Message2 item;

    public SubscribeItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Ten slots; the tag-mapped views have their tags reset to null once assigned.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewsWithIds);
        this.container = (FrameLayout) bindings[7];
        this.avatar = (ImageView) bindings[8];
        this.replyLayout = (RelativeLayout) bindings[9];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ivPrefix = (ImageView) bindings[1];
        this.ivPrefix.setTag(null);
        this.ivStatus = (ImageView) bindings[5];
        this.ivStatus.setTag(null);
        this.tvTitle = (TextView) bindings[6];
        this.tvTitle.setTag(null);
        this.tvDate = (TextView) bindings[4];
        this.tvDate.setTag(null);
        this.tvMessage = (TextView) bindings[3];
        this.tvMessage.setTag(null);
        this.tvCount = (TextView) bindings[2];
        this.tvCount.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since 0x80 is in every mask and one full pass covers any
            // pending bits.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    public void setItem(Message2 Item) {
        // Re-registers the observer at local id 0 on the new item so its property changes reach
        // onFieldChange.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onItemChanged((Message2) object, fieldId);
        }
        return false;
    }

    // Maps a property id of the bound item to its dirty flag
    private boolean onItemChanged(Message2 Item, int fieldId) {
        // Bit layout differs from the detail binding: here 113 maps to 0x8 and 22 to 0x20, so
        // masks cannot be copied between the two classes. Example: fieldId 22 sets 0x20, which
        // only the closed-status mask 0xa1 contains, so only ivStatus is refreshed.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 113) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 116) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears in one locked step so changes arriving mid-pass are kept for the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Message2 item = this.item;
        boolean closed = false;
        String description = null;
        String patientName = null;
        Spanned content = null;
        String tagText = null;
        int prefixVisibility = 0;
        Drawable prefixDrawable = null;
        Drawable statusDrawable = null;

        // 0xff covers input bits 0x1 to 0x80; when none is set no getter runs and every value
        // stays at its default.
        if ((dirtyFlags & 0xffL) != 0) {

            if (((dirtyFlags & 0x89L) != 0)) {
                if (item != null) {
                    description = item.getDataText();
                }
            }
            if (((dirtyFlags & 0x83L) != 0)) {
                boolean read = false;
                if (item != null) {
                    read = item.isRead();
                }
                if ((dirtyFlags & 0x83L) != 0) {
                    // An unread or null item shows the red_dot drawable with the prefix visible; a
                    // read one gets translucent and GONE.
                    if (read) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                    }
                }

                prefixDrawable = read ? getDrawableFromResource(ivPrefix, com.sellarel.subscribe.R.drawable.translucent) : getDrawableFromResource(ivPrefix, com.sellarel.subscribe.R.drawable.red_dot);
                prefixVisibility = read ? View.GONE : View.VISIBLE;
            }

            if (((dirtyFlags & 0x85L) != 0)) {
                if (item != null) {
                    tagText = item.getTypeName();
                }
            }
            if (((dirtyFlags & 0xa1L) != 0)) {
                if (item != null) {
                    closed = item.isClosed();
                }
                if ((dirtyFlags & 0xa1L) != 0) {
                    // A closed item gets message_btn_done, any other case, including a null item,
                    // message_btn_doing.
                    if (closed) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }

                statusDrawable = closed ? getDrawableFromResource(ivStatus, com.sellarel.subscribe.R.drawable.message_btn_done) : getDrawableFromResource(ivStatus, com.sellarel.subscribe.R.drawable.message_btn_doing);
            }

            if (((dirtyFlags & 0x91L) != 0)) {
                if (item != null) {
                    patientName = item.getUsername();
                }
            }
            if (((dirtyFlags & 0xc1L) != 0)) {
                if (item != null) {
                    content = item.getContentSpanned();
                }
            }
        }

        // Views are written only after every value is computed, each under the same mask that
        // gated its value.
        if ((dirtyFlags & 0x83L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.ivPrefix, prefixDrawable);
            this.ivPrefix.setVisibility(prefixVisibility);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivStatus, statusDrawable);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, content);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            TextViewBindingAdapter.setText(this.tvDate, patientName);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            TextViewBindingAdapter.setText(this.tvMessage, description);
        }
        if ((dirtyFlags & 0x85L) != 0) {
            TextViewBindingAdapter.setText(this.tvCount, tagText);
        }
    }
}
