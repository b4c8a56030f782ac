/*
 * Shows a list of temperature readings passed in through arguments and lets the user import them.
 * newInstance packs the list and the device id, and onActivityCreated unpacks them into the
 * adapter. The load button turns each item into an EarTemperature record, writes the records to
 * the ear temperature cache, syncs the ET module and replaces the host with the data center. The
 * fragment registers with EventBus on attach and unregisters in onDestroy; a
 * TemperatureListChangedEvent switches the screen to its empty state. The host must be a
 * MeasureActivity, because its state and contact person are used.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.basebodytemperature.adapter.TemperatureListAdapter;
import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.cloud.measure.basebodytemperature.event.TemperatureListChangedEvent;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class FragmentTemperatureList extends MeasureBaseFragment implements View.OnClickListener {

	public static final String TAG = "FragmentTemperatureList";

	private RecyclerView recyclerView;
	private TemperatureListAdapter adapter;

	private ArrayList<TemperatureListItem> data;

	private TextView loadView;
	private MeasureActivity activity;

	private String deviceId;
	private LinearLayout noDataLayout;
	private LinearLayout dataLayout;

	private EarTemperatureRecorder earTemperatureController;
	private TextView confirmDeleteView;

	/**
	 * The list travels as a parcelable array under "history" and the id under "device_id";
	 * onActivityCreated reads them back with the same keys.
	 */
	public static FragmentTemperatureList newInstance(ArrayList<TemperatureListItem> data, String deviceId) {
		Bundle args = new Bundle();
		args.putParcelableArrayList("history", data);
		args.putString("device_id", deviceId);
		FragmentTemperatureList fragment = new FragmentTemperatureList();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails if the host is not a MeasureActivity; the cached reference is later used
		// for the action bar, the state and the contact person.
		this.activity = (MeasureActivity) activity;
		earTemperatureController = new EarTemperatureRecorder();
		// The isRegistered check stops a second attach from registering twice, since EventBus
		// rejects duplicate registration; the matching unregister is in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void handleBack() {
		getActivity().finish();
	}

	@Override
	protected void onVisible() {
		// Rebuilds and installs the custom action bar every time the fragment becomes visible.
		// Only the left cancel button is wired, and the right action is hidden.
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_text_4, null);
		ImageButton bLeft = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		bLeft.setBackgroundResource(R.drawable.selector_personalinformationview_ic_cancel);
		TextView tvTitle = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
		View ivRight = view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		ivRight.setVisibility(View.GONE);

		tvTitle.setText(R.string.list_body_temperature);
		bLeft.setOnClickListener(this);
		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_temperature_list, container, false);
		loadView = (TextView) view.findViewById(R.id.tv_ftl_load);
		confirmDeleteView = (TextView) view.findViewById(R.id.tv_ftl_confirm_delete);
		noDataLayout = (LinearLayout) view.findViewById(R.id.ll_ftl_no_data);
		dataLayout = (LinearLayout) view.findViewById(R.id.ll_ftl_data);
		recyclerView = (RecyclerView) view.findViewById(R.id.rcv_temperature_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		// Fixed size lets the RecyclerView skip relayout when adapter contents change, which holds
		// because the list fills its own layout.
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadView.setOnClickListener(this);
		confirmDeleteView.setOnClickListener(this);
		// An existing adapter is kept when the view is recreated, but its items are always reset
		// from the arguments below.
		if (adapter == null) {
			adapter = new TemperatureListAdapter();
		}
		data = getArguments().getParcelableArrayList("history");
		deviceId = getArguments().getString("device_id");
		recyclerView.setAdapter(adapter);
		adapter.setItems(data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void handleDeviceMessage(Message msgObj) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left action bar button closes the host through handleBack.
		if (id != com.sellarel.widget.R.id.actionbar_left) {
			switch (id) {
			case R.id.tv_ftl_load:
				adapter.notifyDataSetChanged();
				// Setting the activity's own current state again re-applies it before the save and
				// the navigation.
				activity.setState(activity.getState());
				// saveLatestTimestamp must run before saveReadings, because saveReadings
				// finishes the activity and starts the data center.
				saveLatestTimestamp();
				saveReadings();
				break;

			case R.id.tv_ftl_confirm_delete:
				// Confirm only re-applies the state and closes the host, without saving anything.
				activity.setState(activity.getState());
				activity.finish();
				break;
			default:
				break;
			}
		} else {
			handleBack();
		}
	}

	// Stores the timestamp of the newest listed reading for this device.
	private void saveLatestTimestamp() {
		// Returns early on a null or empty list, so data.get(0) below never hits an empty list.
		if (CollectionUtil.isEmpty(data)) {
			return;
		}
		AccountPreferences s = AccountPreferences.getInstance();
		s.setAccount(AccountProxy.getInstance().getCurrentAccount());
		// The key is the device id, and the value is the timestamp of the first element of the
		// argument list, not of the adapter's items.
		s.putLong(deviceId, data.get(0).getTimestamp());

	}

	// Saves the listed readings as oral cavity temperatures and opens the data center.
	private void saveReadings() {
		List<TemperatureListItem> items = adapter.getItems();
		// With no items it returns before the toast and before finishing, so the user stays on
		// this screen.
		if (CollectionUtil.isEmpty(items)) {
			return;
		}
		List<EarTemperature> temperatures = new ArrayList<>();
		for (TemperatureListItem item : items) {
			// Each temperature is stored as its string form, and the measure section is always set
			// to oral cavity, whatever the source device.
			EarTemperature object = earTemperatureController.createRecord(deviceId, String.valueOf(item.getTemperature()), item.getTimestamp(), EarTemperature.MeasureSection.OralCavity.getValue());
			object.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
			// The abnormal state comes from matching the new record against the rule cache for the
			// current account and the host's contact person.
			object.setAbnormal(((NewRuleCache) RuleDataController.getInstance().getModel())
					.matchRuleItem(object, AccountProxy.getInstance().getCurrentAccount(), activity.getContactPerson()).getState());
			temperatures.add(object);
		}
		if (!CollectionUtil.isEmpty(temperatures)) {
			((EarTemperatureCache) earTemperatureController.getCache()).flush(temperatures);
			((EarTemperatureModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ET)).getCacheController().synchronize(null, null, null);
			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		}

		ToastUtil.show(activity, R.string.bbt_load_completed_tip);

		// The transition override is applied both before and after finish so that neither the
		// close nor the following start animates.
		activity.overridePendingTransition(0, 0);
		activity.finish();
		activity.overridePendingTransition(0, 0);
		// The data center opens for the ET module rather than this BBT module, with
		// FLAG_ACTIVITY_CLEAR_TOP, because the records were saved as ear temperatures.
		MeasureDataActivity.start(activity, 536870913, null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP, true, DefaultModuleManager.getInstance().getModuleByType(
				DeviceType2.ET));

	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventNoData(TemperatureListChangedEvent event) {
		dataLayout.setVisibility(View.INVISIBLE);
		noDataLayout.setVisibility(View.VISIBLE);
		loadView.setVisibility(View.INVISIBLE);
		confirmDeleteView.setVisibility(View.VISIBLE);
	}

}
