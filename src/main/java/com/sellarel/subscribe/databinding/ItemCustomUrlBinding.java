/*
 * Shows the title of a SubscribeInfo.SubscribeItem in one text view. setItem stores the item and
 * ORs in 0x1, and invalidateAll resets the flags to 0x2. executeBindings takes the flags under the
 * lock and, when either bit is set, copies the item's title into tvLink.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.model.SubscribeInfo;

/**
 * Binds an attached link row: the link text shows the item title.
 */
public class ItemCustomUrlBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_link, 1);
    }

    public final TextView tvLink;
    private final LinearLayout rootLayout;
    /**
     * May be null, in which case a pass writes null text to tvLink.
     */
    private SubscribeInfo.SubscribeItem item;
    private long dirtyFlags = -1L;

    public ItemCustomUrlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.tvLink = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    public void setItem(SubscribeInfo.SubscribeItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public SubscribeInfo.SubscribeItem getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String title = null;
        // 0x3 covers both the item bit and the invalidate-all bit. For example, a setItem after
        // the first pass leaves the flags at 0x1, and 0x1 & 0x3 is nonzero, so the title is read.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            title = item.getTitle();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs even when item is null, so the old title is replaced by null text.
            // TextViewBindingAdapter.setText skips the write when the text is unchanged.
            TextViewBindingAdapter.setText(this.tvLink, title);
        }
    }
}
