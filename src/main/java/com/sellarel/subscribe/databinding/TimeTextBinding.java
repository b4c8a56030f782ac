/*
 * Binds a root LinearLayout holding an included toolbar layout and two TextViews found by id,
 * exposing the TextViews and the included binding as fields. The included binding is invalidated
 * together with this one, and its pending work counts toward hasPendingBindings. Its change
 * reports set 0x1 here. executeBindings clears the local flags and runs the included binding's
 * pending bindings, writing no text itself.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class TimeTextBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four slots: the root at 0, the included toolbar binding at 1, and the two TextViews at 2
        // and 3 found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{com.sellarel.subscribe.R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_text, 2);
        sViewsWithIds.put(R.id.tv_time, 3);
    }

    public final CloudToolbarBinding toolBarImg;
    private final LinearLayout rootLayout;
    public final TextView tvText;
    public final TextView tvTime;

    private long dirtyFlags = -1L;

    public TimeTextBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.toolBarImg = (CloudToolbarBinding) bindings[1];
        // Makes this binding the parent of toolBarImg, so the included binding's changes reach
        // onFieldChange at index 0.
        setContainedBinding(this.toolBarImg);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvText = (TextView) bindings[2];
        this.tvTime = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-rebind bit. The included binding is invalidated as well, so a single
            // call covers both.
            dirtyFlags = 0x2L;
        }
        toolBarImg.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also makes this binding report pending work.
        if (toolBarImg.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int index, final Object localFieldObject, final int fieldId) {
        switch (index) {
            case 0:
                return onChangeToolBarImg((CloudToolbarBinding) localFieldObject, fieldId);
        }
        return false;
    }

    private boolean onChangeToolBarImg(CloudToolbarBinding toolBarImg, int fieldId) {
        // Only property id 0 from the included binding is acted on, by setting 0x1.
        switch (fieldId) {
            case 0:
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
        // Only the included binding's pending work is executed. tvText and tvTime are not written
        // here.
        executeBindingsOn(toolBarImg);
    }
}
