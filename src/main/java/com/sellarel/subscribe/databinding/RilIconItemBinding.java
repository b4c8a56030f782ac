/*
 * Binds a MessageContent to a LinearLayout row. setModel stores the model and sets a dirty bit,
 * and executeBindings then writes the model's summary to titleText and its detail to subtitleText.
 * The icon is found by its id, but no binding writes to it. onFieldChange returns false, so only
 * setModel or invalidateAll refreshes the row.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;

public class RilIconItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    public final ImageView icon;
    public final TextView subtitleText;
    public final TextView titleText;

    private MessageContent model;
    private long dirtyFlags = -1;
    private final LinearLayout itemLayout;

    public RilIconItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 2 are the tagged layout and the two texts. Slot 3 is the icon, mapped through
        // iv_ril_icon in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = ((ImageView) bindings[3]);
        this.itemLayout = ((LinearLayout) bindings[0]);
        this.itemLayout.setTag(null);
        this.titleText = ((TextView) bindings[1]);
        this.titleText.setTag(null);
        this.subtitleText = ((TextView) bindings[2]);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x2 forces every binding to be refreshed
        synchronized (this) {
            // 0x2 together with the 0x1 model bit makes up the 0x3 mask, so either bit refreshes
            // both texts.
            dirtyFlags = 0x2L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setModel(MessageContent model) {
        // No updateRegistration call is made, so later changes inside the model do not trigger a
        // rebind.
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String viewModelSubtitle = null;
        String viewModelTitle = null;
        MessageContent model = this.model;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null model leaves both values null, and that clears both texts.
            if (model != null) {
                viewModelTitle = model.getSummary();
                viewModelSubtitle = model.getDetail();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitle);
        }
    }

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_ril_icon, 3);
    }

}
