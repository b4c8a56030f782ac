/*
 * Shows one group's recommendation entries in a RecyclerView, each with an image, a subtitle and a
 * note. setRecommendations copies the given entries into the adapter's own list and redraws all of
 * them. Each bind sets the texts and image and wires the content area to open the entry's URL in
 * WebViewActivity when the network is connected, otherwise showing an error toast.
 */
package com.sellarel.cloud.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class RecommendationAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; setRecommendations copies elements into it instead of keeping the
     * caller's list.
     */
    private List<Recommendation> recommendations = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((RecommendationViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        // A null argument keeps the current entries, while an empty list clears them.
        if (recommendations == null) return;
        this.recommendations.clear();
        this.recommendations.addAll(recommendations);
        notifyDataSetChanged();
    }

    public RecommendationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the XML layout params and
        // leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_recommendation_with_list, parent, false);
        return new RecommendationViewHolder(view);
    }

    public void bindViewHolder(RecommendationViewHolder holder, int position) {
        Recommendation recommendation = recommendations.get(position);
        holder.bind(recommendation);
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    public class RecommendationViewHolder extends RecyclerView.ViewHolder {
        private ImageView legendView;
        private TextView subtitleView;
        private TextView contentView;
        private RelativeLayout contentLayout;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            legendView = (ImageView) itemView.findViewById(R.id.iv_legend);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            contentView = (TextView) itemView.findViewById(com.sellarel.mchat.R.id.tv_content);
            contentLayout = (RelativeLayout) itemView.findViewById(com.sellarel.profile.R.id.rl_content);
        }

        public void bind(final Recommendation recommendation) {
            ImageLoader.getInstance();
            ImageLoader.displayImage(recommendation.getImage(), legendView, ImageLoader.defaultOptions);
            subtitleView.setText(recommendation.getTitle());
            contentView.setText(recommendation.getNote());
            // Replaced on every bind so that the click opens the URL of the entry now shown.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isConnected(v.getContext())) {
                        // Without a connection, code 10001 is passed to ErrorMessages instead of
                        // opening the page.
                        WebViewActivity.start(itemView.getContext(), recommendation.getUrl());
                    } else
                        ErrorMessages.showErrorToast(v.getContext(), 10001);
                }
            });
        }
    }
}
