/*
 * Gives typed access to a title, a radio group and the group's two option buttons in one layout.
 * The constructor lets mapBindings collect five slots and casts each into its field. It then tags
 * the root with this binding and schedules one rebind. That rebind only clears the pending flag,
 * since no data flows into the views here.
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

public class RadioQuestionBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final RadioButton option1Button;
	public final RadioButton option2Button;
	public final RadioGroup answerGroup;
	public final RelativeLayout rootLayout;
	public final TextView titleText;
	private long mDirtyFlags = -1;

	public RadioQuestionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Five slots: the root at 0, title at 1, rd_answer at 2, and rb_btn1 and rb_btn2 at 3 and
		// 4.
		final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		this.option1Button = (RadioButton) bindings[3];
		this.option2Button = (RadioButton) bindings[4];
		this.answerGroup = (RadioGroup) bindings[2];
		// Public here, unlike the private root in some other bindings, so callers can reach the
		// container directly.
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
		// Schedules executeBindings; until it runs, hasPendingBindings returns true.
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
		// Returns false for any field id, so observable changes never re-mark this binding.
		return false;
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.rd_answer, 2);
		// The two buttons take slots 3 and 4 after their group; the constructor reads them back by
		// those numbers.
		sViewsWithIds.put(R.id.rb_btn1, 3);
		sViewsWithIds.put(R.id.rb_btn2, 4);
	}
}
