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

public class CommentInputBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // These two views in slots 3 and 4 are only looked up; executeBindings never writes to
        // them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_asc_back, 3);
        sViewsWithIds.put(R.id.tv_asc_like, 4);
    }

    public final EditText inputEdit;
    public final ImageView backIcon;
    public final TextView submitText;
    public final TextView titleText;
    private final CoordinatorLayout rootLayout;

    private boolean todo;
    private String text;
    private long dirtyFlags = -1L;

    public CommentInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root, two bound views without ids in slots 1 and 2, and two views by id
        // in slots 3 and 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // The two views executeBindings writes have their tags cleared after lookup. backIcon and
        // titleText, which are only looked up, keep theirs.
        this.inputEdit = (EditText) bindings[1];
        this.inputEdit.setTag(null);
        this.backIcon = (ImageView) bindings[3];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.submitText = (TextView) bindings[2];
        this.submitText.setTag(null);
        this.titleText = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is neither setter's bit, yet it passes both the 0x5 and the 0x6 tests, so a full
            // refresh rewrites the hint, the visibility and the text.
            dirtyFlags = 0x4L;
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
        // No observable fields are registered, so no index reaches a case.
        switch (index) {
        }
        return false;
    }

    public void setTodo(boolean todo) {
        this.todo = todo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
		// Notifies observers of this binding with property id 62; the views change only in the
		// scheduled pass.
		notifyPropertyChanged(62);
        // The dirty bit is set before the rebind is requested, so the scheduled pass sees this
        // change.
        super.requestRebind();
    }
    public void setText(String text) {
        this.text = text;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
		notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean todo = this.todo;
        java.lang.String text = this.text;
        java.lang.String hint = null;
        int submitVisibility = 0;

        if ((dirtyFlags & 0x5L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                if (todo) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }
            // Both strings come from the edit text's resources; false picks the comment hint and
            // shows submitText.
            hint = ((todo) ? (this.inputEdit.getResources().getString(R.string.todo)): (this.inputEdit.getResources().getString(R.string.comment_hint)));
            submitVisibility = ((todo) ? (android.view.View.GONE):(android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.inputEdit.setHint(hint);
            this.submitText.setVisibility(submitVisibility);
        }
        // 0x6 covers the text bit and invalidate-all. A null text is passed to the adapter
        // unchanged.
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inputEdit, text);
        }
    }
}
