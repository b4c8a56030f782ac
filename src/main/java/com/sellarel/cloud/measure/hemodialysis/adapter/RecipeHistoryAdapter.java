/*
 * Lists hemodialysis recipe history entries as a date row plus content, and tapping a row opens
 * HemodialysisRecipeHistoryDetailActivity for that item's id. The list comes from the constructor
 * or from replaceRecipes, and both keep the given reference instead of copying it.
 */
package com.sellarel.cloud.measure.hemodialysis.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.hemodialysis.HemodialysisRecipeHistoryDetailActivity;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipeItem;
import com.sellarel.mcloud.kidney.databinding.TimeContentItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeHistoryAdapter extends RecyclerView.Adapter<RecipeHistoryAdapter.RecipeHolder> {
	/**
	 * The empty default is replaced by whatever list the constructor receives.
	 */
	private List<HemodialysisRecipeItem> recipes = new ArrayList<>();
	private Context context;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onBindViewHolder(RecipeHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public RecipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public RecipeHistoryAdapter(List<HemodialysisRecipeItem> recipes, Context context) {
		this.recipes = recipes;
		this.context = context;
	}

	/**
	 * Swaps the whole list and redraws every row; no finer-grained change notifications are sent.
	 */
	public void replaceRecipes(List<HemodialysisRecipeItem> recipes) {
		this.recipes = recipes;
		notifyDataSetChanged();
	}

	public RecipeHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_hemodialysis_recipe_history, parent, false);
		RecipeHolder holder = new RecipeHolder(view);
		return holder;
	}

	public void bindHolder(RecipeHolder holder, int position) {
		final HemodialysisRecipeItem item = recipes.get(position);
		// A null or empty time gives a blank date instead of a formatted one.
		if (TextUtils.isEmpty(item.getTime()))
			holder.binding.time.setText("");
		else {
			long time = -1;
			try {
				// the time is given in seconds
				time = 1000L * Long.valueOf(item.getTime());
				holder.binding.time.setText(dateFormat.format(new Date(time)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// Clearing the text on a bad number keeps a recycled holder from showing the
				// previous row's date.
				holder.binding.time.setText("");
			}
		}
		holder.binding.content.setText(item.getContent());
		holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id string is parsed to an Integer only when the row is tapped, not at bind
				// time.
				HemodialysisRecipeHistoryDetailActivity.start(context, Integer.valueOf(item.getId()));
			}
		});

	}

	@Override
	public int getItemCount() {
		return recipes.size();
	}

	class RecipeHolder extends RecyclerView.ViewHolder {
		TimeContentItemBinding binding;

		public RecipeHolder(View itemView) {
			super(itemView);
			binding = DataBindingUtil.bind(itemView);
		}
	}

}
