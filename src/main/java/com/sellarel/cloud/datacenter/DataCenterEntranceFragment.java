/*
 * Shows the data center's module list and opens a module's data page when its row is tapped.
 * onCreateView builds the view, then onActivityCreated adds a footer row that starts
 * SettingManagerDeviceActivity, attaches the adapter and starts loading. loadModules builds the
 * list for the current account on an io thread and hands it to the adapter on the main thread,
 * where the empty view is shown or hidden. The list is rebuilt when PropertyCenter reports
 * property_refresh_my_modules and when EventBus posts an AccountProxy.EmptyHolder; the two
 * listeners live from onAttach to onDestroy and from onCreateView to onDestroyView.
 */
package com.sellarel.cloud.datacenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.manager.ModuleManager;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.setting.SettingManagerDeviceActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：数据中心入口 所有子页面从此进入
 * 
 */
public class DataCenterEntranceFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	public static final String TAG = "DataCenterEntranceFragment";
	private ListView listView;
	private DataCenterEntranceAdapter adapter;

	/**
	 * Holds the latest module load, so it can be cancelled before the next load starts and in
	 * onDestroyView.
	 */
	private Subscription subscription;
	private LinearLayout emptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Registered here and removed in onDestroy, a span longer than the view's, so a refresh
		// can be requested while no view exists.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onVisible() {
		// Looks up title bar views in the host activity, so its layout must contain
		// actionbar_title and actionbar_right, or these calls throw on null.
		TextView tv_title_text = (TextView) getActivity().findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title_text.setText(getText(R.string.indicator_measure_data));
		tv_title_text.setOnClickListener(this);

		ImageButton ib_right_button = (ImageButton) getActivity().findViewById(com.sellarel.mchat.R.id.actionbar_right);
		ib_right_button.setOnClickListener(null);
		ib_right_button.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before this fragment's own view exists, which is fine because it only touches views
		// of the activity.
		onVisible();
		View view = inflater.inflate(R.layout.fragment_record, container, false);

		listView = (ListView) view.findViewById(R.id.lv_records);
		emptyView = (LinearLayout) view.findViewById(R.id.ll_meaure_empty);

		// EventBus throws if a subscriber registers twice, so the check keeps a repeated
		// onCreateView from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters. The footer is added before setAdapter, and the adapter must exist
		// before refreshModules and setupItemClickListener, which both return early without it.
		addAddModuleFooter();

		setupAdapter();

		refreshModules();

		setupItemClickListener();
	}

	private void setupAdapter() {
		// Kept across view recreation, so the same adapter with its last items is set on the new
		// ListView.
		if (adapter == null) {
			adapter = new DataCenterEntranceAdapter(getActivity());
		}
		listView.setAdapter(adapter);
	}

	private void refreshModules() {
		if (adapter == null) {
			return;
		}
		loadModules();
	}

	private void loadModules() {
		// Read on the calling thread before the work moves to io, so the account at call time is
		// the one used.
		final Account account = AccountProxy.getInstance().getCurrentAccount();

		// Only the newest subscription is kept in the field. An earlier one is unsubscribed
		// before it is replaced.
		if (subscription != null) {
			subscription.unsubscribe();
		}

		// The value 1 only starts the chain; the map ignores it.
		subscription = Observable.just(1).map(new Func1<Integer, List<ModuleController<?>>>() {
			@Override
			public List<ModuleController<?>> call(Integer t) {

				// The row order comes from this pipeline: visible modules for the account, then
				// excludeDfAndHd, then the manage scheme's DF or HD module put first.
				List<ModuleController<?>> filtered = DefaultModuleManager.getInstance().getFilteredModules(account,
						ModuleManager.ModuleFilterType.FILTER_TYPE_SINK_VISIABLE);

				List<ModuleController<?>> filterdFiles = DefaultModuleManager.getInstance().excludeDfAndHd(filtered);
				List<ModuleController<?>> sorted = DefaultModuleManager.getInstance().ensureHdModule(
						DefaultModuleManager.getInstance().ensureDfModule(filterdFiles));

				// 将BBT模块替换为ET模块（ET模块尚不在列表中时）
				ModuleController<?> bbt = MeasureFactory.getModuleByType(DeviceType2.BBT);
				ModuleController<?> et = MeasureFactory.getModuleByType(DeviceType2.ET);

				// Only the first BBT entry is handled. Example: [A, BBT, B] becomes [A, ET, B],
				// while [A, BBT, ET] becomes [A, ET] with ET left where it was.
				for (int i = 0; i < sorted.size(); i++) {
					if (sorted.get(i) == bbt) {
						sorted.remove(i);
						if (!sorted.contains(et)) {
							sorted.add(i, et);
						}
						break;
					}
				}
				return sorted;
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new EmptySubscriber<Object>() {
			@Override
			public void onNext(Object t) {
				// The subscriber is typed as Object, so the list is cast back; the map above
				// always emits a list.
				updateList((List<ModuleController<?>>) t);
			}

			void updateList(List<ModuleController<?>> result) {
				adapter.setItems(result);
				// getCount counts only modules and not the footer row, so an empty module list
				// shows the empty view.
				if (adapter.getCount() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		});

	}

	private void addAddModuleFooter() {
		// Only the RelativeLayout inside the footer handles taps, through its own listener, apart
		// from the list's item click listener.
		View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_records_page_add_module, null);
		RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_records);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingManagerDeviceActivity.start(getActivity());
			}
		});
		listView.addFooterView(itemView);
	}

	private void setupItemClickListener() {
		if (adapter == null) {
			return;
		}
		// The position is used directly as an index into the adapter's list, which lines up for
		// module rows because the list has no header.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModuleController<?> controller = (ModuleController<?>) adapter.getItem(position);

				openModule(controller);
			}
		});
	}

	private void openModule(ModuleController<?> controller) {
		// A module that is not public only shows the wait toast and is not opened.
		if (controller.isPublic()) {
			controller.toDataCenter(getActivity());
		} else {
			ToastUtil.show(getActivity(), getActivity().getString(R.string.wait));
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onAttach.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any other property name is ignored.
		if ("property_refresh_my_modules".equals(evt.getPropertyName())) {
			refreshModules();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void mainEventAccountInfo(AccountProxy.EmptyHolder holder) {
		refreshModules();
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView. Cancelling the load here keeps a late result
		// from setting items or touching emptyView after the view is gone.
		EventBus.getDefault().unregister(this);
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
		super.onDestroyView();
	}
}
