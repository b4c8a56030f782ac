/*
 * Binds the nineteen views of one layout to fields and fills six text views from a ServiceTip held
 * in data. Property changes reported on data set bits in dirtyFlags through onFieldChange and
 * onChangeData. invalidateAll sets a bit that every bind mask includes. executeBindings takes and
 * clears the flags under the lock, calls only the getters whose bits are set, and then writes only
 * the matching views, so a change to one property rewrites one view. After construction, every
 * read and write of dirtyFlags is synchronized on the binding.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ServiceTip;

public class AgreementBinding extends ViewDataBinding {

    /**
     * No other layouts are included, so mapBindings walks only the views of this one.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots 7 to 18 of the bindings array. Slot 0 is the root, and slots 1 to
        // 6 are the tagged views that executeBindings writes.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 7);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 8);
        sViewsWithIds.put(R.id.toolbar_title, 9);
        sViewsWithIds.put(R.id.layout_head, 10);
        sViewsWithIds.put(R.id.divide_head, 11);
        sViewsWithIds.put(R.id.layout_desc, 12);
        sViewsWithIds.put(R.id.layout_agree, 13);
        sViewsWithIds.put(R.id.cb_agree, 14);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.tv_agree, 15);
        sViewsWithIds.put(R.id.layout_duration, 16);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.cbWeek, 17);
        sViewsWithIds.put(R.id.total_fee, 18);
    }

    public final TextView cloudLabel;
    public final CheckBox agreeCheckBox;
    public final CheckBox weekCheckBox;
    public final Toolbar cloudToolbar;
    public final TextView titleText;
    public final TextView totalFee;
    public final TextView agreeText;
    public final TextView descText;
    public final TextView priceText;
    public final TextView statusText;
    public final ImageView backIcon;
    public final LinearLayout agreeLayout;
    public final LinearLayout descLayout;
    public final LinearLayout durationLayout;
    public final LinearLayout headLayout;
    public final View divideHead;
    /**
     * Kept private. executeBindings writes feeValue from data's summary and durationValue from
     * data's title.
     */
    private final LinearLayout rootLayout;
    private final TextView feeValue;
    private final TextView durationValue;

    /**
     * The model that executeBindings reads. When it is null, every text is set to null and
     * cloudLabel gets the label chosen for a not-recommended item.
     */
    private ServiceTip data;
    /**
     * Bit field of pending work: 0x1 for property id 0, 0x2 to 0x20 for the five other observed
     * properties, and 0x40 for a full rebind. The -1 start value is replaced when the constructor
     * calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    public AgreementBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 passed up reserves one observed-field slot, which onFieldChange handles as index
        // 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.backIcon = (ImageView) bindings[8];
        this.cloudLabel = (TextView) bindings[6];
        // Clears the tag that mapBindings used to find this bound view. The same is done for the
        // other five written views and the root.
        this.cloudLabel.setTag(null);
        this.agreeCheckBox = (CheckBox) bindings[14];
        this.weekCheckBox = (CheckBox) bindings[17];
        this.cloudToolbar = (Toolbar) bindings[7];
        this.divideHead = (View) bindings[11];
        this.agreeLayout = (LinearLayout) bindings[13];
        this.descLayout = (LinearLayout) bindings[12];
        this.durationLayout = (LinearLayout) bindings[16];
        this.headLayout = (LinearLayout) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.feeValue = (TextView) bindings[1];
        this.feeValue.setTag(null);
        this.durationValue = (TextView) bindings[5];
        this.durationValue.setTag(null);
        this.titleText = (TextView) bindings[9];
        this.totalFee = (TextView) bindings[18];
        this.agreeText = (TextView) bindings[15];
        this.descText = (TextView) bindings[2];
        this.descText.setTag(null);
        this.priceText = (TextView) bindings[4];
        this.priceText.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        // Sets the 0x40 bit and asks for a rebind, so the first executeBindings fills all six
        // texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask in executeBindings, so this rewrites every bound view. It
            // replaces any pending bits rather than adding to them.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including bits that onChangeData set since the last
            // executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int index, final Object localFieldObject, final int fieldId) {
        // Only slot 0, the data object, is observed. Any other index reports no change.
        switch (index) {
            case 0:
                return onChangeData((ServiceTip) localFieldObject, fieldId);
        }
        return false;
    }

    // Each observed property id of data marks its own dirty bit.
    private boolean onChangeData(ServiceTip data, int fieldId) {
        // Returns true only for the six listed ids. Id 75 maps to 0x2 (summary), 20 to 0x4
        // (description), 107 to 0x8 (content), 26 to 0x10 (title) and 119 to 0x20 (recommended
        // flag). Id 0 maps to 0x1, which every mask below includes.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 75:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 20:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            case 107:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 26:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            case 119:
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot and clears the shared flags under the lock. Bits that another thread
        // sets while the views are being written stay pending for the next pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.sellarel.subscribe.model.ServiceTip data = this.data;
        java.lang.String dataGetSummary = null;
        boolean dataIsRecommended = false;
        boolean dataNotRecommended = false;
        java.lang.String dataGetContent = null;
        java.lang.String dataGetDescription = null;
        java.lang.String dataGetSubtitle = null;
        java.lang.String dataGetTitle = null;

        // 0x7f covers bits 0x1 to 0x40, so if none is set no getter is called. Example: a change
        // to id 75 leaves 0x2, which only the 0x43 mask matches, so only getSummary is called and
        // only feeValue is written.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is 0x1, 0x20 and 0x40. A null data is treated as not recommended.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (data != null) {
                        // read data.isRecommended()
                        dataIsRecommended = data.isRecommended();
                    }


                // read !data.isRecommended()
                dataNotRecommended = !dataIsRecommended;
                if((dirtyFlags & 0x61L) != 0) {
                    if(dataNotRecommended) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }

                // Each of these blocks calls one getter only when its property bit, the 0x1 bit or
                // the 0x40 bit is set. When data is null, the value stays null.
                if ((dirtyFlags & 0x49L) != 0) {

                        if (data != null) {
                            // read data.getContent()
                            dataGetContent = data.getContent();
                        }
                }

                if ((dirtyFlags & 0x45L) != 0) {

                        if (data != null) {
                            // read data.getDescription()
                            dataGetDescription = data.getDescription();
                        }
                }

                if ((dirtyFlags & 0x43L) != 0) {

                        if (data != null) {
                            // read data.getSummary()
                            dataGetSummary = data.getSummary();
                        }
                }

                if ((dirtyFlags & 0x41L) != 0) {

                        if (data != null) {
                            // read data.getSubtitle()
                            dataGetSubtitle = data.getSubtitle();
                        }
                }

                if ((dirtyFlags & 0x51L) != 0) {

                        if (data != null) {
                            // read data.getTitle()
                            dataGetTitle = data.getTitle();
                        }
                }
        }
        // Writes happen after all reads and use the same masks, so a view is written only in the
        // passes where its value was read.
        if ((dirtyFlags & 0x61L) != 0) {
            // Chooses between two fixed labels by the recommended flag. The first label is used
            // when data is null or not recommended.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cloudLabel, ((dataNotRecommended) ? ("立即购买"):("续费")));
        }
        if ((dirtyFlags & 0x43L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.feeValue, dataGetSummary);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.durationValue, dataGetTitle);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descText, dataGetDescription);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, dataGetContent);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, dataGetSubtitle);
        }
    }
}
