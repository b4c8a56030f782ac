/*
 * Binds one ConsultService to a row of an icon and a text view under a LinearLayout root; a second
 * text view is only held as a field. setItem registers the service in observable slot 0, and
 * onChangeItem turns its property changes into dirty bits. executeBindings uses those bits to
 * reload the icon, the text or both. Bit 0x8 is the invalidate bit and is in every mask.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.viewholder.ServiceImageViewHolder;

public class ServiceItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The only id-mapped view: index 3 is found by id, so titleText gets no setTag(null) and
        // is never written by executeBindings.
        sViewsWithIds.put(R.id.tv_service_content, 3);
    }

    // views
    private final LinearLayout layoutRoot;
    private ConsultService mItem;

    private long mDirtyFlags = -1;
    public final ImageView icon;
    public final TextView titleText;
    public final TextView contentText;

    public ServiceItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Four views: root at 0, icon at 1 and contentText at 2 by binding tag, titleText at 3 by
        // id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.contentText = (TextView) bindings[2];
        this.contentText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is in both the icon mask 0xb and the text mask 0xd, so a full invalidation
            // reloads both.
            mDirtyFlags = 8;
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

    public void setItem(ConsultService Item) {
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        // Bit 0x1 set just above is in both masks, so a new service reloads the icon and the text.
        notifyPropertyChanged(96);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ConsultService) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 58 sets 0x2, which is only in the icon mask 0xb, and id 75 sets 0x4, which is only
     * in the text mask 0xd; the all-fields id sets 0x1, which is in both. Other ids return false.
     */
    private boolean onChangeItem(ConsultService Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        } else if (fieldId == 58) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        } else if (fieldId == 75) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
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
            // Taking and zeroing the flags under the lock keeps a change made during this pass for
            // the next one.
            mDirtyFlags = 0;
        }
        final ConsultService Item = mItem;
        String name = null;
        String imageUrl;

        // 0xf covers all four bits; each getter is read only when its own mask matches and the
        // item is not null.
        if ((dirtyFlags & 0xfL) != 0) {
            // read Item.imageUrl
            imageUrl = (dirtyFlags & 0xbL) != 0 && Item != null ? Item.getImageUrl() : null;
            if ((dirtyFlags & 0xdL) != 0 && Item != null) {
                // read Item.name
                name = Item.getName();
            }
        } else {
            imageUrl = null;
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // A null item passes a null url to showImage.
            ServiceImageViewHolder.showImage(this.icon, imageUrl);
        }
        // After a change to field 58 alone, dirtyFlags is 0x2: the icon is reloaded and this block
        // is skipped, so the name left null in that case never reaches the view.
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.contentText, name);
        }
    }
}
