/*
 * Wraps an inflated screen layout holding an included toolbar layout, a list indicator, a question
 * RecyclerView, a tips RecyclerView and a tips TextView. The toolbar has its own child binding,
 * and each lifecycle call here is forwarded to it. invalidateAll invalidates the child,
 * hasPendingBindings also asks the child, and executeBindings runs the child's pass. Flags for
 * this binding sit in dirtyFlags under this object's lock.
 */
package com.sellarel.profile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.databinding.CloudToolbarBinding;
import com.sellarel.widget.recyclerview.RecyclerViewIndicator;

/**
 * Binding of the activity_questionnaire_edit layout: finds its views by id. It has no variables,
 * so a bind pass only clears the dirty flag.
 */
public class QuestionnaireEditBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // 6 is the slot count. The include of service_tool_bar_img sits under the root (slot 0)
        // and gets slot 1, so mapBindings builds a CloudToolbarBinding there, and the id'd views
        // follow in slots 2 to 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"service_tool_bar_img"}, new int[]{1}, new int[]{R.layout.service_tool_bar_img});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_indicator, 2);
        sViewsWithIds.put(R.id.question_list, 3);
        sViewsWithIds.put(R.id.tips_list, 4);
        sViewsWithIds.put(R.id.tips_text, 5);
    }

    public final CloudToolbarBinding titleBar;
    public final RecyclerViewIndicator listIndicator;
    public final RecyclerView questionList;
    public final RecyclerView tipsList;
    public final TextView tipsText;
    private final LinearLayout rootLayout;
    /**
     * All bits start set, so a pass counts as pending before the first invalidateAll.
     */
    private long dirtyFlags = -1L;

    public QuestionnaireEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Uses the same count of 6 as sIncludes, so the include and the four ids fit the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.titleBar = (CloudToolbarBinding) bindings[1];
        // Registers the toolbar binding as a child of this one, so state this binding hands down
        // also reaches the included layout.
        setContainedBinding(this.titleBar);
        this.listIndicator = (RecyclerViewIndicator) bindings[2];
        this.questionList = (RecyclerView) bindings[3];
        this.tipsList = (RecyclerView) bindings[4];
        this.tipsText = (TextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the compiler's lookup tag on the root before setRootTag links the root to this
        // binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Invalidates the child as well, so a full refresh also redraws the toolbar.
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work when only the toolbar is dirty, even if this binding's own flags
        // are clear.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings in the same pass, after this binding's flags have
        // been reset.
        executeBindingsOn(titleBar);
    }
}
