/*
 * Exposes the views of a service header as fields filled from one 9-slot mapBindings pass: a type
 * text, a tip, a description hint and description, two divider views and a help icon. It binds no
 * data. invalidateAll sets bit 0x1 and requests a rebind, and executeBindings only clears that
 * bit.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class ServiceHeadBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView ivCallHelp;
    public final RelativeLayout rlHead;
    public final TextView tvDesc;
    public final TextView tvDescHint;
    /**
     * tv_divide and view_d2 are held as plain View, so the casts accept any view type for them.
     */
    public final View tvDivide;
    public final TextView tvTip;
    public final TextView tvType;
    public final View viewD2;
    // views
    private final RelativeLayout rootView;
    // runtime
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.rl_head, 1);
        sViewsWithIds.put(R.id.tv_type, 2);
        sViewsWithIds.put(R.id.tv_tip, 3);
        sViewsWithIds.put(R.id.tv_divide, 4);
        sViewsWithIds.put(R.id.tv_desc_hint, 5);
        sViewsWithIds.put(R.id.tv_desc, 6);
        sViewsWithIds.put(R.id.view_d2, 7);
        // This id comes from the other module's resources, not this module's R. Slot 8 must still
        // match the cast to ivCallHelp.
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.iv_call_help, 8);
    }

    public ServiceHeadBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed slots, matching onFieldChange returning false.
        super(bindingComponent, root, 0);
        // 9 slots: the root at 0 and ids 1 to 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.ivCallHelp = (ImageView) bindings[8];
        this.rootView = (RelativeLayout) bindings[0];
        // The root's tag is cleared once mapped; the root stays private behind getRoot().
        this.rootView.setTag(null);
        this.rlHead = (RelativeLayout) bindings[1];
        this.tvDesc = (TextView) bindings[6];
        this.tvDescHint = (TextView) bindings[5];
        this.tvDivide = (View) bindings[4];
        this.tvTip = (TextView) bindings[3];
        this.tvType = (TextView) bindings[2];
        this.viewD2 = (View) bindings[7];
        setRootTag(root);
        // Sets the dirty bit and schedules a pass right after all fields are assigned.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work while bit 0x1 is still set.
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
            // Consumes the flag; no view value depends on it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change ever triggers a rebind.
        return false;
    }

}
