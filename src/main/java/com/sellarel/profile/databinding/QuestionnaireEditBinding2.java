/*
 * Exposes the views of one large layout as typed fields: several recycler lists, text editors, a
 * radio group with two buttons, labels, images, separators and container layouts. The constructor
 * has mapBindings walk the inflated tree into a 43-slot array and casts each slot into its field.
 * Slot 0 is the FrameLayout root; slots 1 to 42 come from the id table in the static block.
 * Callers drive the views directly, since no expression is bound. The dirty flag only shows
 * whether the executeBindings pass requested at construction is still pending.
 */
package com.sellarel.profile.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.widget.recyclerview.FullRecyclerView;

public class QuestionnaireEditBinding2 extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	/**
	 * Each public field is final and set once from the slot the constructor names; the static id
	 * table decides which view lands in each slot.
	 */
	public final View coreEditSeparator;

	public final EditText descriptionEdit;
	public final EditText valueEdit1;
	public final EditText valueEdit2;
	public final EditText valueEdit;
	public final View editKeyPicSeparator;
	/**
	 * These three slots must hold FullRecyclerView instances, not plain RecyclerViews, or their
	 * casts throw a ClassCastException.
	 */
	public final FullRecyclerView editKeyPicList;
	public final FullRecyclerView editPicList;
	public final FullRecyclerView imageList;
	public final TextView titleEditKeyPic;
	public final RadioButton item1Button;
	public final RadioButton item2Button;
	public final ImageView itemArrowIcon;
	public final ImageView nextIcon;
	public final TextView keyCheckTitle;
	public final View keyCheckTitleSeparator;
	public final LinearLayout compLayout;
	public final LinearLayout compTempLayout;
	public final LinearLayout contentLayout;
	public final LinearLayout coreEditorLayout;
	public final View backgroundView;
	public final RelativeLayout editContainerLayout;
	public final LinearLayout imageLayout;
	public final LinearLayout recordLayout;
	/**
	 * Kept private; the constructor uses it only to clear its tag.
	 */
	private final FrameLayout rootLayout;
	public final RadioGroup optionsGroup;
	public final RelativeLayout dateLayout;
	public final RelativeLayout descriptionLayout;
	public final RecyclerView editChecklist;
	public final RecyclerView recordList;
	public final View editPicSeparator;
	public final TextView headText;
	public final TextView dateTitleText;
	public final TextView descriptionTitleText;
	public final TextView dateText;
	public final TextView imageTitleText;
	public final TextView recordNameText;
	public final TextView titleText;
	public final TextView unit1Text;
	public final TextView unit2Text;
	public final TextView unitText;
	public final TextView valueText;
	public final View recordDivider;
	private long mDirtyFlags = -1;

	public QuestionnaireEditBinding2(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// 43 equals slot 0 plus the 42 ids in the table. For example, the view with id
		// et_item_questionnaire_description sits at slot 34 and becomes descriptionEdit.
		final Object[] bindings = mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds);
		// Assignments follow field order, not slot order. Each cast must match the widget class of
		// the view at that id in the layout.
		this.coreEditSeparator = (View) bindings[27];
		this.descriptionEdit = (EditText) bindings[34];
		this.valueEdit1 = (EditText) bindings[22];
		this.valueEdit2 = (EditText) bindings[24];
		this.valueEdit = (EditText) bindings[17];
		this.editKeyPicSeparator = (View) bindings[35];
		this.editKeyPicList = (FullRecyclerView) bindings[37];
		this.editPicList = (FullRecyclerView) bindings[42];
		this.imageList = (FullRecyclerView) bindings[10];
		this.titleEditKeyPic = (TextView) bindings[36];
		this.item1Button = (RadioButton) bindings[19];
		this.item2Button = (RadioButton) bindings[20];
		this.itemArrowIcon = (ImageView) bindings[31];
		this.nextIcon = (ImageView) bindings[13];
		this.keyCheckTitle = (TextView) bindings[38];
		this.keyCheckTitleSeparator = (View) bindings[39];
		this.compLayout = (LinearLayout) bindings[26];
		this.compTempLayout = (LinearLayout) bindings[21];
		this.contentLayout = (LinearLayout) bindings[2];
		this.coreEditorLayout = (LinearLayout) bindings[15];
		// Slot 1 is typed as a plain View, so any widget class with that id fits it.
		this.backgroundView = (View) bindings[1];
		this.editContainerLayout = (RelativeLayout) bindings[11];
		this.imageLayout = (LinearLayout) bindings[8];
		this.recordLayout = (LinearLayout) bindings[4];
		// The root reaches slot 0 through mapBindings itself, not through the id table, and its
		// tag is cleared once it is mapped.
		this.rootLayout = (FrameLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.optionsGroup = (RadioGroup) bindings[18];
		this.dateLayout = (RelativeLayout) bindings[28];
		this.descriptionLayout = (RelativeLayout) bindings[32];
		// editChecklist and recordList are plain RecyclerViews, unlike the three FullRecyclerView
		// lists above.
		this.editChecklist = (RecyclerView) bindings[40];
		this.recordList = (RecyclerView) bindings[7];
		this.editPicSeparator = (View) bindings[41];
		this.headText = (TextView) bindings[3];
		this.dateTitleText = (TextView) bindings[29];
		this.descriptionTitleText = (TextView) bindings[33];
		this.dateText = (TextView) bindings[30];
		this.imageTitleText = (TextView) bindings[9];
		this.recordNameText = (TextView) bindings[5];
		this.titleText = (TextView) bindings[12];
		this.unit1Text = (TextView) bindings[23];
		this.unit2Text = (TextView) bindings[25];
		this.unitText = (TextView) bindings[14];
		this.valueText = (TextView) bindings[16];
		this.recordDivider = (View) bindings[6];
		// Stores this binding on the root view so DataBindingUtil.getBinding can find it from the
		// view.
		setRootTag(root);
		// Sets the flag and requests a rebind, so one executeBindings pass follows inflation.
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
			// True from construction until executeBindings resets the flag to 0, and again after
			// every later markDirty.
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
			// Copying and zeroing under the lock keeps this step atomic with respect to markDirty
			// and hasPendingBindings.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false: no field is observed, so no change can mark this binding dirty.
		return false;
	}

	static {
		// Null because the table covers only views in this layout itself, with no included
		// layouts.
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Keys are view ids and values are slot indexes. Every value must be unique and below 43
		// so that each field gets its own view.
		sViewsWithIds.put(R.id.ll_questionnaire_background, 1);
		sViewsWithIds.put(R.id.ll_content, 2);
		sViewsWithIds.put(R.id.tv_head, 3);
		sViewsWithIds.put(R.id.ll_questionnaire_record, 4);
		sViewsWithIds.put(R.id.tv_questionnaire_record_name, 5);
		sViewsWithIds.put(R.id.view_questionnaire_record_divider, 6);
		sViewsWithIds.put(R.id.rv_questionnaire_records, 7);
		sViewsWithIds.put(R.id.ll_questionnaire_image, 8);
		sViewsWithIds.put(R.id.tv_questionnaire_image_title, 9);
		sViewsWithIds.put(R.id.frv_questionnaire_image, 10);
		sViewsWithIds.put(R.id.ll_questionnaire_edit_container, 11);
		// Slot 12 uses an id from the mchat module's R and slot 14 one from subscribe's. Lookup is
		// by integer value, so the layout's views must carry those same values.
		sViewsWithIds.put(com.sellarel.mchat.R.id.tv_title, 12);
		sViewsWithIds.put(R.id.iv_next, 13);
		sViewsWithIds.put(com.sellarel.subscribe.R.id.tv_unit, 14);
		sViewsWithIds.put(R.id.ll_core_editor, 15);
		sViewsWithIds.put(R.id.tv_value, 16);
		sViewsWithIds.put(R.id.et_value, 17);
		// Slots 18 to 20 are the radio group and its two buttons. The button fields are filled
		// from their own slots, not reached through the group.
		sViewsWithIds.put(R.id.radioOptions, 18);
		sViewsWithIds.put(R.id.item1, 19);
		sViewsWithIds.put(R.id.item2, 20);
		sViewsWithIds.put(R.id.ll_comp_temp, 21);
		sViewsWithIds.put(R.id.et_v1, 22);
		sViewsWithIds.put(R.id.tv_u1, 23);
		sViewsWithIds.put(R.id.et_v2, 24);
		sViewsWithIds.put(R.id.tv_u2, 25);
		sViewsWithIds.put(R.id.ll_comp, 26);
		sViewsWithIds.put(R.id.core_edit_seperator, 27);
		sViewsWithIds.put(R.id.rl_item_questionnaire_date, 28);
		sViewsWithIds.put(R.id.tv_item_date_title, 29);
		sViewsWithIds.put(R.id.tv_item_questionnaire_date, 30);
		sViewsWithIds.put(R.id.iv_item_arrow, 31);
		sViewsWithIds.put(R.id.rl_item_questionnaire_des, 32);
		sViewsWithIds.put(R.id.tv_item_des_title, 33);
		sViewsWithIds.put(R.id.et_item_questionnaire_description, 34);
		sViewsWithIds.put(R.id.frv_edit_key_pic_seperator, 35);
		sViewsWithIds.put(R.id.frv_title_edit_key_pic, 36);
		sViewsWithIds.put(R.id.frv_item_questionnaire_edit_key_pic, 37);
		sViewsWithIds.put(R.id.key_check_title, 38);
		sViewsWithIds.put(R.id.key_check_title_seperator, 39);
		sViewsWithIds.put(R.id.rv_item_questionnaire_edit_checklist, 40);
		sViewsWithIds.put(R.id.seperator_questionnaire_edit_pic, 41);
		sViewsWithIds.put(R.id.frv_item_questionnaire_edit_pic, 42);
	}
}
