/*
 * Holds the views of a membership screen: a toolbar with a back button and a title, and a
 * RecyclerView for the list. No variables are bound, so executeBindings writes no view and only
 * clears the flags; screen code works through the public fields. The constructor and invalidateAll
 * both request a pass through markDirty.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.subscribe.R;

public class MembershipBinding extends ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        // The back button id comes from the widget module's resources rather than this module's R,
        // so the inflated layout must contain a view with that id for backButton to be found.
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.rv_membership, 4);
    }
    // views
    public final android.widget.ImageView backButton;
    public final android.support.v7.widget.Toolbar toolbar;
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v7.widget.RecyclerView membershipList;
    public final android.widget.TextView titleText;
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public MembershipBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0 and the four id-mapped views at 1 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backButton = (android.widget.ImageView) bindings[2];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.membershipList = (android.support.v7.widget.RecyclerView) bindings[4];
        this.titleText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        markDirty();
    }
    public void markDirty() {
        synchronized (this) {
                // Setting rather than OR-ing the bit replaces whatever was pending; with no
                // variables it only matters for hasPendingBindings.
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }
    @Override
    public void invalidateAll() {
        markDirty();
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
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Nothing to bind; clearing the flags ends the pending state reported by
            // hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
}
