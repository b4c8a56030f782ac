/*
 * Caches the label and the text input of one layout so callers can set and read them directly.
 * mapBindings fills three slots: the root container at 0, and the views whose ids appear in the
 * static table at 1 and 2. No field is observed and no expression is bound, so executeBindings
 * only resets the pending flag that markDirty sets.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;

public class EditAnswerBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final EditText input;
	public final RelativeLayout container;
	public final TextView label;
	private long mDirtyFlags = -1;

	public EditAnswerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Slot 1 is the view with id title and slot 2 the one with et_answer. The casts below rely
		// on those views being a TextView and an EditText.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.input = (EditText) bindings[2];
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.label = (TextView) bindings[1];
		setRootTag(root);
		// Sets the flag to 1 and requests a rebind, so hasPendingBindings reports true until the
		// scheduled executeBindings clears it.
		markDirty();
	}

	public void markDirty() {
		synchronized (this) {
			mDirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		// the layout has no binding expressions, so only the dirty flags are cleared
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The slot numbers here must match the indexes the constructor reads; a count below 3
		// would leave no slot for et_answer.
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.et_answer, 2);
	}
}
