/*
 * RecyclerView adapter for recommended reading items, backed by a list that sets both the count
 * and what each row binds. Every row is inflated from one layout. Its holder shows the item's
 * image, title and note. A tap on the row container opens MoreArticlesActivity with the item's URL
 * and the current account.
 */
package com.sellarel.cloud.measure;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.data.bean.dbtable.CommonResultDetailRecoReadingItem;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐阅读条目的列表适配器
 */
public class ReadingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Never null, so getItemCount works before any data is present.
	 */
	private List<CommonResultDetailRecoReadingItem> items = new ArrayList<CommonResultDetailRecoReadingItem>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because newViewHolder is the only source of holders here.
		bindItem(((ReadingViewHolder) holder), position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		return newViewHolder(viewGroup, arg1);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void bindItem(ReadingViewHolder holder, int position) {

		holder.bindData(items.get(position));
	}

	public ReadingViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {

		// Inflated with no parent, so the root's layout_ attributes from the XML are not applied.
		return new ReadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.common_result_detail_reco_adapter, null));
	}

	/**
	 * 推荐阅读条目
	 */
	protected class ReadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView title, content;
		private ImageView image;
		private LinearLayout container;

		/**
		 * Remembers the bound row so the click handler opens the right article; it is null before
		 * the first bind.
		 */
		private CommonResultDetailRecoReadingItem item;

		public ReadingViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_crdra_img);
			title = (TextView) itemView.findViewById(R.id.tv_crdra_title);
			content = (TextView) itemView.findViewById(R.id.tv_crdra_content);
			container = (LinearLayout) itemView.findViewById(R.id.ll_crdra_item);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_crdra_item:
				openMoreArticles();
				break;
			}
		}

		private void openMoreArticles() {

			// A click before any bind opens nothing.
			if (item == null) {
				return;
			}

			Bundle args = new Bundle();
			args.putString("key_more_url", item.getUrl());
			// The current account travels with the URL so the article screen knows who is signed
			// in.
			args.putSerializable("Account:current_account", AccountProxy.getInstance().getCurrentAccount());
			MoreArticlesActivity.start(itemView.getContext(), args);

		}

		public void bindData(CommonResultDetailRecoReadingItem model) {
			item = model;
			ImageLoader.getInstance();
			ImageLoader.displayImage(model.getImgUrl(), image, ImageLoader.DEFAULT_OPTIONS);
			title.setText(model.getTitle());
			content.setText(model.getNote());
			// Set again on each bind; because holders are reused, the click reads whichever item
			// was bound last.
			container.setOnClickListener(this);
		}
	}

}
