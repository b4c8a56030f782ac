/*
 * Exposes the back icon, reason EditText and commit TextView of a CoordinatorLayout-rooted layout
 * as fields, binding no data to them. The constructor maps four slots by tag and id and schedules
 * a rebind. The rebind only clears the single 0x1 flag that invalidateAll sets.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class ReasonCommitBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 3 are found by id and slot 0 is the root, so the count passed to mapBindings
        // is 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_asc_back, 1);
        sViewsWithIds.put(R.id.et_asc_reason, 2);
        sViewsWithIds.put(R.id.tv_asc_commit, 3);
    }

    public final EditText reasonEdit;
    public final ImageView backIcon;
    public final TextView commitText;
    private final CoordinatorLayout rootLayout;

    private long dirtyFlags = -1L;

    public ReasonCommitBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.reasonEdit = (EditText) bindings[2];
        this.backIcon = (ImageView) bindings[1];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the tag that mapBindings used for the root before the binding is stored on it.
        this.rootLayout.setTag(null);
        this.commitText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    protected boolean onFieldChange(final int index, final Object localFieldObject, final int fieldId) {
        // There are no observed fields, so every change report returns false.
        switch (index) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags, so hasPendingBindings returns false afterwards until
        // invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
