/*
 * Shows a HomeMessage as a list row with an avatar slot and three texts. Changes flow the same way
 * as in the detail binding: setItem and property callbacks set bits in mDirtyFlags, and
 * executeBindings takes and clears them and rewrites only the TextViews whose masks match. Any bit
 * stays pending until that pass runs.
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

/**
 * Binds one HomeMessage to a list row: nameText shows the tip, contentText the title, extraView
 * the diffTime. Bits: 0x1 is the item, 0x2 field 108, 0x4 field 107, 0x8 field 39, 0x10 full
 * invalidation.
 */
public class ServiceItemOneBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the avatar, in slot 4, is found by id; slots 0 to 3 are the root and the three texts
     * that the constructor takes from mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_avatar_icon, 4);
    }

    public final ImageView avatarIcon;
    public final TextView nameText;
    public final TextView contentText;
    public final TextView extraView;
    private final ConstraintLayout rootLayout;
    private HomeMessage mItem;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10, which
     * every mask below contains.
     */
    private long mDirtyFlags = -1;

    /**
     * One observable slot is declared for the item. Clearing the tags removes the markers used to
     * find the bound views, and invalidateAll schedules the first full binding.
     */
    public ServiceItemOneBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.avatarIcon = (ImageView) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.contentText = (TextView) bindings[1];
        this.contentText.setTag(null);
        this.extraView = (TextView) bindings[3];
        this.extraView.setTag(null);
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
     * Registering first routes the new item's property changes to onFieldChange. Bit 0x1 is in
     * every mask, so all three texts are rewritten on the next pass.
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
     * Example: property 107 sets 0x4, and only the tip mask 0x15 contains it, so the next pass
     * rewrites only nameText. Unknown ids return false and request nothing.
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
        } else if (fieldId == 107) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 39) {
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
        // The flags are copied and cleared under the lock so that changes during this pass are
        // kept for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemTipGoneVISIBLE = 0;
        java.lang.String itemDiffTime = null;
        java.lang.String itemTip = null;
        java.lang.String itemTitle = null;
        HomeMessage item = mItem;
        // True when the tip is null, including when the item itself is null; it selects both the
        // empty text and the GONE visibility.
        boolean itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface = false;
        java.lang.CharSequence itemTipHtml = null;
        java.lang.CharSequence itemTipText = null;

        if ((dirtyFlags & 0x1fL) != 0) {

            if (((dirtyFlags & 0x19L) != 0)) {
                if (item != null) {
                    // read item.diffTime
                    itemDiffTime = item.getDiffTime();
                }
            }
            if (((dirtyFlags & 0x15L) != 0)) {
                if (item != null) {
                    // read item.tip
                    itemTip = item.getTip();
                }

                // read item.tip == null
                itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface = itemTip == null;
                if (((dirtyFlags & 0x15L) != 0)) {
                    if (itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface) {
                        // 0x80 marks a non-null tip, the only case in which Html.fromHtml runs
                        // below. A null tip instead gives nameText an empty string and hides it.
                        dirtyFlags |= 0x40L | 0x100L;
                    } else {
                        dirtyFlags |= 0x20L | 0x80L;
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
        // A null tip shows as an empty string rather than leaving the previous row's text in a
        // recycled view.
        if ((dirtyFlags & 0x15L) != 0) {
            // read item.tip == null ? "" : Html.fromHtml(item.tip)
            itemTipText = itemArticleNameTextVISIBILITYizeCharactersgtZEROMinterface ? "" : itemTipHtml;
        }


        // The text and the visibility come from the same tip read and are written together under
        // mask 0x15.
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, itemTipText);
            this.nameText.setVisibility(itemTipGoneVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.contentText, itemTitle);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.extraView, itemDiffTime);
        }
    }
}
