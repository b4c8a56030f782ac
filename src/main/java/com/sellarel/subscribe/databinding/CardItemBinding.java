/*
 * Binds one ServiceTip to a card layout of seven views: a CardView, an icon and four text views
 * under a LinearLayout root. setItem registers the tip in observable slot 0 and marks it dirty.
 * Property changes from the tip arrive through onFieldChange and onChangeItem, and each sets one
 * bit in mDirtyFlags. executeBindings, run later by the data-binding framework, takes and clears
 * those bits under the lock and re-runs only the getters and view setters whose masks overlap
 * them. Bit 0x40 is the invalidate-all bit and is part of every mask, so invalidateAll forces a
 * full refresh.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.model.ServiceTip;

public class CardItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private ServiceTip mItem;

    /**
     * Starts with every bit set; the constructor replaces this with 0x40 straight away through
     * invalidateAll.
     */
    private long mDirtyFlags = -1;
    private final CardView cardView;
    public final ImageView icon;
    private final LinearLayout layoutRoot;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView priceText;
    public final TextView unitText;

    public CardItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, local id 0, which setItem fills and onFieldChange
        // dispatches on.
        super(bindingComponent, root, 1);
        // There is no id map, so every view is found by its binding tag and the array index is the
        // tag number; the setTag(null) calls then drop those tags from the views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[2];
        this.icon.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.cardView = (CardView) bindings[1];
        this.cardView.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[6];
        this.subtitleText.setTag(null);
        this.priceText = (TextView) bindings[3];
        this.priceText.setTag(null);
        this.unitText = (TextView) bindings[5];
        this.unitText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment replaces any partial bits, which loses nothing because 0x40 is in
            // every mask tested by executeBindings.
            mDirtyFlags = 0x40;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until executeBindings zeroes the flags, and again after
            // any setItem or field change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(ServiceTip Item) {
        // Points slot 0 at the new tip, so later property changes from that tip reach
        // onFieldChange with local id 0.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            // Bit 0x1 is in every item mask, so a new tip has all of its getters re-read on the
            // next pass.
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(97);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ServiceTip) object, fieldId);
        }
        return false;
    }

    /**
     * Turns a changed field id into one dirty bit, and the masks in executeBindings decide what
     * that bit refreshes: 37 (0x2) only the colours and title visibility, 119 (0x4) only the icon,
     * 75 (0x8) only the price text, 107 (0x10) only the unit text and 44 (0x20) only the subtitle.
     * Any other id returns false, so the framework schedules no rebind.
     */
    private boolean onChangeItem(ServiceTip Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        } else if (fieldId == 119) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        } else if (fieldId == 75) {
            synchronized (this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        } else if (fieldId == 107) {
            synchronized (this) {
                mDirtyFlags |= 0x10;
            }
            return true;
        } else if (fieldId == 44) {
            synchronized (this) {
                mDirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change that lands during this pass sets fresh
        // bits for a later pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ServiceTip Item = mItem;
        CharSequence titleValue = null;
        String ItemBadge;
        Spanned title;
        String ItemSummary;
        String content;
        int iconVisibility;
        int titleVisibility;
        int cardColor;
        int priceColor;
        int unitColor;
        boolean titleMissing;

        // 0x7f covers every bit; each getter below runs only when its own mask matches, and a null
        // item gives null or false defaults.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x51L) != 0 && Item != null) {
                content = Item.getContent();
            } else {
                content = null;
            }
            // For example, a change to field 44 leaves only 0x20: 0x61 matches, so getBadge is
            // read, while 0x51, 0x49, 0x45, 0x41 and 0x43 miss and those views keep their current
            // values.
            ItemBadge = (dirtyFlags & 0x61L) != 0 && Item != null ? Item.getBadge() : null;
            ItemSummary = (dirtyFlags & 0x49L) != 0 && Item != null ? Item.getSummary() : null;
            if ((dirtyFlags & 0x45L) != 0) {
                boolean recommended;
                if (Item != null) {
                    recommended = Item.isRecommended();
                } else {
                    recommended = false;
                }
                dirtyFlags = recommended ? dirtyFlags | 0x1000L : dirtyFlags | 0x800L;
                // INVISIBLE rather than GONE keeps the icon's space in the layout; a null item
                // counts as not recommended.
                iconVisibility = recommended ? View.VISIBLE : View.INVISIBLE;
            } else {
                iconVisibility = 0;
            }
            if ((dirtyFlags & 0x41L) != 0) {
                if (Item != null) {
                    title = Item.getFormattedTitle();
                } else {
                    title = null;
                }
                // Only a null Spanned counts as missing; an empty one is shown as it is.
                titleMissing = title == null;
                dirtyFlags = titleMissing ? dirtyFlags | 0x40000L : dirtyFlags | 0x20000L;
            } else {
                title = null;
                titleMissing = false;
            }
            if ((dirtyFlags & 0x43L) != 0) {
                boolean disabled;
                if (Item != null) {
                    disabled = !Item.isEnabled();
                } else {
                    // A null item is treated as enabled, so it gets the second colour of each pair
                    // and a visible title.
                    disabled = false;
                }
                dirtyFlags = disabled ? dirtyFlags | 0x100L | 0x400L | 0x4000L | 0x10000L : dirtyFlags | 0x80L | 0x200L | 0x2000L | 0x8000L;
                // grey colours and a hidden title for a disabled item
                priceColor = Color.parseColor(disabled ? "#8e8e8e" : "#1a1a1a");
                unitColor = Color.parseColor(disabled ? "#b5b5b5" : "#808080");
                cardColor = Color.parseColor(disabled ? "#b6b6b6" : "#2ac1c3");
                titleVisibility = disabled ? View.GONE : View.VISIBLE;
            } else {
                titleVisibility = 0;
                cardColor = 0;
                priceColor = 0;
                unitColor = 0;
            }
        } else {
            ItemBadge = null;
            title = null;
            ItemSummary = null;
            content = null;
            iconVisibility = 0;
            titleVisibility = 0;
            cardColor = 0;
            priceColor = 0;
            unitColor = 0;
            titleMissing = false;
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // The placeholder stands in for a null title; for example, on the first pass before
            // any setItem the title view reads --.
            titleValue = titleMissing ? "--" : title;
        }
        if ((dirtyFlags & 0x45L) != 0) {

            this.icon.setVisibility(iconVisibility);
        }
        // The card colour, title visibility and both text colours are written together because all
        // four come from the single enabled check.
        if ((dirtyFlags & 0x43L) != 0) {

            this.cardView.setCardBackgroundColor(cardColor);
            this.titleText.setVisibility(titleVisibility);
            this.priceText.setTextColor(priceColor);
            this.unitText.setTextColor(unitColor);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleText, ItemBadge);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.priceText, ItemSummary);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.unitText, content);
        }
    }
}
