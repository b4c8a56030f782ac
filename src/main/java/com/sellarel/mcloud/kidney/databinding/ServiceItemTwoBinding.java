/*
 * Binds a HomeMessage to a second row layout: the tip goes to nameText, the title to subtitleText
 * and diffTime to priceText. setItem and the property callbacks collect dirty bits in mDirtyFlags,
 * and executeBindings takes and clears them and rewrites only the matching TextViews. The bit
 * order differs from the first row binding, so masks cannot be copied between the two.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.mcloud.kidney.R;

public class ServiceItemTwoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the avatar, in slot 4, is found by id; the root and the three texts fill slots 0 to 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_avatar_icon, 4);
    }

    public final ImageView avatarIcon;
    public final TextView nameText;
    public final TextView subtitleText;
    public final TextView priceText;
    private final ConstraintLayout rootLayout;
    private HomeMessage mItem;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10, which
     * every mask below contains.
     */
    private long mDirtyFlags = -1;

    /**
     * One observable slot is declared for the item. The tags are cleared after lookup, and
     * invalidateAll schedules the first full binding.
     */
    public ServiceItemTwoBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.avatarIcon = (ImageView) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.subtitleText = (TextView) bindings[1];
        this.subtitleText.setTag(null);
        this.priceText = (TextView) bindings[2];
        this.priceText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registering before storing routes the new item's property changes here. Bit 0x1 is in every
     * mask, so all three texts refresh.
     */
    public void setItem(HomeMessage Item) {
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    public HomeMessage getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((HomeMessage) object, fieldId);
        }
        return false;
    }

    /**
     * Here property 108 sets 0x2, 39 sets 0x4 and 107 sets 0x8. Example: property 39 sets 0x4, and
     * only mask 0x15 contains it, so the next pass rewrites only priceText with diffTime.
     */
    private boolean onChangeItem(HomeMessage Item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 39) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 107) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps changes made during this pass for the next
        // rebind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTip = null;
        java.lang.String itemDiffTime = null;
        java.lang.String itemTitle = null;
        HomeMessage item = mItem;
        // True when the tip is null, including when the item is null; it drives both the empty
        // text and the GONE visibility of nameText.
        boolean itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface = false;
        int itemTipGoneVISIBLE = 0;
        java.lang.CharSequence itemTipHtml = null;
        java.lang.CharSequence itemTipText = null;

        if ((dirtyFlags & 0x1fL) != 0) {

            // Mask 0x15 ties diffTime to bit 0x4.
            if (((dirtyFlags & 0x15L) != 0)) {
                if (item != null) {
                    // read item.diffTime
                    itemDiffTime = item.getDiffTime();
                }
            }
            // Mask 0x19 ties the tip to bit 0x8.
            if (((dirtyFlags & 0x19L) != 0)) {
                if (item != null) {
                    // read item.tip
                    itemTip = item.getTip();
                }

                // read item.tip == null
                itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface = itemTip == null;
                if (((dirtyFlags & 0x19L) != 0)) {
                    if (itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface) {
                        // 0x80 records a non-null tip and later gates Html.fromHtml, so fromHtml
                        // never receives null.
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if (((dirtyFlags & 0x19L) != 0)) {
                    if (itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }


                // read item.tip == null ? View.GONE : View.VISIBLE
                itemTipGoneVISIBLE = ((itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if (((dirtyFlags & 0x13L) != 0)) {
                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                }
            }
        }
        if ((dirtyFlags & 0x80L) != 0) {

                // read Html.fromHtml(item.tip)
                itemTipHtml = android.text.Html.fromHtml(itemTip);
        }
        // A null tip becomes an empty string so a reused row does not keep the old text.
        if ((dirtyFlags & 0x19L) != 0) {
            // read item.tip == null ? "" : Html.fromHtml(item.tip)
            itemTipText = itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface ? "" : itemTipHtml;
        }


        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, itemTipText);
            this.nameText.setVisibility(itemTipGoneVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, itemTitle);
        }
        // priceText receives diffTime, not a price value.
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.priceText, itemDiffTime);
        }
    }
}
