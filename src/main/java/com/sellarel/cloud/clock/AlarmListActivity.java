/*
 * Shows the user's alarm clocks in a list. From here the user can open a clock for editing, add a
 * new one, or delete one after confirming. A ClockController created in preLoadData owns the clock
 * model. postInitUI attaches the list adapter to it as an observer and only then asks for default
 * clocks, so the adapter is already in place when they are added. The editor receives the
 * controller, and the clock when one is tapped, through TemporaryData keyed by class names. The
 * activity also refreshes the list on "property_clock" events from PropertyCenter, and undoes
 * every registration in onDestroy.
 */
package com.sellarel.cloud.clock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.clock.adapter.AlarmListAdapter;
import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.clock.util.ClockUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 闹钟列表
 */
public class AlarmListActivity extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {

	/**
	 * 最大闹钟数
	 */
	public static final int MAX_COUNT = FrameworkFlags.verboseMode ? 50 : 20;

	/**
	 * Created in postInitUI and set back to null in onDestroy, which is why propertyChange checks
	 * it before use.
	 */
	private AlarmListAdapter adapter;
	private ListView listView;
	/**
	 * Shared with AlarmEditActivity through TemporaryData, so the editor works on the same model
	 * this list shows.
	 */
	private ClockController clockManager;

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// The listener is registered before any UI exists, so a property event can arrive while
		// adapter is still null.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		clockManager = new ClockController();
	}

	/**
	 * Replaces the standard action bar content with a custom layout holding a back button, a title
	 * and an add button, all handled by onClick.
	 */
	@SuppressWarnings("ConstantConditions")
	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		// Both dimensions fill the parent and the view is centred, so the custom layout spans the
		// whole bar.
		android.support.v7.app.ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);

		@SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView tv_actionbar_title = (TextView) contentView.findViewById(R.id.actionbar_title);
		tv_actionbar_title.setOnClickListener(this);
		tv_actionbar_title.setText(com.sellarel.mcloud.rafy.R.string.clock_remind);

		ImageButton btnActionBarLeft = (ImageButton) contentView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		btnActionBarLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		btnActionBarLeft.setOnClickListener(this);

		ImageButton btnActionBarRight = (ImageButton) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		btnActionBarRight.setImageResource(com.sellarel.mcloud.rafy.R.drawable.serviceview_ic_add);
		btnActionBarRight.setOnClickListener(this);
		actionBar.setCustomView(contentView, layoutParams);
		// Showing only the custom view hides the standard title and home elements.
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		//设置toolbar距离左侧为0
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		// Runs before initUI, so the action bar is built before setContentView is called.
		initActionBar();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_alarm_main);
		listView = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.lv_alarm);
		// The three debug buttons stay hidden unless verboseMode is on.
		updateDebugButtons();
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		adapter = new AlarmListAdapter(this);
		// The adapter reads the same model the controller edits, and as an observer it is told
		// when that model changes.
		adapter.setClockDao(clockManager.getModel());
		clockManager.addObserver(adapter);
		adapter.setConfig(clockManager);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				FrameworkLog.logDebug("health_clock", "default click");
				// position indexes straight into the model's read() list, so the adapter must show
				// clocks in that same order.
				TemporaryData.save(Clock.class.getName(), clockManager.getModel().read().get(position));
				TemporaryData.save(ClockController.class.getName(), clockManager);
				AlarmEditActivity.start(AlarmListActivity.this);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final Clock clock = clockManager.getModel().read().get(position);
				showDeleteDialog(clock);
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});

		// Runs after addObserver, so any default clocks created here reach the adapter.
		clockManager.ensureDefaultClocks();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops the PropertyCenter singleton from keeping a reference to this
		// finished activity.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		if (clockManager != null) {
			if (adapter != null) {
				clockManager.deleteObserver(adapter);
				adapter = null;
			}
			clockManager.clearModel();
			clockManager = null;
		}
		super.onDestroy();
	}

	private void updateDebugButtons() {
		findViewById(com.sellarel.mcloud.rafy.R.id.button1).setVisibility(FrameworkFlags.verboseMode ? View.VISIBLE : View.GONE);
		findViewById(com.sellarel.mcloud.rafy.R.id.button2).setVisibility(FrameworkFlags.verboseMode ? View.VISIBLE : View.GONE);
		findViewById(com.sellarel.mcloud.rafy.R.id.button3).setVisibility(FrameworkFlags.verboseMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			// 获取到数据,保存数据
			if (clockManager.getClockCount() < MAX_COUNT) {
				// Adding is allowed only below MAX_COUNT: 20 normally, or 50 in verbose mode. With
				// 20 clocks in normal mode, the error dialog is shown instead of the editor.
				TemporaryData.save(ClockController.class.getName(), clockManager);
				AlarmEditActivity.start(this);
			} else {
				ErrorDialogManager.showErrorDialog(this, 14, 14102, true);
			}
		} else if (id == R.id.actionbar_title) {
			updateDebugButtons();
		}
	}

	/**
	 * 删除
	 */
	public void showDeleteDialog(final Clock clock) {
		// The delete happens only on the positive button. Cancel has no listener and simply closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(com.sellarel.mcloud.rafy.R.string.is_delete_alarm);
		builder.setPositiveButton(com.sellarel.mcloud.rafy.R.string.action_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Deleting through the controller lets its observers, including the adapter, learn
				// of the change.
				clockManager.deleteClock(clock);
			}
		});

		builder.setNegativeButton(com.sellarel.mchat.R.string.action_cancel, null);
		builder.create().show();
	}

	public void onButton1(View view) {
		// Debug action that removes every clock, then refreshes the list explicitly.
		clockManager.deleteAll();
		adapter.notifyDataSetChanged();
	}

	public void onButton2(View view) {
		// Debug action that asks the controller to start the clock service with the launch action.
		ClockController.startClockService(getBaseContext(), "action_launch_alarm");
	}

	public void onButton3(View view) {

		// Logs the stored clock flag and the clock it resolves to, or "-1" when there is no match.
		FrameworkLog.logDebug("health_clock", "current store id:" + ClockUtil.getClockFlag());
		Clock clock = clockManager.getClock(ClockUtil.getClockFlag());
		FrameworkLog.logDebug("health_clock", "current clock:" + (clock == null ? "-1" : clock.toString()));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "property_clock" events refresh the list; all other property names are ignored.
		if (evt.getPropertyName().equals("property_clock")) {
			FrameworkLog.logDebug("health_clock", "AlarmListAdapter闹钟启动后重新设置闹钟，刷新列表");
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
