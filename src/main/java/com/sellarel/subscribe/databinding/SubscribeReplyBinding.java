/*
 * Binds a Message2 to three TextViews found by id: title, display content and creation time.
 * setItem registers the message as observed field 0 and sets bit 0x1, and onFieldChange sets the
 * same bit when that message reports a change. invalidateAll sets 0x2 instead. Each path then
 * requests a rebind. executeBindings takes and clears the flags under the lock and writes all
 * three texts when either bit is set, so a null item leaves the three views with null text.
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
import com.sellarel.subscribe.model.Message2;

/**
 * Binds a Message2 row: its title, the displayed content and the creation time. Any property
 * change of the observed message rebinds all three.
 */
public class SubscribeReplyBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_text, 1);
        sViewsWithIds.put(R.id.content_text, 2);
        sViewsWithIds.put(R.id.date_text, 3);
    }

    public final TextView titleText;
    public final TextView contentText;
    public final TextView dateText;
    private final LinearLayout rootLayout;
    private Message2 item;
    /**
     * Every bit starts set, so hasPendingBindings is true even before the constructor's
     * invalidateAll.
     */
    private long dirtyFlags = -1L;

    public SubscribeReplyBinding(DataBindingComponent bindingComponent, View root) {
        // 1 observable local: slot 0 holds the item, the same slot used by updateRegistration and
        // checked in onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.titleText = (TextView) bindings[1];
        this.contentText = (TextView) bindings[2];
        this.dateText = (TextView) bindings[3];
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

    public void setItem(Message2 item) {
        // Registration comes before the field is stored, and it replaces whatever was observed in
        // slot 0 before.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public Message2 getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            // Any property change of the observed item rebinds the row.
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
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
        CharSequence content = null;
        String date = null;
        // 0x3 covers both the item bit 0x1 and the invalidate-all bit 0x2. After construction the
        // flags are 0x2, and 0x2 & 0x3 = 2, so the views are written once even if setItem was
        // never called.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            title = item.getTitle();
            content = item.getDisplayContent();
            date = item.getCreateTime();
        }
        // Kept apart from the null check so a null item still overwrites the three texts with
        // null.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
            TextViewBindingAdapter.setText(this.contentText, content);
            TextViewBindingAdapter.setText(this.dateText, date);
        }
    }
}
