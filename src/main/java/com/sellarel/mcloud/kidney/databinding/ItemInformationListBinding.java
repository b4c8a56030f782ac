/*
 * Gives typed access to the cover image, title, service name, time and two extra views of one
 * information list row, resolved once by mapBindings. It also holds a lock-guarded dirty bit that
 * invalidateAll sets and executeBindings clears.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

/**
 * Binding of the item_information_list layout: finds its views by id. It has no variables, so a
 * bind pass only clears the dirty flag.
 */
public class ItemInformationListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 6 hold the six ids and slot 0 holds the root, which gives the array length of 7
     * used in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.extra_badge, 1);
        sViewsWithIds.put(R.id.extra_info, 2);
        sViewsWithIds.put(R.id.iv_cover, 3);
        sViewsWithIds.put(R.id.tv_service_name, 4);
        sViewsWithIds.put(R.id.tv_time, 5);
        sViewsWithIds.put(R.id.tv_title, 6);
    }

    /**
     * Typed as a plain View, so any widget at the extra_badge id fits without a cast failure.
     */
    public final View extraBadge;
    public final LinearLayout extraInfo;
    public final ImageView ivCover;
    public final TextView tvServiceName;
    public final TextView tvTime;
    public final TextView tvTitle;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public ItemInformationListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The casts below rely on each slot number matching its id above. Reordering the map
        // without the casts binds the wrong view or throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.extraBadge = (View) bindings[1];
        this.extraInfo = (LinearLayout) bindings[2];
        this.ivCover = (ImageView) bindings[3];
        this.tvServiceName = (TextView) bindings[4];
        this.tvTime = (TextView) bindings[5];
        this.tvTitle = (TextView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Because the bit is set before requestRebind, a hasPendingBindings call made in
            // between already reports true.
            dirtyFlags = 0x1L;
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

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
