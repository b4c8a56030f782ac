/*
 * Lists contact persons from the contact cache through AdapterListGeguaFriend, under a custom
 * action bar whose back button closes the screen. The adapter observes the cache controller, and
 * the screen listens to PropertyCenter, only between onStart and onStop, and a
 * "property_connect_state" change redraws the list.
 */
package com.sellarel.cloud.contact;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.adapter.AdapterListGeguaFriend;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@Deprecated
public class ActivityListGeguaFriend extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {

	private ListView				listView;
	private AdapterListGeguaFriend	adapter;
	private ContactPersonController	cacheController;

	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
		title.setText(com.sellarel.mcloud.rafy.R.string.other_permissions);
		ImageButton imageButtonLeft = (ImageButton) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageButtonLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		imageButtonLeft.setOnClickListener(this);

		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * The adapter is built only once, and later calls keep it; the cache is attached only when a
	 * controller exists, so without one the adapter has no cache set.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new AdapterListGeguaFriend(this);
			if (cacheController != null) {
				adapter.setCache((ContactPersonDao) cacheController.getCache());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_list_gegua_friend);
		listView = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.lv_unsynchro_contact);
		// The controller must be fetched before initAdapter, which reads it to attach the cache.
		cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();
		initAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (cacheController != null) {
			// Registering here and removing in onStop means the adapter gets cache updates only
			// while the screen is started.
			cacheController.addObserver(adapter);
		}
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cacheController != null) {
			cacheController.deleteObserver(adapter);
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.sellarel.widget.R.id.actionbar_left:
			finish();
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only this property name redraws the list; every other event, such as a contact-list
		// change, is ignored here.
		if(TextUtils.equals(evt.getPropertyName(), "property_connect_state")){
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
}
