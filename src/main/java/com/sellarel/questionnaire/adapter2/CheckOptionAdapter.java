/*
 * Shows a list of options as radio buttons in single-choice mode or check boxes in multi-choice
 * mode, each with a title and an optional image. The selection lives in the adapter: one
 * selectedIndex for single choice, or a boolean array with one slot per title for multi choice.
 * Taps on a row or its button change that state and then redraw rows, which rebind from it.
 * setData must come before holders are created and before setChecked, because the holder
 * constructor reads the mode and setData reallocates the array.
 */
package com.sellarel.questionnaire.adapter2;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sellarel.ImageLoader;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.CheckRadioItemBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckOptionAdapter extends RecyclerView.Adapter{
	/**
	 * Used only in single-choice mode; it starts at 0, so the first option counts as selected and
	 * is reported by getCheckedSet until something else is chosen.
	 */
	private int selectedIndex = 0;
	private boolean singleChoice;
	private List<String> titles = new ArrayList<>();
	private List<String> subtitles = new ArrayList<>();
	/**
	 * Used only in multi-choice mode; it is allocated in setData with one entry per title.
	 */
	private boolean[] checked;

	/**
	 * A null titles list leaves both lists and the display unchanged. Subtitles are matched to
	 * titles by index, and a shorter or null list leaves the later options without an image.
	 */
	public void setData(boolean singleChoice, List<String> titles, List<String> subtitles) {
		if (titles != null) {
			this.titles.clear();
			this.titles.addAll(titles);

			this.subtitles.clear();
			if (subtitles!=null) {
				this.subtitles.addAll(subtitles);
			}
			notifyDataSetChanged();
		}
		this.singleChoice = singleChoice;
		if (!singleChoice){
			// Reallocating drops any earlier multi-choice state, so setChecked has to be called
			// after this.
			checked = new boolean[titles.size()];
			Arrays.fill(checked, false);
		}
	}

	/**
	 * The estimate is 40 per option plus 120 per subtitle containing "http", plus 60. For example,
	 * 3 options with one image subtitle give 3*40 + 120 + 60 = 300.
	 */
	public int getContentHeight(){
		int height = titles.size()*40;
		for (String s:subtitles){
			if (s!=null && s.contains("http")) {
				height+=120;
			}
		}
		height+=60;
		return height;
	}

	/**
	 * In single mode only the first index in the set's iteration order is used. In multi mode each
	 * index must be within the titles range; it is marked true, and no entry is ever cleared here.
	 */
	public void setChecked(Set<Integer> checked){
		Integer[] index = checked.toArray(new Integer[checked.size()]);
		if (singleChoice){
			if(checked!=null && !checked.isEmpty()){
				selectedIndex = index[0];
			}
		}else {
			for (int i=0;i<index.length;i++){
				this.checked[index[i]] = true;
			}
		}
	}

	/**
	 * Builds a new set each call; in single mode it always holds exactly one index.
	 */
	public Set<Integer> getCheckedSet(){
		Set<Integer> selectedSet = new HashSet<>();
		if (singleChoice){
			selectedSet.add(selectedIndex);
		}else {
			for (int i=0;i<checked.length;i++){
				if (checked[i]){
					selectedSet.add(i);
				}
			}
		}
		return selectedSet;
	}
	public class OptionViewHolder extends RecyclerView.ViewHolder{
		public CheckRadioItemBinding binding;
		/**
		 * Set again by bind, so after recycling the listeners below write to the row currently
		 * shown.
		 */
		private int position;
		private View rootView;
		private CheckBox checkBox;
		private RadioButton radioButton;
		public OptionViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			binding = (CheckRadioItemBinding) DataBindingUtil.bind(itemView);
			checkBox = (CheckBox) itemView.findViewById(R.id.check_item);
			radioButton = (RadioButton) itemView.findViewById(R.id.radio_item);
			// Only the control for the mode at creation time is made visible.
			if(singleChoice){
				binding.radioItem.setVisibility(View.VISIBLE);
			}else {
				binding.checkItem.setVisibility(View.VISIBLE);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// bind's own setChecked also lands here, but position is already updated by
					// then, so the same value is written back.
					checked[position] = isChecked;
					checkBox.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					},100);
				}
			});
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking a radio button leaves selectedIndex alone; only checking one
					// moves it.
					if (isChecked) {
						selectedIndex = position;
					}
					radioButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					},100);
				}
			});
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Single mode redraws every row because the previously selected row must also
					// lose its check; multi mode only toggles and redraws this row.
					if (singleChoice){
						selectedIndex = position;
						notifyDataSetChanged();
					}else {
						checked[position] = !checked[position];
						notifyItemChanged(position);
					}
				}
			});
		}

		public void bind(int position, boolean singleChoice, boolean checked, String title, String subtitle) {
			this.position = position;
			// The control is chosen from the adapter's singleChoice field. A selected row gets
			// item_background, and 0 removes the background from others.
			if (CheckOptionAdapter.this.singleChoice) {
				binding.radioItem.setText(title);
				binding.radioItem.setChecked(checked);
				binding.radioItem.setBackgroundResource(checked? R.drawable.item_background:0);
			} else {
				binding.checkItem.setText(title);
				binding.checkItem.setChecked(checked);
				binding.checkItem.setBackgroundResource(checked?R.drawable.item_background:0);
			}
			// A non-empty subtitle is loaded as an image into arrowIcon; otherwise the icon is
			// removed from the layout.
			if (StringUtil.isEmpty(subtitle)) {
				binding.arrowIcon.setVisibility(View.GONE);
			} else {
				binding.arrowIcon.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(subtitle,binding.arrowIcon);
			}
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindOptionHolder((OptionViewHolder)holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createOptionHolder(parent, viewType);
	}

	public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questionnaire_options, parent, false);
		return new OptionViewHolder(v);
	}

	public void bindOptionHolder(OptionViewHolder holder, int position) {
		String title = titles.get(position);
		// Subtitles may be shorter than titles, and a missing entry becomes null, which hides the
		// icon.
		String subtitle = position < subtitles.size() ? subtitles.get(position) : null;
		// Checked state comes from selectedIndex in single mode and from the checked array in
		// multi mode.
		holder.bind(position, true, singleChoice? position == selectedIndex :checked[position], title, subtitle);
	}


	@Override
	public int getItemCount() {
		return titles.size();
	}
}
