/*
 * Sets up the application process and handles crashes for the app. In the main process, onCreate
 * installs this object as the default uncaught-exception handler and starts preferences, database,
 * location, measurement and URL helpers. Other processes only log their name. On a crash, package
 * and Build details are gathered into extraInfo, and a report is written to external storage. An
 * ErrorLogActivity launch is then scheduled through AlarmManager, and the process exits.
 * exitApp(true) releases the same helpers in a fixed order before exiting.
 */
package com.sellarel;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.sellarel.cloud.BaseApplication;
import com.sellarel.cloud.base.util.UpdateChecker;
import com.sellarel.cloud.dialog.ErrorLogActivity;
import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.config.PreferenceHolder;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.lbs.CloudLocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CloudApplication extends BaseApplication implements Thread.UncaughtExceptionHandler {
	

	public final static String TAG = "CloudApplication";

	public static boolean sDebugEnabled = false;
	public static boolean sTestEnabled = false;
	public static boolean sReleaseEnabled = false;

	public static boolean sOfflineMode = false;
	@Deprecated
	public static int screenWidth;
	@Deprecated
	public static int screenHeight;

	@Deprecated
	public static int displayFlag;
	/**
	 * Holds "versionName", "versionCode" and one entry per Build field, filled by
	 * collectDeviceInfo and read by formatDeviceInfo. Being a HashMap, its iteration order and so
	 * the report's line order is unspecified, and each crash overwrites the same keys.
	 */
	private Map<String, String> extraInfo;
	/**
	 * Gives hyphen-separated timestamps, so the crash file name contains no spaces or colons.
	 */
	private DateFormat dateFormat;

	public CloudApplication() {
		extraInfo = new HashMap<>();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}

	/**
	 * The cast relies on sInstance having been set to this object, which onCreate does only in the
	 * main process.
	 */
	public static CloudApplication getInstance() {
		return (CloudApplication) sInstance;
	}

	/**
	 * Depends on getInstance, so it must not run before onCreate has set sInstance; Constants
	 * calls it from its static initializers.
	 */
	public static String getResString(int id) {
		return getInstance().getString(id);
	}

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	@SuppressLint("NewApi")
	protected void logDeviceInfo() {
		if (FrameworkFlags.verboseMode) {
			int curVer = android.os.Build.VERSION.SDK_INT;
		}
	}

	/**
	 * Sets ViewConfiguration's sHasPermanentMenuKey field to false by reflection, so the platform
	 * reports no hardware menu key. getDeclaredField throws rather than returning null when the
	 * field does not exist, and that exception is silently swallowed.
	 */
	private void disablePermanentMenuKey() {
		try {
			ViewConfiguration config = ViewConfiguration.get(CloudApplication.this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}

	@Override
	public void onCreate() {
		// Application.onCreate runs once in every process of the app, so the process name decides
		// how much gets initialized.
		String processName = AppStateUtils.getProcessName(this, android.os.Process.myPid());

		// Only this process gets full initialization; the service processes and any other process
		// skip every helper below.
		if ("com.sellarel.mcloud.rafy".equals(processName)) {

			disablePermanentMenuKey();

			logDeviceInfo();

			// sInstance is assigned only after super.onCreate, so getInstance is usable only from
			// this point on.
			super.onCreate();

			sInstance = this;

			// From here, an uncaught exception on any thread of this process reaches
			// uncaughtException instead of the platform's default handler.
			Thread.setDefaultUncaughtExceptionHandler(this);
			initExtras();

			PreferenceHolder.INSTANCE.init(this);

			DatabaseHelper.init(this);

			CloudLocationClient.init(this);

			// The measure manager is initialized before the measure service is started.
			MeasureServiceManager.init(this);
			// Any exception thrown by startService is swallowed, so a refused start does not abort
			// the rest of onCreate.
			startMeasureService();

			UrlFormatter.init(this);
			initScreenSize();

		} else if (processName.contains(":MediaPlayerService")) {
			FrameworkLog.logInfo(TAG, "" + processName);
		} else if (processName.contains(":DefenderService")) {
			FrameworkLog.logInfo(TAG, "" + processName);
		} else {
			// Unknown processes get only a warning log saying their initialization was skipped.
			FrameworkLog.logWarn(TAG, "" + processName + ":忽略初始化<未知第三方独立进程>");
		}
	}

	private void startMeasureService() {
		try {
			Intent serviceIntent = new Intent(this, MMeasureService.class);
			startService(serviceIntent);
		} catch (Exception e) {
		}
	}

	private void stopMeasureService() {
		Intent serviceIntent = new Intent(this, MMeasureService.class);
		stopService(serviceIntent);
	}

	@SuppressLint("NewApi")
	@Deprecated
	private void initScreenSize() {
		WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// On API 13 and above, the size comes from Display.getSize; on older levels, from getWidth
		// and getHeight. Both results go into the static fields.
		if (isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
			Point point = new Point();
			display.getSize(point);
			screenWidth = point.x;
			screenHeight = point.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	/**
	 * true releases the helpers and ends the process with exit code 0; false only requests a
	 * garbage collection and keeps the process running.
	 */
	public void exitApp(boolean killProcess) {
		if (killProcess) {
			releaseServices();
			System.exit(0);
		} else {
			System.gc();
		}
	}

	/**
	 * The measure manager is released before its service is stopped; the database, URL formatter,
	 * update check flag and image loader follow.
	 */
	private void releaseServices() {
		MeasureServiceManager.release();
		stopMeasureService();
		DatabaseHelper.release();
		UrlFormatter.release();
		UpdateChecker.resetManualCheck();
		ImageLoader.release();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (!FrameworkFlags.networkEnabled) {
			boolean verbose = FrameworkFlags.verboseMode;
		}

		// The report is written before the restart is scheduled, and both come before System.exit.
		// The exit kills the process, so the alarm opens ErrorLogActivity in a fresh one.
		saveCrash(throwable);

		restartWithErrorLog(throwable);

		// 强制程序退出
		System.exit(0);
		System.gc();
	}

	/**
	 * Puts the device lines and stack trace under the extra "stackLog". The alarm fires 100 ms
	 * later in wall-clock (RTC) time, which does not wake a sleeping device. FLAG_ONE_SHOT with
	 * request code 0 makes the PendingIntent usable once.
	 */
	private void restartWithErrorLog(Throwable throwable) {
		Intent intent = new Intent(getApplicationContext(), ErrorLogActivity.class);
		intent.putExtra("stackLog", buildErrorLog(throwable));

		PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
	}
	/**
	 * Same scheduling as restartWithErrorLog, but it opens SplashScreenActivity and passes the log
	 * under "key:error_log".
	 */
	private void restartToSplash(Throwable throwable) {
		Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
		intent.putExtra("key:error_log", buildErrorLog(throwable));
		PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
	}
	/**
	 * A null throwable returns false and writes nothing. Otherwise extraInfo is filled first, so
	 * both the written file and the later restart log include the device details.
	 */
	private boolean saveCrash(Throwable ex) {
		if (ex == null)
			return false;
		final Context ctx = getApplicationContext();
		collectDeviceInfo(ctx);
		writeCrashFile(ex);
		return true;
	}

	private void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing version name is stored as the four-character string "null", not as a
				// null value.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				extraInfo.put("versionName", versionName);
				extraInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			FrameworkLog.logException(TAG, "an error occured when collect package info", e);
		}
		// Reads every static field of Build with get(null). A field whose value throws, for
		// example a null value on toString, is logged and skipped while the loop goes on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				extraInfo.put(field.getName(), field.get(null).toString());
				FrameworkLog.logDebug(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				FrameworkLog.logException(TAG, "an error occured when collect crash info", e);
			}
		}
	}


	private String buildErrorLog(Throwable throwable) {
		StringBuilder builder = new StringBuilder();
		// The device lines come first, then the stack trace text.
		builder.append(formatDeviceInfo()).append(stackTraceOf(throwable));
		return builder.toString();
	}

	private String formatDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Each entry becomes one line, for example "versionCode=12\n".
			sb.append(key).append("=" + value).append("\n");
		}
		return sb.toString();
	}
	private String stackTraceOf(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace already prints the "Caused by" sections. The loop then prints each
		// cause's full trace again, so a chain of depth n yields n+1 traces in total.
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}
	private String writeCrashFile(Throwable ex) {
		try {
			long timeStamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// Produces a name such as "crash-<formatted time>-<epoch millis>.txt"; the millisecond
			// suffix separates two crashes in the same second.
			String fileName = "crash-" + time + "-" + timeStamp + ".txt";
			// sdcard绝对路径
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getPath() + "/sellarel/log";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
				// getBytes uses the platform's default charset.
				fos.write(buildErrorLog(ex).getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			FrameworkLog.logException(TAG, "an error occured while writing file...", e);
		}
		return null;
	}

	private void initExtras() {
	}
}
