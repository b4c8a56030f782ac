/*
 * Hosts the friend list: it sets the data-bound layout, then puts a new FriendListFragment, tagged
 * "friend", into fl_container, replacing any fragment already there.
 */
package com.sellarel.cloud.contact;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.FriendBinding;
import com.sellarel.mcloud.rafy.R;

public class ActivityFriend extends BaseActivity {

	FriendBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = (FriendBinding) DataBindingUtil.setContentView(this, R.layout.activity_friend);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new FriendListFragment(), "friend").commit();
	}
}
