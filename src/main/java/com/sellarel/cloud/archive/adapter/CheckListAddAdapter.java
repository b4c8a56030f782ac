/*
 * Builds the entry form for a new check record, one row per factor, with RESULT rows using a
 * separate layout. Each row is either free text or a picker: when rule items exist for the
 * module's factor key and the factor name, tapping opens a wheel dialog over them; otherwise the
 * field takes keyboard input. Every bind attaches a TextWatcher that writes the trimmed text back
 * into factor.value. getFactors therefore returns the same objects, now carrying the user's
 * entries.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.WheelView;
import com.sellarel.widget.util.WheelDialog;

import java.util.ArrayList;
import java.util.List;

public class CheckListAddAdapter extends RecyclerView.Adapter {

	/**
	 * Needed by isTextInput; while it or its checkItemInfo is null, every row is treated as a
	 * picker.
	 */
	private CheckListModule module;
	private Context context;
	private List<CheckListFactor.CheckFactor> factors = new ArrayList<>();

	/**
	 * A null list clears whichever list is currently held, which may be one a caller passed
	 * earlier; otherwise the caller's list is adopted without copying.
	 */
	public void setData(List<CheckListFactor.CheckFactor> factors, CheckListModule module) {
		this.module = module;
		if (factors == null) {
			this.factors.clear();
		} else {
			this.factors = factors;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list that the watchers write into.
	 */
	public List<CheckListFactor.CheckFactor> getFactors() {
		return factors;
	}

	public CheckListAddAdapter(Context context) {
		this.context = context;
	}

	@Override
	public CheckListAddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != 1) {
			return new CheckListAddViewHolder(LayoutInflater.from(context).inflate(R.layout.add_checklist_item, parent, false));
		} else {
			return new CheckListAddViewHolder(LayoutInflater.from(context).inflate(R.layout.add_checklist_item_result, parent, false));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only an exact "RESULT" name selects view type 1; a null name compares unequal and gets
		// the normal layout.
		String name = factors.get(position).name;
		if (TextUtils.equals(name, "RESULT")) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CheckListAddViewHolder viewHolder = (CheckListAddViewHolder) holder;
		viewHolder.bind(factors.get(position));
	}

	@Override
	public int getItemCount() {
		return factors.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	protected class CheckListAddViewHolder extends RecyclerView.ViewHolder {

		private View rootView;
		private TextView nameView;
		private EditText valueEdit;
		private TextView unitView;
		private TextWatcher valueWatcher;

		public CheckListAddViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
			valueEdit = (EditText) itemView.findViewById(R.id.et_item_value);
			unitView = (TextView) itemView.findViewById(R.id.tv_item_unit);
			rootView = itemView;

		}

		public void bind(final CheckListFactor.CheckFactor factor) {
			if (factor == null) {
				return;
			}

			nameView.setText(factor.cname);
			unitView.setText(factor.unit);
			// Besides deciding the mode, isTextInput stores the rule items in options, which the
			// picker branch reads next, so it must run first.
			if (isTextInput(context, module, factor.name)) {
				// CheckRecordController.getRuleItems() == null 说明这是可以手动输入的
				valueEdit.setFocusable(true);
				valueEdit.setFocusableInTouchMode(true);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取焦点
						valueEdit.requestFocus();
						// 打开键盘
						if (v.getContext() instanceof BaseActivity) {
							((BaseActivity) v.getContext()).openKeyBoard();
						}
					}
				});
				valueEdit.setOnClickListener(null);
			} else {
				valueEdit.setFocusable(false);
				valueEdit.setFocusableInTouchMode(false);
				// Each picker bind starts from the first option, so a recycled holder does not
				// carry over the previous row's choice.
				selectedIndex = 0;
				if (options != null) {
					selectedValue = options[selectedIndex];
				}
				// Both the row and the non-focusable field open the picker.
				itemView.setOnClickListener(onClickListener);
				valueEdit.setOnClickListener(onClickListener);
			}

			// a recycled holder must stop writing into the factor it was bound to before
			if (valueWatcher != null) {
				valueEdit.removeTextChangedListener(valueWatcher);
			}
			// The text is set before the new watcher is added, so loading factor.value does not
			// write back into the factor.
			valueEdit.setText(factor.value);
			valueWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					factor.value = s.toString().trim();
				}
			};
			valueEdit.addTextChangedListener(valueWatcher);
		}

		/**
		 * Returns true only when rule items are null. On the early return, options is left
		 * unchanged: the default array on a fresh holder, or the previous bind's rules.
		 */
		private boolean isTextInput(Context context, CheckListModule module, String factorName) {
			if (module == null ||  module.checkItemInfo == null) {
				return false;
			}
			options = CheckRecordController.getRuleItems(context, module.checkItemInfo.getFactorKey(), factorName);
			if (options == null) {
				return true;
			} else {
				return false;
			}
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelDialog.show4(context, 2, selectedIndex, options, null, context.getString(com.sellarel.mchat.R.string.cancel_text), context.getString(com.sellarel.mchat.R.string.confirm_text), new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedPosition, String selectedText) {
						super.onSelected(selectedPosition, selectedText);
						// The wheel reports positions 2 higher than the index used here; for
						// example, position 3 gives index 1. That index is passed back as the
						// starting selection next time.
						selectedIndex = selectedPosition - 2;
						selectedValue = selectedText;
						if (FrameworkFlags.verboseMode) {
							Log.i("hsc", "selectedIndex:" + selectedIndex + ":" + selectedValue);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消；
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming writes the choice into the field, and the watcher then copies
						// it into factor.value. Cancelling leaves the field as it was, but the
						// index and value from onSelected are kept.
						valueEdit.setText(selectedValue);
					}
				});
			}
		};
		// ------------------------------------- 数据 ----------------------------
		private int selectedIndex = 0; // 当前选中的
		/**
		 * Initialised when the holder is constructed, from the outer adapter's context, so that
		 * context must be set before any holder is created.
		 */
		private String[] options = context.getResources().getStringArray(R.array.select_item_negative_positive); // 这个是选择框默认数据；
		String selectedValue = "";
	}


}
