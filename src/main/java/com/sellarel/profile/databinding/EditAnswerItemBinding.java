/*
 * Holds typed references to a text label and an editable field in one layout, taken once when the
 * binding is built. The constructor lets mapBindings walk the view tree into a three-slot array,
 * then casts the slots into fields. After that it registers the binding on the root and marks it
 * dirty. Later rebinds only clear that flag, because no value flows from data into the views.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;

public class EditAnswerItemBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final EditText input;
	public final RelativeLayout container;
	public final TextView label;
	private long mDirtyFlags = -1;

	public EditAnswerItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Three slots: the root at 0, then title at 1 and et_answer at 2 from the static table.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.input = (EditText) bindings[2];
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);
		this.label = (TextView) bindings[1];
		// Stores this binding as the root's tag, which is how DataBindingUtil.getBinding finds it
		// later.
		setRootTag(root);
		// Sets the flag to 1 and requests a rebind, so one executeBindings pass follows
		// construction.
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
		// Returns false for every field id because nothing observable is bound, so no field change
		// triggers a rebind.
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.et_answer, 2);
	}
}
