/*
 * Exposes a label and an input field of one layout as final fields filled once in the constructor.
 * mapBindings places the root in slot 0 and each id from the static table in its listed slot. The
 * constructor casts those slots to their widget types. markDirty, hasPendingBindings and
 * executeBindings share mDirtyFlags under the instance lock, and the flag is the only state they
 * keep.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;

public class EditAnswerRowBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final EditText input;
	public final RelativeLayout container;
	public final TextView label;
	private long mDirtyFlags = -1;

	public EditAnswerRowBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// If a view with title or et_answer is missing from the layout, its slot stays null and so
		// does the field built from it.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.input = (EditText) bindings[2];
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.label = (TextView) bindings[1];
		setRootTag(root);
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
		// Uses the same lock as markDirty and executeBindings, so it never reads the flag halfway
		// through an update.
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
		// The read and the reset happen in one locked step, so a concurrent markDirty cannot fall
		// between them.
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
		// Keys are view ids and values are slot indexes; each value must stay below the count of 3
		// passed to mapBindings.
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.et_answer, 2);
	}
}
