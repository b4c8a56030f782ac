/*
 * Lists the articles the current user has favorited. onCreate builds the toolbar and an empty list
 * adapter once. onStart requests the favorites again each time the screen becomes visible and
 * hands the returned list to the adapter, so returning to the screen shows the server's current
 * list.
 */
package com.sellarel.cloud.information.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.information.adapter.InformationListAdapter;
import com.sellarel.cloud.information.service.InformationService;
import com.sellarel.cloud.information.bean.FavoriteInfo;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.ToolBarImageListBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.List;

/**
 * 收藏的资讯列表
 */
public class InformationFavoriteActivity extends BaseActivity {

	ToolBarImageListBinding binding;
	InformationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_favorite_information);

		binding.toolBar.actionbarTitle.setText("我的收藏");

		binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
		binding.toolBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new InformationListAdapter();
		binding.list.setLayoutManager(new LinearLayoutManager(this));
		binding.list.addItemDecoration(new SimpleItemDecoration(this));
		binding.list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Loading here rather than in onCreate repeats the request each time the activity starts
		// again, not only on first creation.
		loadFavorites();
	}

	private void loadFavorites() {
		// The token is passed without the "mCloud " prefix that the detail screen's calls use, and
		// the response is cast unchecked to a list of FavoriteInfo.
		addSubscription(InformationService.listFavorites(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
				.subscribe(new CloudSubscriber(this) {
					@Override
					public void onNext(Object response) {
						showFavorites((List<FavoriteInfo>) response);
					}

					public void showFavorites(List<FavoriteInfo> favorites) {
						adapter.setItems(favorites);
					}
				}));
	}
}
