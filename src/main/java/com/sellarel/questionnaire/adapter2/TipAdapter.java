/*
 * Shows a list of questionnaire notes, putting each QuestionInfo's title and content into an
 * item_tip row through data binding. setTips copies the given items into the adapter's own list
 * and refreshes it, and a null list leaves the current tips unchanged.
 */
package com.sellarel.questionnaire.adapter2;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.profile.R;
import com.sellarel.profile.databinding.TitleContentBinding;
import com.sellarel.questionnaire.model.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷注意事项
 */
public class TipAdapter extends RecyclerView.Adapter {

	/**
	 * The adapter's own copy of the tips; setTips replaces its contents rather than the list
	 * itself.
	 */
	List<QuestionInfo> tips = new ArrayList<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTipHolder((TipViewHolder) holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createTipHolder(parent, viewType);
	}

	public void setTips(List<QuestionInfo> tips) {
		if (tips != null) {
			this.tips.clear();
			this.tips.addAll(tips);
			notifyDataSetChanged();
		}
	}

	public TipViewHolder createTipHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip,parent,false);
		return new TipViewHolder(v);
	}

	public void bindTipHolder(TipViewHolder holder, int position) {
		// position indexes the same list that getItemCount sizes.
		QuestionInfo info = tips.get(position);
		holder.binding.titleText.setText(info.getTitle());
		holder.binding.contentText.setText(info.getContent());
	}

	@Override
	public int getItemCount() {
		return tips.size();
	}

	public static class TipViewHolder extends RecyclerView.ViewHolder {
		TitleContentBinding binding;

		public TipViewHolder(View itemView) {
			super(itemView);
			// The binding is created once per holder and reused when the holder is recycled.
			binding = (TitleContentBinding) DataBindingUtil.bind(itemView);
		}
	}
}
