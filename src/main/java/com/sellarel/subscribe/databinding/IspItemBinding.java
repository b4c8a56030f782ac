/*
 * Binds one ConsultService product to a service list row: the icon image, a price split across two
 * text views, and the visibility of a badge, a discount label and a coupon tag. setProduct
 * registers the product as an observable in local slot 0, so its property changes reach
 * onFieldChange and onChangeProduct, which turn each change into a dirty bit. executeBindings then
 * recomputes only the values whose input bits are set. Bits 0x1 to 0x8 come from outside, while
 * higher bits are set inside executeBindings to record which branch of each condition was taken
 * and so steer the later steps.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.viewholder.ServiceImageViewHolder;

public class IspItemBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These three views are found only by id and executeBindings never writes them, leaving
        // them to callers; slots 1 to 6 come from the layout's binding tags.
        sViewsWithIds.put(R.id.tv_isp_title, 7);
        sViewsWithIds.put(R.id.tv_isp_price_hide, 8);
        sViewsWithIds.put(R.id.tv_isp_price_integer_hide, 9);
    }
    // views
    public final android.widget.ImageView badgeImage;
    public final android.widget.TextView discountText;
    public final android.widget.ImageView iconImage;
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.TextView tagText;
    public final android.widget.TextView priceText;
    public final android.widget.TextView priceHideText;
    public final android.widget.TextView priceHintText;
    public final android.widget.TextView priceIntegerHideText;
    public final android.widget.TextView titleText;
    // variables
    private ConsultService product;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public IspItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 tells the base class this binding observes one object, the product that setProduct
        // registers in slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.badgeImage = (android.widget.ImageView) bindings[5];
        this.badgeImage.setTag(null);
        this.discountText = (android.widget.TextView) bindings[6];
        this.discountText.setTag(null);
        this.iconImage = (android.widget.ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tagText = (android.widget.TextView) bindings[4];
        this.tagText.setTag(null);
        this.priceText = (android.widget.TextView) bindings[2];
        this.priceText.setTag(null);
        this.priceHideText = (android.widget.TextView) bindings[8];
        this.priceHintText = (android.widget.TextView) bindings[3];
        this.priceHintText.setTag(null);
        this.priceIntegerHideText = (android.widget.TextView) bindings[9];
        this.titleText = (android.widget.TextView) bindings[7];
        setRootTag(root);
        // Queues a full first pass so every bound view gets its initial state.
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                // 0x8 is the full-refresh bit; every mask tested in executeBindings (0xf, 0xd,
                // 0xb, 0x9) includes it, so this one bit rebinds all views.
                mDirtyFlags = 0x8;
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
    public void setProduct(ConsultService Product) {
        // Moves the change listener onto the new product before the field is stored, so property
        // changes of the new product trigger onChangeProduct.
        updateRegistration(0, Product);
        this.product = Product;
        synchronized(this) {
            // 0x1 marks the product as replaced and, like 0x8, falls in every mask.
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(96);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is observed, so any other local id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeProduct((ConsultService) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProduct(ConsultService Product, int fieldId) {
        // A change of all properties sets 0x1 and rebinds everything. Property 58 sets 0x2, which
        // only refreshes the image (mask 0xb). Property 110 sets 0x4, which only refreshes the
        // price text (mask 0xd). Returning true asks the framework to schedule a rebind; other ids
        // return false and cause no pass.
        if (fieldId == com.sellarel.subscribe.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1;
            }
            return true;
        }
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x2;
            }
            return true;
        }
        else if (fieldId == 110) {
            synchronized(this) {
                    mDirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sellarel.subscribe.model.ConsultService product = this.product;
        // The DATA constant is read under the same mask 0xd as the type comparison that uses it.
        java.lang.String dataType = ((dirtyFlags & 0xd) != 0) ? com.sellarel.subscribe.model.ConsultService.DATA : null;
        int badgeVisibility = android.view.View.VISIBLE;
        boolean productHasTipCustomService = false;
        boolean flagTypeDATA = false;
        int productHasTipCustomServiceVISIBLEGONE = 0;
        java.lang.String productImageUrl = null;

        if ((dirtyFlags & 0xf) != 0) {


                if ((dirtyFlags & 0xd) != 0) {

                    java.lang.String productType = null;
                    if (product != null) {
                        // read product.type
                        productType = product.getType();
                    }
                    // The type match ignores case; a null product or a null type counts as not
                    // DATA.
                    flagTypeDATA = (productType!=null) ? productType.equalsIgnoreCase(dataType) : false;
                    if ((dirtyFlags & 0xd) != 0) {
                        // DATA rows set 0x80 and 0x2000000, other rows set 0x40 and 0x1000000; the
                        // price steps below run only under 0x40 or 0x1000000, so a DATA row never
                        // reads the extension price.
                        if(flagTypeDATA) {
                                dirtyFlags |= 0x80;
                                dirtyFlags |= 0x2000000;
                        }
                        else {
                                dirtyFlags |= 0x40;
                                dirtyFlags |= 0x1000000;
                        }
                    }
                }

                // The image URL is refreshed for a new product, a full pass, or a change of
                // property 58.
                if ((dirtyFlags & 0xb) != 0) {

                        if (product != null) {
                            // read product.imageUrl
                            productImageUrl = product.getImageUrl();
                        }
                }

                if ((dirtyFlags & 0x9) != 0) {



                            if (product != null) {
                                // read product.hasTipCustomService()
                                productHasTipCustomService = product.hasTipCustomService();
                            }

                            if ((dirtyFlags & 0x9) != 0) {
                                // Without the tip this sets 0x10, 0x10000 and 0x400000, and the
                                // later coupon-count and coupon-check steps run only under 0x10000
                                // and 0x400000.
                                if(productHasTipCustomService) {
                                        dirtyFlags |= 0x20;
                                        dirtyFlags |= 0x20000;
                                        dirtyFlags |= 0x800000;
                                }
                                else {
                                        dirtyFlags |= 0x10;
                                        dirtyFlags |= 0x10000;
                                        dirtyFlags |= 0x400000;
                                }
                            }


                            // The discount label is VISIBLE only when the product has the
                            // custom-service tip.
                            productHasTipCustomServiceVISIBLEGONE = (productHasTipCustomService)?android.view.View.VISIBLE:android.view.View.GONE;
                }
        }
        boolean showBadge = true;
        int productExtensionCouponNum = 0;
        boolean productExtensionCouponNumInt0 = false;
        boolean productExtensionPriceIsEmpty = false;
        int productExtensionCouponNumInt0VISIBLEGONE = 0;
        com.sellarel.subscribe.model.ConsultService.ServiceDetail productExtension = null;
        java.lang.String productExtensionPrice = null;
        // 0x1010040 is 0x1000000 | 0x10000 | 0x40, so the extension is read when a price is needed
        // (not DATA) or coupons matter (no tip).
        if ((dirtyFlags & 0x1010040) != 0) {


                        if (product != null) {
                            // read product.extension
                            productExtension = product.getExtension();
                        }
                        if ((dirtyFlags & 0x1000040) != 0) {

                                if (productExtension != null) {
                                    // read product.extension.price
                                    productExtensionPrice = productExtension.price;
                                }
                                // priceIsEmpty decides below whether the price counts as free; a
                                // non-empty price sets 0x40000 so the "0.00" comparison runs.
                                productExtensionPriceIsEmpty = StringUtil.isEmpty(productExtensionPrice);

                                if ((dirtyFlags & 0x1000040) != 0) {
                                    if(productExtensionPriceIsEmpty) {
                                            dirtyFlags |= 0x80000;
                                    }
                                    else {
                                            dirtyFlags |= 0x40000;
                                    }
                                }
                        }
                        if ((dirtyFlags & 0x10000) != 0) {
                                if (productExtension != null) {
                                    // read product.extension.couponNum
                                    productExtensionCouponNum = productExtension.couponNum;
                                }
                                // read (product.extension.couponNum)>(int0)
                                productExtensionCouponNumInt0 = (productExtensionCouponNum) > (0);

                                if ((dirtyFlags & 0x10000) != 0) {
                                    if(productExtensionCouponNumInt0) {
                                            dirtyFlags |= 0x200000;
                                    }
                                    else {
                                            dirtyFlags |= 0x100000;
                                    }
                                }


                                // Coupon visibility is VISIBLE only for couponNum > 0: a count of
                                // 3 gives VISIBLE, a count of 0 gives GONE, and a null extension
                                // leaves the count at 0.
                                productExtensionCouponNumInt0VISIBLEGONE = (productExtensionCouponNumInt0)?android.view.View.VISIBLE:android.view.View.GONE;
                        }
        }

        boolean notProductHasTipCustomService = false;
        if ((dirtyFlags & 0x400000) != 0) {
                // read !product.hasTipCustomService()
                notProductHasTipCustomService = !productHasTipCustomService;

                if ((dirtyFlags & 0x400000) != 0) {
                    if(notProductHasTipCustomService) {
                            dirtyFlags |= 0x8000;
                    }
                    else {
                            dirtyFlags |= 0x4000;
                    }
                }
        }
        // With the tip the coupon tag is GONE whatever the coupon count; without it the tag
        // follows the coupon count. The value is only applied when 0x9 is set.
        int tagVisibility = ((dirtyFlags & 0x9) != 0) ? (productHasTipCustomService ? android.view.View.GONE : productExtensionCouponNumInt0VISIBLEGONE) : 0;

        // Re-reads the extension and coupon count under 0x8000; it yields the same values as the
        // 0x10000 block, since both bits are set together when there is no tip.
        if ((dirtyFlags & 0x8000) != 0) {
            if (product != null) {
                // read product.extension
                productExtension = product.getExtension();
            }
                if (productExtension != null) {
                    // read product.extension.couponNum
                    productExtensionCouponNum = productExtension.couponNum;
                }
                // read (product.extension.couponNum)>(int0)
                productExtensionCouponNumInt0 = (productExtensionCouponNum) > (0);

                if ((dirtyFlags & 0x10000) != 0) {
                    if(productExtensionCouponNumInt0) {
                            dirtyFlags |= 0x200000;
                    }
                    else {
                            dirtyFlags |= 0x100000;
                    }
                }
        }

        boolean productExtensionPriceFree = false;
        if ((dirtyFlags & 0x40000) != 0) {

                // A non-empty price counts as free when StringUtil.equals matches it with "0.00".
                productExtensionPriceFree = StringUtil.equals(productExtensionPrice, "0.00");
        }

        // coupons only count when there is no custom service tip
        if ((dirtyFlags & 0x400000) == 0 || !notProductHasTipCustomService) {
                productExtensionCouponNumInt0 = false;
        }
        if ((dirtyFlags & 0x1000040) != 0) {

                // An empty price also counts as free, so both an empty price and "0.00" take the
                // free branch; for a non-DATA row the result then sets 0x200 or 0x100 for the
                // integer part and 0x2000 or 0x1000 for the fraction text.
                if(productExtensionPriceIsEmpty) {
                        productExtensionPriceFree = true;
                }
                if ((dirtyFlags & 0x40) != 0) {
                    if(productExtensionPriceFree) {
                            dirtyFlags |= 0x200;
                    }
                    else {
                            dirtyFlags |= 0x100;
                    }
                }
                if ((dirtyFlags & 0x1000000) != 0) {
                    if(productExtensionPriceFree) {
                            dirtyFlags |= 0x2000;
                    }
                    else {
                            dirtyFlags |= 0x1000;
                    }
                }
        }
        else {
                // DATA rows are never treated as free here.
                productExtensionPriceFree = false;
        }

        if ((dirtyFlags & 0x9) != 0) {

                // With the tip showBadge stays true, so the badge is shown together with the
                // discount label; without it the badge shows only when couponNum > 0 and the
                // product has no tip.
                if(!productHasTipCustomService) {
                        showBadge = productExtensionCouponNumInt0;
                }
                if ((dirtyFlags & 0x9) != 0) {
                    if(showBadge) {
                            dirtyFlags |= 0x800;
                    }
                    else {
                            dirtyFlags |= 0x400;
                    }
                }
                if(!showBadge) {
                        badgeVisibility = android.view.View.GONE;
                }
        }
        java.lang.String productExtensionPriceInteger = null;
        // 0x100 means a non-DATA row whose price is not free; only then is the integer part of the
        // price read.
        if ((dirtyFlags & 0x100) != 0) {


                        if (productExtension != null) {
                            // read product.extension.getPriceInteger()
                            productExtensionPriceInteger = productExtension.getPriceInteger();
                        }
        }
        java.lang.String productExtensionPriceFractionProductExtensionUnit = null;
        // 0x1000 is the same condition for the fraction and unit, which are joined with no
        // separator into the text for priceText.
        if ((dirtyFlags & 0x1000) != 0) {
                java.lang.String productExtensionPriceFraction = null;
                java.lang.String productExtensionUnit = null;
                if (productExtension != null) {
                    // read product.extension.priceFraction
                    productExtensionPriceFraction = productExtension.getPriceFraction();
                    // read product.extension.unit
                    productExtensionUnit = productExtension.unit;
                }
                productExtensionPriceFractionProductExtensionUnit = productExtensionPriceFraction + productExtensionUnit;
        }

        // A free non-DATA row replaces the integer part with a fixed label, a non-free row keeps
        // the value read above, and a DATA row gets null here.
        if ((dirtyFlags & 0x40) != 0) {

                if(productExtensionPriceFree) {
                        productExtensionPriceInteger = "\u514d\u8d39";
                }
        }
        else {
                productExtensionPriceInteger = null;
        }
        // A free row gets an empty fraction, so priceText is blank next to the label in
        // priceHintText.
        if ((dirtyFlags & 0x1000000) != 0) {

                if(productExtensionPriceFree) {
                        productExtensionPriceFractionProductExtensionUnit = "";
                }
        }
        else {
                productExtensionPriceFractionProductExtensionUnit = null;
        }

        java.lang.String priceHint = null;
        // For DATA rows both price views get empty strings. Otherwise priceHintText shows the
        // integer part or the free label and priceText shows fraction plus unit. For example,
        // price "0.00" gives the label and "", and any other non-empty price gives
        // getPriceInteger() and fraction plus unit.
        if ((dirtyFlags & 0xd) != 0) {
                priceHint = flagTypeDATA ? "" : productExtensionPriceInteger;
                if(flagTypeDATA) {
                        productExtensionPriceFractionProductExtensionUnit = "";
                }
        }
        else {
                // When 0xd is clear the price views are not written, so this value is discarded.
                productExtensionPriceFractionProductExtensionUnit = null;
        }
        // The visibility views are only written for a new product or a full pass, not for the two
        // property-specific changes.
        if ((dirtyFlags & 0x9) != 0) {

            this.badgeImage.setVisibility(badgeVisibility);
            this.discountText.setVisibility(productHasTipCustomServiceVISIBLEGONE);
            this.tagText.setVisibility(tagVisibility);
        }
        if ((dirtyFlags & 0xb) != 0) {

            // Image loading is handed to ServiceImageViewHolder.showImage with the URL, which is
            // null for a null product.
            ServiceImageViewHolder.showImage(this.iconImage, productImageUrl);
        }
        if ((dirtyFlags & 0xd) != 0) {

            // priceText receives the fraction and unit, and priceHintText receives the integer
            // part, the free label or an empty string.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, productExtensionPriceFractionProductExtensionUnit);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceHintText, priceHint);
        }
    }
}
