/*
 * Holds typed references to the views of one layout: a toolbar with left and right action views,
 * three text inputs with their hint labels, a submit view and a result container. Callers can
 * reach these views without looking them up by id. The layout has no bound variables. The dirty
 * flag only records whether a pass is pending, and executeBindings clears it without touching any
 * view.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

public class EditTeamInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    /**
     * Maps each view id to the slot mapBindings fills for it. Slot 0 is reserved for the root, so
     * the ids take slots 1 to 12, and the ids come from several R classes.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cloud_toolbar, 1);
        sViewsWithIds.put(com.sellarel.widget.R.id.actionbar_left, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(com.sellarel.mchat.R.id.actionbar_right, 4);
        sViewsWithIds.put(R.id.ll_edit_mode, 5);
        sViewsWithIds.put(R.id.tv_location_hint, 6);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.edt_location, 7);
        sViewsWithIds.put(R.id.tv_department_hint, 8);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.edt_department, 9);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.edt_remark, 10);
        sViewsWithIds.put(com.sellarel.mcloud.rafy.R.id.btn_submit, 11);
        sViewsWithIds.put(R.id.ll_result, 12);
    }

    // views
    public final ImageView ivBack;
    public final TextView tvRight;
    public final TextView btnSubmit;
    public final Toolbar cloudToolbar;
    public final EditText edtDepartment;
    public final EditText edtLocation;
    public final EditText edtRemark;
    public final LinearLayout llEditMode;
    public final LinearLayout llResult;
    public final TextView tvDepartmentHint;
    public final TextView tvLeftTitle;
    public final TextView tvLocationHint;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the constructor's
     * invalidateAll narrows it to 0x1 and executeBindings later resets it to zero.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public EditTeamInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 13 must exceed the highest slot in sViewsWithIds. Each cast below must match
        // the view type in the layout at that id, or construction throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.ivBack = (ImageView) bindings[2];
        this.tvRight = (TextView) bindings[4];
        this.btnSubmit = (TextView) bindings[11];
        this.cloudToolbar = (Toolbar) bindings[1];
        this.edtDepartment = (EditText) bindings[9];
        this.edtLocation = (EditText) bindings[7];
        this.edtRemark = (EditText) bindings[10];
        this.llEditMode = (LinearLayout) bindings[5];
        this.llResult = (LinearLayout) bindings[12];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root.
        this.rootLayout.setTag(null);
        this.tvDepartmentHint = (TextView) bindings[8];
        this.tvLeftTitle = (TextView) bindings[3];
        this.tvLocationHint = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets a single pending bit under the lock, then schedules executeBindings to run on a later
     * frame.
     */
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
    protected void executeBindings() {
        // Takes and clears the flags under the lock so that a concurrent invalidateAll is not
        // lost. Nothing follows because no variable feeds any view.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registered no observed fields, so no change can arrive here that needs a
        // rebind.
        return false;
    }
}
