/*
 * Provides typed fields for a title label, a radio group and two radio buttons in one layout.
 * mapBindings fills a five-slot array from the root and the static id table, and the constructor
 * casts each slot to its widget class. A single flag guarded by the instance lock is shared by
 * markDirty, hasPendingBindings and executeBindings. That flag is the binding's only mutable
 * state.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;

public class RadioQuestionItemBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	/**
	 * Maps the four view ids to slots 1 to 4; it is filled once in the static block and then only
	 * read.
	 */
	private static final SparseIntArray sViewsWithIds;
	public final RadioButton option1Button;
	public final RadioButton option2Button;
	public final RadioGroup answerGroup;
	public final RelativeLayout rootLayout;
	public final TextView titleText;
	/**
	 * -1 has every bit set, so the binding counts as pending from the moment the field is
	 * initialised.
	 */
	private long mDirtyFlags = -1;

	public RadioQuestionItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// The slot count 5 is the root plus four table entries; changing the table requires
		// changing this number.
		final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		this.option1Button = (RadioButton) bindings[3];
		this.option2Button = (RadioButton) bindings[4];
		this.answerGroup = (RadioGroup) bindings[2];
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.titleText = (TextView) bindings[1];
		setRootTag(root);
		markDirty();
	}

	public void markDirty() {
		synchronized (this) {
			mDirtyFlags = 1L;
		}
		// Called outside the synchronized block, so the lock is not held while the rebind is
		// requested.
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
		// Taking and resetting the flag together under the lock stops hasPendingBindings from
		// reading a half-updated value.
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
		sViewsWithIds.put(R.id.rd_answer, 2);
		// If the layout's buttons lack the ids rb_btn1 and rb_btn2, slots 3 and 4 stay null and so
		// do the button fields.
		sViewsWithIds.put(R.id.rb_btn1, 3);
		sViewsWithIds.put(R.id.rb_btn2, 4);
	}
}
