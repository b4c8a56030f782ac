package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;

/**
 * Binds the save label and its container. The layout has no expressions, so only the pending flag
 * changes.
 */
public class SaveButtonBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final RelativeLayout rootLayout;
	public final TextView saveLabel;
	private long mDirtyFlags = -1;

	public SaveButtonBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Length 2: the root in slot 0 and the save label in slot 1.
		final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.saveLabel = (TextView) bindings[1];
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
		// Snapshot and reset share one lock, so a markDirty arriving afterwards sets the flag
		// again.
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
		// The id comes from com.sellarel.subscribe.R. It must be the id on the label in this
		// layout, or saveLabel is null.
		sViewsWithIds.put(com.sellarel.subscribe.R.id.save, 1);
	}
}
