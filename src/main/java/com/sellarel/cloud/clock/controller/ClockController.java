/*
 * Manages the current account's alarm clocks on top of a ClockDao model. Each add, update or
 * delete writes through the model, calls notifyChanged, and then sends action_refresh_alarm to
 * AlarmService so alarms are registered again. ensureDefaultClocks looks in a static
 * AlarmConfigurationDao for a version-1 record for the account. If there is none, it stores two
 * preset clocks that are switched off, plus one configuration record per clock. The constructor
 * sets the account, which every method that calls getAccount relies on; showReminderDialog shows
 * the alert for a clock and brings the app forward when it is in the background.
 */
package com.sellarel.cloud.clock.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.clock.AlarmService;
import com.sellarel.cloud.clock.dao.AlarmConfigurationDao;
import com.sellarel.cloud.clock.dao.ClockDao;
import com.sellarel.cloud.clock.util.ClockUtil;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class ClockController extends DataController<ClockDao> implements AlarmConfig {
	/**
	 * The application context; since it is not an Activity, starting an activity from it needs
	 * FLAG_ACTIVITY_NEW_TASK, which restartApp sets.
	 */
	private Context context = CloudApplication.getInstance();
	/**
	 * Static, so every ClockController shares one configuration DAO, whose records are looked up
	 * by account and version.
	 */
	private static AlarmConfigurationDao configDao = new AlarmConfigurationDao();

	/**
	 * Delegates to createClockDao, so the model gets the account that is current when it is
	 * created.
	 */
	@Override
	protected ClockDao createModel() {
		return createClockDao();
	}

	public ClockController() {
		/**
		 * 通过AccountProxy获取帐号
		 */
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Builds the next-reminder text. A one-shot clock (repetition 0) just shows its time; a
	 * repeating clock shows the time left until it next fires, e.g. at 07:30 a daily 08:00 clock
	 * fires today and the gap of about 1,800,000 ms is formatted as minutes and seconds.
	 */
	private String getDisplayTime(Clock clock) {
		if (clock == null) {
			FrameworkLog.logWarn("health_clock",
					"getDisplayTime clock can not be null");
			return "";
		}
		String clockTime = clock.getClockTime();
		int repetition = clock.getRepetition();

		if (repetition == 0) {// 响一次
			return String
					.format(CloudApplication.getInstance().getResources()
							.getString(R.string.remind_next_time), clockTime);
		}
		Long nextTime = ClockUtil.nextTriggerTime(
				ClockUtil.timeToMillis(clockTime), repetition)
				- System.currentTimeMillis();
		return String.format(CloudApplication.getInstance().getResources()
				.getString(R.string.remind_next_time_start),
				ClockUtil.formatDuration(nextTime));
	}

	/**
	 * 
	 * @Description:闹钟时间提醒弹框
	 */
	public void showReminderDialog(final Clock clock,
			final OnCompleteListener listener) {
		// clock must be non-null; a null or empty label becomes "" so the message is the clock
		// time, a newline and the label.
		String label = TextUtils.isEmpty(clock.getLabel()) ? "" : clock
				.getLabel();
		GlobalDialogUtil.showGlobalDialog(context, context
				.getText(R.string.reminder_measure).toString(), clock
				.getClockTime()
				+ "\n" + label, new GlobalDialogUtil.onGlobalClickListener() {

			@Override
			public void onClick() {

				if (listener != null) {
					// The listener is called first, with code 0 and no data, before any restart of
					// the app.
					listener.onComplete(0, null);
				}
				/**
				 * 当应用不在前台，唤醒应用
				 */
				if (!AppStateUtils.isAppForeground(context)) {
					restartApp();
				}
			}
		});
	}

	private void restartApp() {
		Intent intent = new Intent();
		intent.setClass(context, SplashScreenActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is required when starting from the application context; together with the
		// launcher action and category this starts the app the way its launcher entry does.
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	protected ClockDao createClockDao() {
		ClockDao clockDao = new ClockDao();
		clockDao
				.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return clockDao;
	}

	/**
	 * @param clock
	 * @param errorCallback
	 * @Description:添加或更新闹钟，并启动闹钟服务进行闹钟的重新注册
	 */
	@Override
	public void addOrUpdateClock(Clock clock, AlarmErrorCallback errorCallback) {
		// Order matters: invalidate, flush, notify listeners, then have AlarmService re-register
		// alarms from the stored data.
		clock.invalidate();
		getModel().flush(clock);
		FrameworkLog.logDebug("clock", "--->addOrUpdateClock");
		notifyChanged();

		// 闹钟处于开启状态时，回调下次提醒时间
		if (errorCallback != null && clock.isSwitchState()) {
			errorCallback.onError(getDisplayTime(clock));
		}
		startClockService(context, "action_refresh_alarm");
	}

	public void deleteClock(Clock clock) {
		// A null clock is logged and ignored, so neither listeners nor the alarm service are
		// notified.
		if (clock == null) {
			FrameworkLog.logError("health_clock",
					"ClockController-->删除的闹钟对象为空");
			return;
		}
		getModel().delete(clock);
		this.notifyChanged();
		startClockService(context, "action_refresh_alarm");
	}

	/**
	 * @Description:获得所有闹钟
	 * @param reload
	 *            :是否进行同步读取
	 */
	public List<Clock> getClocks(boolean reload) {
		return getModel().readByState(reload);
	}

	/**
	 * @Description:闹钟操作集合中的闹钟个数
	 */
	public int getClockCount() {

		// read() is called twice; a null list counts as 0.
		return (getModel().read() == null) ? 0
				: getModel().read().size();
	}

	/**
	 * 
	 * @Description:获得指定的Clock
	 */
	public Clock getClock(int position) {
		// position is passed unchanged to findById.
		return getModel().findById(position);
	}

	public void deleteAll() {
		// Only logs the count returned; it neither calls notifyChanged nor refreshes the alarm
		// service.
		int res = getModel().deleteAll();// 删除闹钟配置文件
		FrameworkLog.logWarn("health_clock", "delete result:" + res);
	}

	// @@处理调启闹钟的事件
	/**
	 * @param context
	 * @param action
	 */
	public static void startClockService(Context context, String action) {
		// Static and takes its own context, so it needs no controller instance.
		Intent intent = new Intent(context, AlarmService.class);
		FrameworkLog.logDebug("health_clock", "launchClockService："
				+ action);
		intent.setAction(action);
		context.startService(intent);

	}

	// @@创建预设的两个时间提醒事件项，不启动Alarm，Switch处于关闭状态；
	/**
	 * 创建预设的两个闹钟提醒项
	 */
	private List<Clock> createDefaultClocks() {
		// Both presets repeat on all seven days (127 sets bits 0 to 6) and start switched off;
		// getAccount must be non-null here.
		List<Clock> clocks = new ArrayList<Clock>();

		Clock clock1 = new Clock();
		clock1.setAccountID(getAccount().getId());
		clock1.setSwitchState(false);
		clock1.setLabel(context.getResources().getString(
				R.string.blood_pressure_morning));
		clock1.setRepetition(127);
		clock1.setSwitchState(false);
		clock1.setClockTime(ClockUtil.formatHourMinute(8, 0));
		// timemillis is filled with the HHmm digits as an integer: "08:00" becomes 800, and
		// "16:30" below becomes 1630.
		int time = Integer
				.valueOf(clock1.getClockTime().replace(":", "").toString());
		clock1.setTimemillis(time);
		Clock clock2 = new Clock();
		clock2.setAccountID(getAccount().getId());
		clock2.setSwitchState(false);
		clock2.setRepetition(127);
		clock2.setSwitchState(false);
		clock2.setLabel(
				context.getResources().getString(R.string.blood_pressure_sunset));
		clock2.setClockTime(ClockUtil.formatHourMinute(16, 30));
		time = Integer
				.valueOf(clock2.getClockTime().replace(":", "").toString());
		clock2.setTimemillis(time);

		clocks.add(clock1);
		clocks.add(clock2);
		return clocks;
	}

	/**
	 * Once the version-1 records exist for the account, later calls only log. The second
	 * isConfigProcessed call queries the DAO again to log whether the insert took effect.
	 */
	public void ensureDefaultClocks() {
		FrameworkLog.logVerbose("health_clock",
				"clock--->检查是否有默认闹钟的配置策略");

		// @@检查是否有新的默认的时间闹钟项配置策略；
		if (!isConfigProcessed(1)) {

			// @@添加两个预设的闹钟配置项；
			// @@此处并没有开启Switch。
			insertDefaultConfig(1);
		}
		FrameworkLog.logVerbose("health_clock", "clock--->最新的配置策略是否被处理:"
				+ isConfigProcessed(1));
	}

	// @@检查提醒版本项是否已经被处理；
	private boolean isConfigProcessed(int version) {
		// Asks configDao whether a record exists for this account and version.
		return configDao.existsForVersion(getAccount(), version);
	}

	/**
	 * 清空数据库中ClockModifiedRecord记录；
	 * 注意，并不清空闹钟配置文件；
	 * 
	 * 将新的配置的闹钟列表，新增入闹钟配置文件中，并记录版本信息；
	 * 
	 * @param version
	 */
	private void insertDefaultConfig(int version) {

		List<DefAlarmConfiguration> configs = new ArrayList<DefAlarmConfiguration>();
		// @@在这里，清空了上一次添加的Configuration Record（并不清空Clock的记录）
		configDao.deleteByAccount(getAccount());
		FrameworkLog.logVerbose("health_clock",
				"清空数据库中ClockModifiedRecord记录；注意，并不清空闹钟配置文件");

		// @@添加预设的两个闹钟项；
		List<Clock> clocks = createDefaultClocks();
		for (Clock clock : clocks) {

			clock.invalidate();
			FrameworkLog.logVerbose("health_clock",
					"将新的配置的闹钟列表，新增入闹钟配置文件中；仅关联账号。");
			// Each clock is flushed before its ID is read, so the configuration records the ID the
			// clock has once stored.
			getModel().flush(clock);

			// 设置默认配置
			DefAlarmConfiguration alarmConfig = new DefAlarmConfiguration();
			alarmConfig.setAccount(getAccount());
			alarmConfig.setVersion(version);
			alarmConfig.setClockID(clock.getClockID());
			alarmConfig.invalidate();
			configs.add(alarmConfig);
		}
		// flush 最新版本默认配置
		configDao.flush(configs);
		FrameworkLog.logVerbose("health_clock", "新增入闹钟的新增配置记录中");
		// @@数据库的状态发生了改变；
		notifyChanged();
	}
}
