/*
 * Binds a MessageContent item to a row showing one styled description text and an icon. setItem
 * stores the item and sets dirty bit 0x1, while invalidateAll and markDirty set bit 0x2.
 * executeBindings, run by the framework after requestRebind, reads the item's Spanned content and
 * puts it into the description view; the icon is exposed for callers and never written here.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;

public class MdrfiBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the icon is found by id, at slot 2; the description at slot 1 and the root at slot
        // 0 come from the layout's binding tags.
        sViewsWithIds.put(R.id.iv_mdrfi_icon, 2);
    }
    // views
    public final android.widget.ImageView iconImage;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView descText;
    // variables
    private com.sellarel.subscribe.model.MessageContent item;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public MdrfiBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.iconImage = (android.widget.ImageView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.descText = (android.widget.TextView) bindings[1];
        this.descText.setTag(null);
        setRootTag(root);
        markDirty();
    }
    @Override
    public void invalidateAll() {
        // Replaces any pending bits with the full-refresh bit and schedules a pass.
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                mDirtyFlags = 0x2;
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
    public void setItem(MessageContent Item) {

        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1;
        }
        // Notifies property listeners of this binding before the rebind is scheduled.
        notifyPropertyChanged(88);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags in one locked step keeps a concurrent setItem from
            // being lost; it sets a new bit and causes another pass.
            mDirtyFlags = 0;
        }
        com.sellarel.subscribe.model.MessageContent Item = this.item;
        Spanned itemSpannedContent = null;

        // Mask 0x3 covers both a new item and a full refresh, so either one re-reads the content;
        // a null item leaves it null and clears the text.
        if ((dirtyFlags & 0x3) != 0) {

                if (Item != null) {
                    // read Item.getContentSpanned()
                    itemSpannedContent = Item.getContentSpanned();
                }
        }
        if ((dirtyFlags & 0x3) != 0) {

            // The Spanned value is passed as text, so its styling spans reach the view.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descText, itemSpannedContent);
        }
    }
}
