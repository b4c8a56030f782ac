/*
 * Binds a protocol screen rooted in a RelativeLayout that has no variables: a web view, a row with
 * two buttons and an included toolbar layout. The toolbar comes as its own binding, registered as
 * contained, so invalidation, pending checks and execution are passed on to it. This binding's own
 * dirty bits only record a full invalidation (0x2) or a change of the toolbar object (0x1).
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.widget.AuthorizedWebView;

public class ActivityServiceProtocolBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root (slot 0) includes service_tool_bar_img at position 1, so bindings[1] holds that
        // layout's binding object rather than a plain view.
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.web_protocol, 2);
        sViewsWithIds.put(R.id.ll_pro, 3);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.tv_agree, 4);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.tv_notagree, 5);
    }

    // views
    public final CloudToolbarBinding includedToolbar;
    public final Button tvAgree;
    public final Button tvNotagree;
    public final LinearLayout llPro;
    public final AuthorizedWebView webProtocol;
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public ActivityServiceProtocolBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: the toolbar binding as slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.tvAgree = (Button) bindings[4];
        this.tvNotagree = (Button) bindings[5];
        this.includedToolbar = (CloudToolbarBinding) bindings[1];
        // Links the toolbar binding to this one, so a rebind the toolbar requests is routed
        // through this binding.
        setContainedBinding(this.includedToolbar);
        this.llPro = (LinearLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.webProtocol = (AuthorizedWebView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // The toolbar is invalidated too; otherwise executeBindingsOn would find no pending work
        // in it.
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
        // Cleared own bits do not mean the screen is up to date; any work still pending in the
        // toolbar counts.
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
        // Taking and clearing the bits marks this binding up to date; the only view work is
        // running the toolbar's pending bindings.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(includedToolbar);
    }
}
