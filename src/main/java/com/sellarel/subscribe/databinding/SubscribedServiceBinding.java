/*
 * Holds typed references to a subscribed-service screen, all mapped from one 8-slot mapBindings
 * pass. The views are a header with a tag view and a "more" text, an empty-state group with an
 * image, and a service group with its list. No variables are bound: executeBindings only clears
 * the dirty flag that invalidateAll sets.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class SubscribedServiceBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // views
    public final RelativeLayout header;
    public final LinearLayout llEmpty;
    /**
     * ll_find_doctor_empty is cast to ImageView here, but to LinearLayout in TeamServiceBinding;
     * each cast must match the view type in its own layout.
     */
    public final ImageView llFindDoctorEmpty;
    public final LinearLayout llService;
    public final TextView moreDoctor;
    public final RecyclerView rvSubscribedService;
    /**
     * Held as plain View, so the layout may use any view type for tag_doctor.
     */
    public final View tagDoctor;
    private final LinearLayout rootView;
    // runtime
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tag_doctor, 2);
        sViewsWithIds.put(R.id.more_doctor, 3);
        sViewsWithIds.put(R.id.ll_empty, 4);
        sViewsWithIds.put(R.id.ll_find_doctor_empty, 5);
        sViewsWithIds.put(R.id.ll_service, 6);
        sViewsWithIds.put(R.id.rv_subscribed_service, 7);
    }

    public SubscribedServiceBinding(DataBindingComponent bindingComponent, View root) {
        // No observed objects are reserved.
        super(bindingComponent, root, 0);
        // 8 slots: the root and the seven ids in the table.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.header = (RelativeLayout) bindings[1];
        this.llEmpty = (LinearLayout) bindings[4];
        this.llFindDoctorEmpty = (ImageView) bindings[5];
        this.llService = (LinearLayout) bindings[6];
        this.rootView = (LinearLayout) bindings[0];
        // The root's tag is cleared after mapping and the root stays private.
        this.rootView.setTag(null);
        this.moreDoctor = (TextView) bindings[3];
        this.rvSubscribedService = (RecyclerView) bindings[7];
        this.tagDoctor = (View) bindings[2];
        setRootTag(root);
        // Marks the binding dirty so a first pass is scheduled.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero until the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flag is consumed without any view update.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since nothing is observed.
        return false;
    }

}
