/*
 * Exposes a title label and a content label from a LinearLayout root as typed fields. mapBindings
 * fills three slots, and the constructor casts them and clears the root's tag. It then tags the
 * root with this binding and marks it dirty. With no bound values and no observed fields,
 * executeBindings only resets the flag.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mchat.R;

public class TitleContentBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final TextView contentText;
	public final TextView titleText;
	/**
	 * Private; the constructor uses it only to clear the root's tag.
	 */
	private final LinearLayout rootLayout;
	private long mDirtyFlags = -1;

	public TitleContentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Three slots: the root at 0, tv_title at 1 and tv_content at 2.
		final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.rootLayout = (LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		// Content is assigned before title, but only the slot numbers decide which view each field
		// gets.
		this.contentText = (TextView) bindings[2];
		this.titleText = (TextView) bindings[1];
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
		// Always false, so no field change triggers a rebind.
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The title id comes from the mchat module's R and the content id from profile's. The
		// table matches them by integer value only.
		sViewsWithIds.put(com.sellarel.mchat.R.id.tv_title, 1);
		sViewsWithIds.put(com.sellarel.profile.R.id.tv_content, 2);
	}
}
