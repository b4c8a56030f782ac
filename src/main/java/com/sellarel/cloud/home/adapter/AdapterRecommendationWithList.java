/*
 * Shows a list of recommendation groups, each row holding a title bar and a nested RecyclerView of
 * that group's entries. getView reuses the recycled row when one is given, otherwise inflates a
 * new one and stores a ViewHolder as its tag, then rebinds that holder to the item at the
 * position. Binding sets the title, wires the title bar to open the group's "more" URL in
 * WebViewActivity when the network is up, and gives the nested list a fresh RecommendationAdapter
 * filled from parseMore().
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AdapterRecommendationWithList extends BaseAdapter {

    private Context context;

    /**
     * Starts as an empty list rather than null, although getCount still guards against null.
     */
    private List<Recommendation> recommendations = new ArrayList<>();

    public AdapterRecommendationWithList(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return recommendations == null ? 0 : recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw from List.get, so callers must stay within getCount.
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null root means the layout_* attributes on the XML root are not
            // applied to the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommendation_with_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Runs on every call, including for recycled rows, so every view must be set here and none
        // may keep state from a previous item.
        holder.fillFromItem(getItem(position));

        return convertView;
    }

    public class ViewHolder extends BaseViewHolder {
        private View rootView;
        private TextView titleView;
        private LinearLayout titleLayout;
        private RecyclerView recyclerView;

        public ViewHolder(View convertView) {
            super(convertView);
            this.rootView = convertView;
        }

        @Override
        public void init(View convertView) {
            titleView = (TextView) convertView.findViewById(com.sellarel.mchat.R.id.tv_title);
            titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_lirwl_reco_list);
            // Added here rather than in fillFromItem, because fillFromItem runs on every bind and
            // each addItemDecoration call adds one more decoration.
            recyclerView.addItemDecoration(new SimpleItemDecoration(convertView.getContext()));
        }

        @Override
        public void fillFromItem(Object data) {
            super.fillFromItem(data);

            final Recommendation recommendation = (Recommendation) data;
            // A null item returns early, after the base call, without touching the views.
            if (recommendation == null) return;

            titleView.setText(recommendation.getTypename());
            // The listener is replaced on every bind so that it captures the recommendation now
            // shown, not one from an earlier use of the row.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the page is not opened; ErrorMessages is given the code
                    // 10001 instead.
                    if (NetworkUtils.isConnected(v.getContext())) {
                        WebViewActivity.start(v.getContext(), recommendation.getMore_url());
                    } else
                        ErrorMessages.showErrorToast(v.getContext(), 10001);
                }
            });

            recyclerView.setLayoutManager(new FullyLinearLayoutManager(rootView.getContext()));

            recyclerView.setHasFixedSize(true);
            RecommendationAdapter adapter = new RecommendationAdapter();
            recyclerView.setAdapter(adapter);
            // setRecommendations ignores null, so a null result from parseMore leaves the freshly
            // created nested adapter empty.
            adapter.setRecommendations(recommendation.parseMore());
        }
    }
}
