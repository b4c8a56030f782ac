package com.sellarel.cloud.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.clock.util.ClockUtil;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.Clock;

import java.util.List;

/**
 * Keeps one Android alarm set for the reminder of the current account that rings next.
 * "action_refresh_alarm" (sent after every change) sets it again; "action_launch_alarm" is what the
 * alarm sends when it rings: the reminder is shown, a one-time reminder is switched off, and the
 * next one is set.
 */
public class AlarmService extends Service {

	public static final String ACTION_REFRESH = "action_refresh_alarm";
	public static final String ACTION_LAUNCH = "action_launch_alarm";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		FrameworkLog.logDebug("health_clock", "AlarmService: " + action);
		final ClockController controller = new ClockController();
		if (ACTION_LAUNCH.equals(action)) {
			final Clock clock = controller.getClock(ClockUtil.getClockFlag());
			if (clock != null) {
				if (clock.getRepetition() == 0) {
					clock.setSwitchState(false);
					controller.addOrUpdateClock(clock, null);
				}
				controller.showReminderDialog(clock, new OnCompleteListener() {
					@Override
					public void onComplete(int code, Object result) {
						PropertyCenter.getInstance().firePropertyChange("property_clock", null, clock);
					}
				});
			}
		}
		scheduleNext(this, controller.getClocks(true));
		return START_NOT_STICKY;
	}

	/**
	 * Sets the alarm for the switched-on clock that rings first, or cancels it when none is on.
	 */
	static void scheduleNext(Context context, List<Clock> clocks) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent launch = new Intent(context, AlarmService.class);
		launch.setAction(ACTION_LAUNCH);
		PendingIntent operation = PendingIntent.getService(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(operation);
		Clock next = null;
		long nextTime = Long.MAX_VALUE;
		if (clocks != null) {
			for (Clock clock : clocks) {
				long millis = ClockUtil.timeToMillis(clock.getClockTime());
				// A one-time reminder rings today, or tomorrow when its time has passed.
				long time = clock.getRepetition() == 0
						? (millis > System.currentTimeMillis() ? millis : millis + AlarmManager.INTERVAL_DAY)
						: ClockUtil.nextTriggerTime(millis, clock.getRepetition());
				if (time < nextTime) {
					nextTime = time;
					next = clock;
				}
			}
		}
		if (next == null) {
			ClockUtil.resetClockFlag();
			return;
		}
		ClockUtil.setClockFlag(next.getClockID());
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, operation);
	}
}
