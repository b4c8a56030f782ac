/*
 * Binds one Message2 to a detail row: the constructor maps sixteen views, setItem stores and
 * observes the item, and each property change on the item ORs a bit into the shared dirtyFlags
 * word. executeBindings later snapshots and clears that word, calls only the item getters whose
 * bits are set, and then writes the results to the views that depend on them. Bit 0x2000 is the
 * full-refresh mark and bit 0x1 the new-item mark; every mask used includes both, so either one
 * refreshes every view.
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
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.viewholder.ServiceDetailHolder;
import com.sellarel.subscribe.viewholder.ServiceTagViewHolder;

public class SubscribeDetailItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Gives binding slots 11 to 15 to views that are found by id rather than by binding tag; the
     * constructor reads them back from those same slots.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.container, 11);
        viewsWithIds.put(com.sellarel.subscribe.R.id.iv_avatar, 12);
        viewsWithIds.put(com.sellarel.subscribe.R.id.ll_reply, 13);
        viewsWithIds.put(com.sellarel.subscribe.R.id.ll_content, 14);
        viewsWithIds.put(com.sellarel.subscribe.R.id.v_mlia_divider, 15);
    }
    public final FrameLayout container;
    public final ImageView avatar;
    public final TextView tvStatus;
    public final LinearLayout llContent;
    public final RelativeLayout replyLayout;
    private final FrameLayout rootLayout;
    private final ImageView ivPrefix;
    private final LinearLayout headerLayout;
    private final ImageView ivIcon;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvMessage;
    public final TextView tvDate;
    public final TextView tvTodo;
    public final TextView tvExtra;
    public final View divider;
    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 0x2000 before any
     * binding runs. Bits 0x1 to 0x1000 are per-property change marks from setItem and
     * onItemChanged.
     */
    private long dirtyFlags = -1;
    /**
     * Last value given to setItem; when null, executeBindings leaves every computed value at its
     * default.
     */
    private Message2 item;

    public SubscribeDetailItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-field slot, which setItem fills with the item at local id 0.
        super(bindingComponent, root, 1);
        // Slots 0 to 10 hold views found through their binding tags and 11 to 15 those found by
        // id; the setTag(null) calls below reset the tags of the tag-mapped views once they are
        // assigned.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, includes, viewsWithIds);
        this.container = (FrameLayout) bindings[11];
        this.avatar = (ImageView) bindings[12];
        this.tvStatus = (TextView) bindings[6];
        this.tvStatus.setTag(null);
        this.llContent = (LinearLayout) bindings[14];
        this.replyLayout = (RelativeLayout) bindings[13];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ivPrefix = (ImageView) bindings[1];
        this.ivPrefix.setTag(null);
        this.headerLayout = (LinearLayout) bindings[8];
        this.headerLayout.setTag(null);
        this.ivIcon = (ImageView) bindings[9];
        this.ivIcon.setTag(null);
        this.tvTitle = (TextView) bindings[7];
        this.tvTitle.setTag(null);
        this.tvSubtitle = (TextView) bindings[3];
        this.tvSubtitle.setTag(null);
        this.tvMessage = (TextView) bindings[10];
        this.tvMessage.setTag(null);
        this.tvDate = (TextView) bindings[5];
        this.tvDate.setTag(null);
        this.tvTodo = (TextView) bindings[4];
        this.tvTodo.setTag(null);
        this.tvExtra = (TextView) bindings[2];
        this.tvExtra.setTag(null);
        this.divider = (View) bindings[15];
        // Marking everything dirty last makes the first executeBindings fill every view from the
        // current item.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs: 0x2000 is in every mask, so one full pass covers any
            // single bits that were pending.
            dirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including 0x2000 from invalidateAll, means a change has not yet been
            // applied by executeBindings.
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    public void setItem(Message2 Item) {
        // Moves the change listener from the previous item to this one at local id 0, so the new
        // item's property changes come back through onFieldChange.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            // Bit 0x1 is in every mask, so a new item rebinds every view just as a full refresh
            // does.
            dirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 68 changed, then schedules
        // executeBindings.
        notifyPropertyChanged(68);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0, the item registered in setItem, is observed; any other id reports no
        // change.
        switch (localFieldId) {
            case 0:
                return onItemChanged((Message2) object, fieldId);
        }
        return false;
    }

    // Maps a property id of the bound item to its dirty flag
    private boolean onItemChanged(Message2 Item, int fieldId) {
        // Returning true makes the base class schedule a rebind; an id not listed returns false
        // and leaves the flags alone. Id 0 is the data binding id for all properties, so it sets
        // the same bit as a new item. Example: fieldId 82 sets 0x2, which only the read-state mask
        // 0x2003 contains, so only the prefix view is refreshed.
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
        else if (fieldId == 29) {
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
        else if (fieldId == 113) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 100) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 99) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 101) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 104) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 57) {
            synchronized (this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so a change arriving during this pass
        // sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local; with a null item every value below keeps its default of null, 0
        // or false.
        Message2 item = this.item;
        Drawable prefixDrawable = null;
        String message = null;
        String iconUrl = null;
        Spanned content = null;
        String subtitle = null;
        String patientName = null;
        String tagText = null;
        String description = null;
        String todoText = null;
        int stateText = 0;
        int stateBackground = 0;
        int stateTextColor = 0;
        int prefixVisibility = 0;
        boolean patientNameMissing = false;
        int headerVisibility = 0;
        int titleVisibility = 0;
        int titleColor = 0;

        // 0x3fff covers the fourteen input bits 0x1 to 0x2000; when none is set, no getter on the
        // item is called.
        if ((dirtyFlags & 0x3fffL) != 0) {

            // Mask 0x2801 fires on a full refresh, on fieldId 108 (0x800) or on a new item (0x1).
            if (((dirtyFlags & 0x2801L) != 0)) {
                if (item != null) {
                    message = item.getTitle();
                }

                // A null or empty title hides headerLayout and shows tvTitle; a non-empty one does
                // the reverse. With a null item the title is null, so the header is hidden.
                boolean messageEmpty = TextUtils.isEmpty(message);
                // Branch bits above 0x2000 are set only on the local copy; of these, 0x40000 is
                // read again below to decide whether getDataText is called.
                if ((dirtyFlags & 0x2801L) != 0) {
                    if (messageEmpty) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x400000L;
                    }
                }

                headerVisibility = messageEmpty ? View.GONE : View.VISIBLE;
                titleVisibility = messageEmpty ? View.VISIBLE : View.GONE;
            }
            if (((dirtyFlags & 0x2009L) != 0)) {
                if (item != null) {
                    subtitle = item.getHeadTitle();
                }
            }
            if (((dirtyFlags & 0x2003L) != 0)) {
                boolean read = false;
                if (item != null) {
                    read = item.isRead();
                }
                if ((dirtyFlags & 0x2003L) != 0) {
                    // An unread item gets the red_dot drawable and a visible prefix; a read one
                    // gets translucent and GONE. A null item counts as unread and so shows the
                    // dot.
                    if (read) {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x1000000L;
                    }
                }

                prefixDrawable = read ? getDrawableFromResource(ivPrefix, com.sellarel.subscribe.R.drawable.translucent) : getDrawableFromResource(ivPrefix, com.sellarel.subscribe.R.drawable.red_dot);
                prefixVisibility = read ? View.GONE : View.VISIBLE;
            }
            if (((dirtyFlags & 0x2005L) != 0)) {
                if (item != null) {
                    tagText = item.getTypeName();
                }
            }
            if (((dirtyFlags & 0x2081L) != 0)) {
                if (item != null) {
                    stateBackground = item.getStateIcon();
                }
            }
            if (((dirtyFlags & 0x2101L) != 0)) {
                if (item != null) {
                    stateTextColor = item.getStateColor();
                }
            }
            if (((dirtyFlags & 0x2031L) != 0)) {
                if (item != null) {
                    patientName = item.getUsername();
                }

                // Only null counts as missing, not an empty string; the result chooses the tvTodo
                // text further down.
                patientNameMissing = patientName == null;
                if ((dirtyFlags & 0x2031L) != 0) {
                    if (patientNameMissing) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
            }
            if (((dirtyFlags & 0x3001L) != 0)) {
                if (item != null) {
                    iconUrl = item.getResolvedIcon();
                }
            }
            if (((dirtyFlags & 0x2401L) != 0)) {
                // state 4 shows the title in red
                boolean highlighted = ViewDataBinding.safeUnbox(item != null ? item.getState() : null) == 4;
                if ((dirtyFlags & 0x2401L) != 0) {
                    if (highlighted) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }

                titleColor = highlighted ? getColorFromResource(tvTitle, com.sellarel.subscribe.R.color.color_fe3824) : getColorFromResource(tvTitle, android.R.color.black);
            }
            if (((dirtyFlags & 0x2201L) != 0)) {
                if (item != null) {
                    content = item.getContentSpanned();
                }
            }
            if (((dirtyFlags & 0x2041L) != 0)) {
                if (item != null) {
                    stateText = item.getStateText();
                }
            }
        }

        // 0x40000 was set above only when the 0x2031 block ran and found a username, so
        // getDataText is called only when its value will be shown.
        if (((dirtyFlags & 0x40000L) != 0)) {
            if (item != null) {
                description = item.getDataText();
            }
        }
        if (((dirtyFlags & 0x2031L) != 0)) {
            todoText = patientNameMissing ? tvTodo.getResources().getString(com.sellarel.subscribe.R.string.todo) : description;
        }

        // Each view is written under the same mask that gated its value above, so no view is set
        // from a value that this pass did not read.
        if ((dirtyFlags & 0x2041L) != 0) {
            // stateText is a string resource id; 0 means none, so the text is cleared instead of
            // looked up.
            if (stateText != 0) {
                this.tvStatus.setText(stateText);
            } else {
                TextViewBindingAdapter.setText(this.tvStatus, null);
            }
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            ServiceTagViewHolder.setTagBackground(this.tvStatus, stateBackground);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            this.tvStatus.setTextColor(stateTextColor);
        }
        if ((dirtyFlags & 0x2003L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.ivPrefix, prefixDrawable);
            this.ivPrefix.setVisibility(prefixVisibility);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            this.headerLayout.setVisibility(headerVisibility);
            this.tvTitle.setVisibility(titleVisibility);
            // tvMessage receives the item's title text, under the same mask as the header and
            // title visibility switch.
            TextViewBindingAdapter.setText(this.tvMessage, message);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            // Runs on a new item, a full refresh or fieldId 57 (0x1000), passing a null url when
            // the item is null.
            ServiceDetailHolder.loadImage(this.ivIcon, iconUrl);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, content);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            this.tvTitle.setTextColor(titleColor);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            TextViewBindingAdapter.setText(this.tvSubtitle, subtitle);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            TextViewBindingAdapter.setText(this.tvDate, patientName);
        }
        if ((dirtyFlags & 0x2031L) != 0) {
            TextViewBindingAdapter.setText(this.tvTodo, todoText);
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            TextViewBindingAdapter.setText(this.tvExtra, tagText);
        }
    }
}
