/*
 * Resolves the paged guide screen: a page-switching view pager, a bottom bar with read, previous
 * and next buttons, and an included image toolbar binding. The constructor maps seven slots from
 * the view tree. Slot 0 is the root, slot 1 the toolbar and slots 2 to 6 the ID'd views. Each
 * rebind path checks and clears dirtyFlags under a lock and then forwards to the toolbar binding,
 * so this binding is dirty whenever the toolbar is.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;

/**
 * ViewPager 分页页面，底部含阅读、上一页、下一页按钮
 */
public class GuidePagerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven slots: the root, one include and five views with IDs. The include belongs under
        // the root and is stored at slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"tool_bar_image"}, new int[]{1}, new int[]{R.layout.tool_bar_image});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_pager, 2);
        sViewsWithIds.put(R.id.rl_bottom, 3);
        sViewsWithIds.put(R.id.btn_read, 4);
        sViewsWithIds.put(R.id.btn_pre, 5);
        sViewsWithIds.put(R.id.btn_next, 6);
    }

    public final RelativeLayout bottomLayout;
    /**
     * All bits start set, so a pending rebind is reported before any execution.
     */
    private long dirtyFlags = -1L;
    public final Button nextButton;
    public final Button prevButton;
    private final LinearLayout rootLayout;
    public final Button readButton;
    public final ToolbarAccountBinding toolBar;
    public final PageEnableViewPager viewPager;

    public GuidePagerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // Slot numbers here must match the static map, for example next is slot 6 and previous is
        // slot 5.
        this.nextButton = (Button) bindings[6];
        this.prevButton = (Button) bindings[5];
        this.readButton = (Button) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the inflation tag on the root. setRootTag later ties the root view to this
        // binding.
        this.rootLayout.setTag(null);
        this.bottomLayout = (RelativeLayout) bindings[3];
        this.toolBar = (ToolbarAccountBinding) bindings[1];
        // Links the toolbar to this binding so its rebind requests propagate upward.
        setContainedBinding(this.toolBar);
        this.viewPager = (PageEnableViewPager) bindings[2];
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // Sets the full-refresh value 2 and also invalidates the toolbar, so the next frame
            // redraws both.
            dirtyFlags = 2;
        }
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // If this binding is clean, the toolbar's state decides the result.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarAccountBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 sets bit 0x1 and returns true. Other ids are reported as not handled.
     */
    private boolean onChangeToolBar(ToolbarAccountBinding ToolBar, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Reading and clearing happen in one locked step, so concurrent marks are kept for the
            // next pass.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }
}
