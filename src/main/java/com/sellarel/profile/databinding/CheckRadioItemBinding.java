/*
 * Gives callers direct references to a check box, a radio button and an arrow image inside one
 * layout, so the views are looked up only once. The constructor has mapBindings fill a four-slot
 * array and casts each slot into its field. Slot 0 is the root. Slots 1 to 3 come from the id
 * table built in the static block. Nothing is bound through expressions, so the dirty flag only
 * records whether the first executeBindings has run.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.sellarel.subscribe.R;

public class CheckRadioItemBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final CheckBox checkItem;
	public final ImageView arrowIcon;
	private final RelativeLayout rootLayout;
	public final RadioButton radioItem;
	/**
	 * Any non-zero value means a rebind is pending; the constructor later sets it to 1, which also
	 * counts.
	 */
	private long mDirtyFlags = -1;

	public CheckRadioItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// The count 4 covers slot 0 plus the highest slot in the table, 3. A view whose id is not
		// found leaves its slot, and so its field, null.
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.checkItem = (CheckBox) bindings[1];
		this.arrowIcon = (ImageView) bindings[3];
		this.rootLayout = (RelativeLayout) bindings[0];
		// Clears the tag on the root layout once mapBindings has placed it in slot 0.
		this.rootLayout.setTag(null);
		this.radioItem = (RadioButton) bindings[2];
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
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Slots 1 and 2 use ids from the subscribe module's R and slot 3 one from profile's; the
		// table is keyed by the int value alone.
		sViewsWithIds.put(com.sellarel.subscribe.R.id.check_item, 1);
		sViewsWithIds.put(com.sellarel.subscribe.R.id.radio_item, 2);
		sViewsWithIds.put(com.sellarel.profile.R.id.iv_item_item_arrow, 3);
	}
}
