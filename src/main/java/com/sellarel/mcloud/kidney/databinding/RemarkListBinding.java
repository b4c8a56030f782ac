/*
 * Binds a layout whose root LinearLayout includes the tool_bar_img_txt toolbar plus thirteen views
 * found by id. These include a time text, previous and next image buttons, an image RecyclerView,
 * hospital texts, a FullRecyclerView list, remark and empty-remark layouts, an image and a doctor
 * layout, all exposed as public fields for other code to fill. No values are bound here. Bit 0x1
 * records a whole-object toolbar change and bit 0x2 comes from invalidateAll, which the
 * constructor calls. executeBindings clears the bits and runs only the toolbar's bindings.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class RemarkListBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    public final ImageButton nextButton;
    public final ImageButton prevButton;
    public final ImageView image;
    public final LinearLayout doctorLayout;
    public final RelativeLayout emptyRemarkLayout;
    public final RelativeLayout remarkLayout;
    public final RecyclerView imageList;
    public final ToolbarBinding toolBar;
    public final TextView hospitalText;
    public final TextView hospitalHintText;
    public final TextView remarkText;
    public final TextView remarkLabelText;
    public final TextView timeText;
    public final FullRecyclerView remarkList;
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        // Fifteen slots: 0 is the root, 1 is the toolbar include, and 2 to 14 are the views listed
        // below.
        INCLUDES = new IncludedLayouts(15);
        INCLUDES.setIncludes(0, new String[]{"tool_bar_img_txt"}, new int[]{1}, new int[]{R.layout.tool_bar_img_txt});
        // Each id maps to its slot. These views carry no binding tags, so the constructor only
        // casts them and clears no tag.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.tv_time, 2);
        VIEWS_WITH_IDS.put(R.id.ib_prev, 3);
        VIEWS_WITH_IDS.put(R.id.ib_next, 4);
        VIEWS_WITH_IDS.put(R.id.rlv_img, 5);
        VIEWS_WITH_IDS.put(R.id.tv_hosp_hint, 6);
        VIEWS_WITH_IDS.put(R.id.tv_hosp, 7);
        VIEWS_WITH_IDS.put(R.id.frv_list, 8);
        VIEWS_WITH_IDS.put(R.id.rl_remark, 9);
        VIEWS_WITH_IDS.put(R.id.imageView, 10);
        VIEWS_WITH_IDS.put(R.id.tv_remark_label, 11);
        VIEWS_WITH_IDS.put(R.id.tv_remark, 12);
        VIEWS_WITH_IDS.put(R.id.rl_empty_remark, 13);
        VIEWS_WITH_IDS.put(R.id.ll_doctor, 14);
    }

    public RemarkListBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, id 0, which is the toolbar.
        super(bindingComponent, root, 1);
        // Fills all fifteen slots in a single walk of the view tree under root.
        Object[] bindings = mapBindings(bindingComponent, root, 15, INCLUDES, VIEWS_WITH_IDS);
        this.nextButton = (ImageButton) bindings[4];
        this.prevButton = (ImageButton) bindings[3];
        this.image = (ImageView) bindings[10];
        this.doctorLayout = (LinearLayout) bindings[14];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is the only tagged view, so it is the only one whose tag is cleared.
        this.rootLayout.setTag(null);
        this.emptyRemarkLayout = (RelativeLayout) bindings[13];
        this.remarkLayout = (RelativeLayout) bindings[9];
        this.imageList = (RecyclerView) bindings[5];
        this.toolBar = (ToolbarBinding) bindings[1];
        // Makes this binding the toolbar's container, so the toolbar's rebind requests pass
        // through it.
        setContainedBinding(this.toolBar);
        this.hospitalText = (TextView) bindings[7];
        this.hospitalHintText = (TextView) bindings[6];
        this.remarkText = (TextView) bindings[12];
        this.remarkLabelText = (TextView) bindings[11];
        this.timeText = (TextView) bindings[2];
        this.remarkList = (FullRecyclerView) bindings[8];
        setRootTag(root);
        // Runs last, after toolBar and every view field are assigned.
        invalidateAll();
    }

    /**
     * Replaces the flags with 2 rather than OR-ing them. The toolbar is invalidated as well
     * because its flags are separate.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        this.toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeToolBar(ToolbarBinding ToolBar, int fieldId) {
        // Bit 0x1 is set only for fieldId 0, the whole-object change.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolBar);
    }
}
