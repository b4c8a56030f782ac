/*
 * Binds one ServiceTip to a card layout. Its title, summary, content and badge go to four
 * TextViews, and its enabled state picks the card background and two text colors. setItem observes
 * the item in field slot 0, so property changes come through onFieldChange to onChangeItem, which
 * turns each known property id into one dirty bit. executeBindings snapshots and clears those
 * bits, calls only the getters whose mask they hit, and writes only the matching views. Flags are
 * read and written under the instance lock, while view writes run outside it.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.model.ServiceTip;

public class ServiceItemBinding3 extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // With no id map, mapBindings finds all six views through the binding tags in the layout,
        // and the constructor then clears those tags.
        sViewsWithIds = null;
    }

    // views
    public final TextView tvFirstLabel;
    public final TextView tvSecondLabel;
    public final TextView tvTag;
    public final TextView tvStatus;
    private final CardView cardView;
    // variables
    private ServiceTip item;
    /**
     * Bits 0x1 to 0x20 follow the item and its properties, and 0x40 marks a full invalidation.
     * Starting at -1 makes every mask match until the first pass.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public ServiceItemBinding3(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-field slot, which setItem uses for the item.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cardView = (CardView) bindings[1];
        this.cardView.setTag(null);
        this.tvFirstLabel = (TextView) bindings[3];
        this.tvFirstLabel.setTag(null);
        this.tvSecondLabel = (TextView) bindings[5];
        this.tvSecondLabel.setTag(null);
        this.tvTag = (TextView) bindings[2];
        this.tvTag.setTag(null);
        this.tvStatus = (TextView) bindings[4];
        this.tvStatus.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask tested in executeBindings, so a full invalidation
            // refreshes all text and colors.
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

    public void setItem(ServiceTip Item) {
        // Observes the item in slot 0 so its property changes reach onFieldChange with
        // localFieldId 0. A later call moves the listener to the new item.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            // 0x1 is in every mask, so a new item (or null) rereads all fields.
            dirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its bindable property 97 changed, then schedules a
        // rebind.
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

    // field ids are the generated BR property ids
    private boolean onChangeItem(ServiceTip Item, int fieldId) {
        // Id 0 means the whole object changed, so it sets the same bit as setItem and every view
        // is refreshed.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 75) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 20) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 107) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 44) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        // Returning false for other ids means no rebind is requested for properties that no view
        // reads.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int tagTextColor = 0;
        boolean itemEnabled = false;
        int statusTextColor = 0;
        com.sellarel.subscribe.model.ServiceTip item = this.item;
        int cardBackgroundColor = 0;
        String itemContent = null;
        String itemBadge = null;
        java.lang.String itemTitle = null;
        java.lang.String itemSummary = null;

        // 0x7f is the union of all item and invalidation bits, so if none of them is set nothing
        // is read.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Each mask is 0x40, plus 0x1, plus one property bit. For example, a change to
            // property 75 sets 0x4, which hits 0x45 but not 0x49, so only the summary is read and
            // only tvTag's text is rewritten.
            if ((dirtyFlags & 0x51L) != 0) {

                    // With a null item the string stays null and the view's text is set from null.
                    if (item != null) {
                        // read item.content
                        itemContent = item.getContent();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (item != null) {
                        // read item.badge
                        itemBadge = item.getBadge();
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (item != null) {
                        // read item.title
                        itemTitle = item.getTitle();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (item != null) {
                        // read item.summary
                        itemSummary = item.getSummary();
                    }
            }
            if ((dirtyFlags & 0x43L) != 0) {


                    // read item.enabled
                    itemEnabled = (item != null) ? item.isEnabled() : false;
                if((dirtyFlags & 0x43L) != 0) {
                    if(itemEnabled) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                }

                // Each pair lists the enabled choice first. With a null item, enabled is false and
                // the second color of each pair is used.
                tagTextColor = Color.parseColor(itemEnabled ? "#8e8e8e" : "#1a1a1a");
                statusTextColor = Color.parseColor(itemEnabled ? "#b5b5b5" : "#808080");
                cardBackgroundColor = Color.parseColor(itemEnabled ? "#b6b6b6" : "#2ac1c3");
            }
        }
        // Colors are rewritten only for the enabled bit, the item bit or a full invalidation, so a
        // title change alone leaves them as they are.
        if ((dirtyFlags & 0x43L) != 0) {
            this.cardView.setCardBackgroundColor(cardBackgroundColor);
            this.tvTag.setTextColor(tagTextColor);
            this.tvStatus.setTextColor(statusTextColor);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // Property 20 (bit 0x8) drives this label.
            TextViewBindingAdapter.setText(this.tvFirstLabel, itemTitle);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.tvSecondLabel, itemBadge);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.tvTag, itemSummary);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // tvStatus takes its text from content under 0x51 and its color from the enabled state
            // under 0x43, so either mask can update it.
            TextViewBindingAdapter.setText(this.tvStatus, itemContent);
        }
    }
}
