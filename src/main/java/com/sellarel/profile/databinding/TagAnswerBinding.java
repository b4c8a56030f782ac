/*
 * Caches a title label, a TagView and a second label from one layout as final fields. The
 * constructor hands the root and the static id table to mapBindings, which returns four slots. It
 * casts them in slot order, registers the binding on the root and marks it dirty. Later rebinds
 * only reset that flag.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.widget.TagView;

public class TagAnswerBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final RelativeLayout rootLayout;
	public final TextView titleText;
	/**
	 * Slot 2 must hold a TagView from the shared widget package; any other class with id tv_answer
	 * fails the cast.
	 */
	public final TagView tagAnswer;
	public final TextView selectLabel;
	private long mDirtyFlags = -1;

	public TagAnswerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Four slots: the root at 0, then title, tv_answer and tv_select at 1 to 3.
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.titleText = (TextView) bindings[1];
		this.tagAnswer = (TagView) bindings[2];
		this.selectLabel = (TextView) bindings[3];
		// Tags the root with this binding before markDirty requests the first rebind.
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
		// No observable field exists, so this always returns false.
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.title, 1);
		// tv_answer maps to a TagView here, whereas other bindings map the same id name to a
		// TextView.
		sViewsWithIds.put(R.id.tv_answer, 2);
		sViewsWithIds.put(R.id.tv_select, 3);
	}
}
