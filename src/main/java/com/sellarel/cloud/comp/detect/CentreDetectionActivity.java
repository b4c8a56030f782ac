/*
 * Shows a list of persons and a pager of module pages for the selected one. preLoadData fills the
 * person adapter from the contact cache and takes the person from the intent extra, or the first
 * list entry when no extra is given; initUI then binds the list and builds the pager. Each tap on
 * a person builds a new pager adapter for that person, while the module list always comes from the
 * current account.
 */
package com.sellarel.cloud.comp.detect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.comp.detect.adapter.GeguaPersonsChoosedAdapter;
import com.sellarel.cloud.comp.detect.adapter.ModulePagerAdapter;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

/**
 * The measure centre: the people this account may measure for (itself first, then the friends who
 * allow it) and, for the chosen one, the pages of device modules to measure with.
 */
public class CentreDetectionActivity extends BaseActivity {

	private static final String KEY_PERSON = "key_contact";

	private GeguaPersonsChoosedAdapter personsAdapter;
	private ViewPager pager;
	private ContactPerson person;

	/** Opens the centre for the account itself. */
	public static void start(Context context) {
		context.startActivity(new Intent(context, CentreDetectionActivity.class));
	}

	/** Opens the centre for a friend. */
	public static void start(Context context, ContactPerson person) {
		Intent intent = new Intent(context, CentreDetectionActivity.class);
		// The person travels as a Parcelable extra under KEY_PERSON, which preLoadData reads back
		// with the same key.
		intent.putExtra(KEY_PERSON, (android.os.Parcelable) person);
		context.startActivity(intent);
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		person = getIntent().getParcelableExtra(KEY_PERSON);
		personsAdapter = new GeguaPersonsChoosedAdapter(this);
		// The adapter must be filled before getItem(0) below is used as the default person.
		personsAdapter.setContacts((ContactPersonDao) ContactManager.getInstance().getCacheController().getCache());
		if (person == null) {
			person = (ContactPerson) personsAdapter.getItem(0);
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_centre_detection);
		ListView persons = (ListView) findViewById(R.id.list_detect_person);
		pager = (ViewPager) findViewById(R.id.pager_detect_module);
		persons.setAdapter(personsAdapter);
		persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				person = (ContactPerson) personsAdapter.getItem(position);
				// Replaces the pager adapter rather than updating it, so every page is built again
				// for the newly chosen person.
				showModules();
			}
		});
		showModules();
	}

	private void showModules() {
		ModulePagerAdapter adapter = new ModulePagerAdapter(getSupportFragmentManager(), this, person);
		// The modules depend on the logged-in account, not on the person being measured for.
		adapter.setModules(DefaultModuleManager.getInstance().getOrLoadModules(AccountProxy.getInstance().getCurrentAccount()));
		pager.setAdapter(adapter);
	}
}
