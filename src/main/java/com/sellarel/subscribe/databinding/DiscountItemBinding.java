/*
 * Binds one ServicePrice to a row with an icon, a discount line, a price line, a unit line and a
 * note, under a RelativeLayout root. setItem registers the price in observable slot 0 and sets bit
 * 0x1, and invalidateAll sets bit 0x2. executeBindings runs its whole body when either bit is set,
 * so every view is written on each pass. Which price lines are visible depends on whether the
 * charge exactly equals the basic price.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServicePrice;
import com.sellarel.subscribe.viewholder.ServiceImageViewHolder;

public class DiscountItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private ServicePrice mItem;

    private long mDirtyFlags = -1;
    public final ImageView icon;
    private final RelativeLayout layoutRoot;
    public final TextView titleText;
    public final TextView priceText;
    public final TextView unitText;
    public final TextView noteText;

    public DiscountItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Six views, all found by binding tag because there is no id map: root at 0, icon 1, note
        // 2, title 3, price 4, unit 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.layoutRoot = (RelativeLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.priceText = (TextView) bindings[4];
        this.priceText.setTag(null);
        this.unitText = (TextView) bindings[5];
        this.unitText.setTag(null);
        this.noteText = (TextView) bindings[2];
        this.noteText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the invalidate bit; together with the item bit 0x1 it forms the 0x3 mask
            // used throughout executeBindings.
            mDirtyFlags = 2;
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

    public void setItem(ServicePrice Item) {
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(95);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ServicePrice) object, fieldId);
        }
        return false;
    }

    /**
     * Only the all-fields id counts; a change reported for a single property returns false and
     * leaves the views as they are.
     */
    private boolean onChangeItem(ServicePrice Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ServicePrice Item = mItem;
        String discount = null;

        float basePrice = 0;
        String imageUrl = null;
        String message = null;
        String unit = null;
        float price = 0;
        boolean priceIsDiscount = false;
        String priceWithUnit = null;

        if ((dirtyFlags & 0x3L) != 0) {

            // With a null item, price and basePrice stay 0 and unit, message and imageUrl stay
            // null.
            if (Item != null) {
                price = Item.getCharge();
                // read Item.unit
                unit = Item.getUnit();
                // read Item.name
                message = Item.getName();
                // read Item.imageUrl
                imageUrl = Item.getImageUrl();
                basePrice = Item.getBasic();
            }
            // read @string/discount + price
            discount = titleText.getResources().getString(R.string.discount) + price;

            // Exact float equality: priceIsDiscount is true only when charge and basic match
            // exactly, which includes the null-item case where both are 0.
            priceIsDiscount = (price == basePrice);

            // Floats are appended in Java's float-to-string form, so a charge of 8.5 with unit
            // "/m" gives the resource text followed by 8.5/m, and a charge of 10 appears as 10.0.
            discount = discount + unit;

            // The basic price with its unit feeds both priceText and unitText below; a basic of 10
            // with unit "/m" gives 10.0/m.
            priceWithUnit = basePrice + unit;
            if ((dirtyFlags & 0x3L) != 0) {
                if (priceIsDiscount) {

                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {

                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ServiceImageViewHolder.showImage(this.icon, imageUrl);
            TextViewBindingAdapter.setText(this.titleText, discount);
            // With equal prices only priceText is visible, holding the basic price. Otherwise
            // titleText and unitText are visible: for a charge of 8.5 and a basic of 10 they show
            // the discount string and 10.0 with its unit.
            this.titleText.setVisibility(priceIsDiscount ? View.GONE : View.VISIBLE);
            TextViewBindingAdapter.setText(this.priceText, priceWithUnit);
            this.priceText.setVisibility(priceIsDiscount ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.unitText, priceWithUnit);
            this.unitText.setVisibility(priceIsDiscount ? View.GONE : View.VISIBLE);
            // The note shows the item's name and is written on every pass regardless of the price
            // comparison.
            TextViewBindingAdapter.setText(this.noteText, message);
        }
    }
}
