/*
 * Wraps an inflated comment-entry layout so callers reach its edit box and three text views
 * through typed fields. The static table maps four view ids to slots 1 to 4. The constructor has
 * mapBindings fill a five-slot array from the root and casts each slot into its field. The dirty
 * flag links the other methods: markDirty sets it and asks for a rebind, executeBindings clears
 * it, and hasPendingBindings reports it. No data values are bound, so a rebind only resets the
 * flag.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class CommentInputBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    public final EditText etComment;
    public final TextView tvCancel;
    public final TextView tvCommit;
    public final TextView tvWordCount;
    private final RelativeLayout rlRoot;
    /**
     * Starts at -1L, with every bit set, so the binding counts as pending even before the
     * constructor's markDirty runs; after that it only ever holds 0 or 1.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.tv_cancel, 1);
        viewsWithIds.put(R.id.tv_commit, 2);
        viewsWithIds.put(R.id.tv_count, 3);
        viewsWithIds.put(R.id.et_content, 4);
    }

    public CommentInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array size 5 is one more than the highest slot in viewsWithIds (4); a slot of 5 or
        // more would fall outside the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.etComment = (EditText) bindings[4];
        this.rlRoot = (RelativeLayout) bindings[0];
        this.rlRoot.setTag(null);
        this.tvCancel = (TextView) bindings[1];
        this.tvCommit = (TextView) bindings[2];
        this.tvWordCount = (TextView) bindings[3];
        setRootTag(root);
        markDirty();
    }

    /**
     * Sets the flag before calling requestRebind, so by the time the scheduled pass runs,
     * hasPendingBindings already answers true.
     */
    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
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
        // Reading and zeroing happen under the same lock as markDirty, so a markDirty racing with
        // this pass is either seen here or left set for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
