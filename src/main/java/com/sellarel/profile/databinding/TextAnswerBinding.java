/*
 * Holds a title label and an answer label of one layout as typed fields filled once by the
 * constructor. mapBindings supplies three slots: the root at 0 and the two ids from the static
 * table at 1 and 2. The binding keeps only a pending flag, which markDirty sets and
 * executeBindings clears.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;

public class TextAnswerBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final RelativeLayout rootLayout;
	public final TextView titleText;
	public final TextView answerText;
	/**
	 * Non-zero means a rebind is pending; it starts at -1 and the constructor sets it to 1.
	 */
	private long mDirtyFlags = -1;

	public TextAnswerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Three slots; a view missing from the layout leaves its field null.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.titleText = (TextView) bindings[1];
		this.answerText = (TextView) bindings[2];
		setRootTag(root);
		markDirty();
	}

	public void markDirty() {
		synchronized (this) {
			mDirtyFlags = 1L;
		}
		// Asks the binding to run executeBindings; the flag alone records that it is still
		// pending.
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
		sViewsWithIds.put(R.id.title, 1);
		// The answer label is found through the tv_answer id at slot 2, and the constructor casts
		// it to a TextView.
		sViewsWithIds.put(R.id.tv_answer, 2);
	}
}
