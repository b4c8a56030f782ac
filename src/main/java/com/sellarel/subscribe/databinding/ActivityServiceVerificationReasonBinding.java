/*
 * Binds a reason-entry screen rooted in a LinearLayout that has no variables of its own; it
 * exposes the edit text and the toolbar binding as fields. Its dirty bits mean only a full
 * invalidation (0x2) or a change of the toolbar object (0x1). They are read and cleared in
 * executeBindings before the toolbar's bindings run, so all visible work happens in the toolbar.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;
import com.sellarel.widget.CleanableEditText;

/**
 * Same shape as ActivityServiceProtocolBinding: one looked-up edit text plus the included
 * toolbar, whose work is forwarded.
 */
public class ActivityServiceVerificationReasonBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds;

    static {
        // Position 1 receives the binding object of the included service_tool_bar_img layout, not
        // a view.
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cet_verification_reason, 2);
    }

    // views
    public final CleanableEditText cetVerificationReason;
    public final CloudToolbarBinding includedToolbar;
    /**
     * All bits set until the constructor's invalidateAll sets 0x2.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public ActivityServiceVerificationReasonBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cetVerificationReason = (CleanableEditText) bindings[2];
        this.includedToolbar = (CloudToolbarBinding) bindings[1];
        // Makes rebinds requested by the toolbar run through this binding.
        setContainedBinding(this.includedToolbar);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // Without this the toolbar's views would not be rebound on a full invalidation.
        includedToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work inside the toolbar keeps this binding pending even after its own bits are
        // zero.
        if (includedToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolbar((CloudToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(CloudToolbarBinding Toolbar, int fieldId) {
        // Only fieldId 0, meaning the whole toolbar object, dirties this binding; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The copied bits drive nothing here; the call runs the toolbar's own pending bindings.
        executeBindingsOn(includedToolbar);
    }
}
