package com.sellarel.mcloudlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.pedometer.PedometerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import devicesim.ScaleSimulator;
import devicesim.ShadowDecode;
import devicesim.ecg.HolterSimulator;
import devicesim.measurec.BleMeterSimulator;

/**
 * The device test bench: MainMeasure starts under MlibApp, which has put its crash
 * handler in place; the thermometer and body-fat screens its device chooser opens find their
 * devices and show the readings they send, and the screen opened for a device that is not there
 * says that the search found none. The step counter's screen counts a walk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MlibApp.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class MainMeasureTest {

	@Test
	public void benchScreensShowReadingsAndAScreenWithoutItsDeviceSaysSo() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		MMeasureService service = bind(app);
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
		ScaleSimulator scale = ScaleSimulator.scale();
		MainMeasure main = Robolectric.buildActivity(MainMeasure.class).setup().get();

		Activity temperature = choose(main, service, 8);
		awaitText(temperature, com.sellarel.mchat.R.id.action_bar_title, "connected");
		thermometer.measure(36.50, 0);
		awaitText(temperature, com.sellarel.mcloud.rafy.R.id.SHIFT, "36.50℃;36.50℃;36.50℃;0");
		leave(app, service);

		app.getSharedPreferences("bfdata", 0).edit().putInt("height", 175).putInt("age", 30).commit();
		Activity bodyFat = choose(main, service, 9);
		awaitText(bodyFat, com.sellarel.mchat.R.id.action_bar_title, "connected");
		scale.send(70.5f, 500);
		awaitText(bodyFat, com.sellarel.mcloud.rafy.R.id.SHIFT, "70.5:");
		leave(app, service);

		// no oxygen ring around: the radio's search ends empty, and the ring's screen says so
		Activity ring = choose(main, service, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		awaitText(ring, com.sellarel.mchat.R.id.action_bar_title, "search error");
	}

	/**
	 * The ECG screen lists the recorder under its name, connects to the one picked and shows its
	 * battery; the urine screen lists the analyser, connects and shows what it sends.
	 */
	@Test
	public void ecgAndUrineScreensReachTheirDevices() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		MMeasureService service = bind(app);
		HolterSimulator.holter();
		BleMeterSimulator analyser = BleMeterSimulator.urineAnalyser();
		MainMeasure main = Robolectric.buildActivity(MainMeasure.class).setup().get();

		Activity ecg = choose(main, service, 5);
		awaitText(ecg, com.sellarel.mcloud.rafy.R.id.ask_doctor, "1003");
		ListView found = ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(com.sellarel.mcloud.rafy.R.id.bp_trend_chart_mothly_report);
		assertTrue(found.getAdapter().getItem(0).toString().startsWith("mCloud-E-000001|"));
		found.performItemClick(null, 0, 0);
		awaitText(ecg, com.sellarel.mcloud.rafy.R.id.ask_doctor, "connected");
		ecg.findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_image).performClick();
		awaitText(ecg, com.sellarel.subscribe.R.id.actionbar_right_img, "[80%]");
		leave(app, service);

		Activity urine = choose(main, service, 6);
		awaitText(urine, com.sellarel.mchat.R.id.action_bar_title, "connected");
		ListView listed = ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(com.sellarel.mcloud.rafy.R.id.bp_trend_chart_mothly_report);
		assertTrue(listed.getAdapter().getItem(0).toString().startsWith("EMP-Ui01|"));
		analyser.testStrip(0, 2, 0, 4, 0, 0, 1, 0, 3, 0, 0);
		awaitText(urine, com.sellarel.mcloud.rafy.R.id.SHIFT, "[EMP-Ui0001]");
	}

	/**
	 * The step counter's screen. Refresh searches for the "SJM" counter, the service opens
	 * it, and the steps of a walk it sends show as the count.
	 */
	@Test
	public void pedometerWalkShowsAsStepCount() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		bind(app);
		BleMeterSimulator counter = BleMeterSimulator.pedometer();
		PedometerActivity screen = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(com.sellarel.mcloud.rafy.R.id.battery_status).performClick();
		awaitText(screen, com.sellarel.mcloud.rafy.R.id.ask_doctor, "connected");

		int before = PedometerData.getInstance().getStepsNumber();
		counter.walk(48);
		TextView count = screen.findViewById(com.sellarel.mcloud.rafy.R.id.bar4);
		for (int i = 0; i < 200 && Integer.parseInt(count.getText().toString()) < before + 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		int shown = Integer.parseInt(count.getText().toString());
		assertTrue("shown " + shown, shown >= before + 5 && shown <= before + 48);
	}

	/**
	 * The body-fat screen's settings dialog, confirmed with its age field cleared, stays open and
	 * the screen goes on.
	 */
	@Test
	public void bodyFatSettingsWithAClearedFieldStayOpen() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		MMeasureService service = bind(app);
		ScaleSimulator.scale();
		MainMeasure main = Robolectric.buildActivity(MainMeasure.class).setup().get();

		Activity bodyFat = choose(main, service, 9);
		awaitText(bodyFat, com.sellarel.mchat.R.id.action_bar_title, "connected");
		bodyFat.findViewById(com.sellarel.mchat.R.id.action_context_bar).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(com.sellarel.mcloud.rafy.R.id.bs_select_before_dinner)).setText("");
		settings.findViewById(com.sellarel.mcloud.rafy.R.id.bs_history_trend_recent_chart).performClick();
		assertTrue(settings.isShowing());
	}

	/** The ECG screen's device list, closed by the user, opens again at the recorder's next sighting. */
	@Test
	public void closedDeviceListOpensAgainAtTheNextSighting() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		MMeasureService service = bind(app);
		HolterSimulator.holter();
		MainMeasure main = Robolectric.buildActivity(MainMeasure.class).setup().get();

		BaseActivity ecg = (BaseActivity) choose(main, service, 5);
		awaitText(ecg, com.sellarel.mcloud.rafy.R.id.ask_doctor, "1003");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		String recorder = list.<ListView>findViewById(com.sellarel.mcloud.rafy.R.id.bp_trend_chart_mothly_report)
				.getAdapter().getItem(0).toString();
		list.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		ecg.onMessage(Message.obtain(null, 513, recorder)); // the searcher passes on each sighting
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != list && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The simple ECG screen polls the recorder once measuring; destroyed, it leaves no poll behind. */
	@Test
	public void destroyedSimpleEcgScreenStopsPolling() throws Exception {
		bind((MlibApp) RuntimeEnvironment.getApplication());
		ActivityController<EcgSimpleActivity> controller = Robolectric.buildActivity(EcgSimpleActivity.class).setup();
		EcgSimpleActivity screen = controller.get();
		Message measuring = Message.obtain(null, 514, 10, 0); // the reply to its measure command
		screen.onMessage(measuring);
		assertTrue(screen.handler.hasMessages(1));
		controller.pause().stop().destroy();
		assertFalse(screen.handler.hasMessages(1));
	}

	/** The measuring service, as Android hands it to the bench's screens that bind it. */
	private static MMeasureService bind(MlibApp app) {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MMeasureService.class), service.onBind(new Intent()));
		return service;
	}

	/** Picks a device in MainMeasure's chooser and opens the screen it starts. */
	private static Activity choose(MainMeasure main, MMeasureService service, int index) throws ClassNotFoundException {
		main.findViewById(com.sellarel.mchat.R.id.action_container).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the bench has let go of the service: Android unbinds it, as its last client left
		if (shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty()) {
			service.onUnbind(new Intent());
		}
		Intent next = shadowOf(main).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The screen lets go of the service (its finish() would end the process); Android unbinds it. */
	private static void leave(MlibApp app, MMeasureService service) {
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
			app.unbindService(connection);
		}
		service.onUnbind(new Intent());
	}

	/** Waits until the view's text holds the expected part. */
	private static void awaitText(Activity activity, int viewId, String expected) throws InterruptedException {
		TextView view = activity.findViewById(viewId);
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (view.getText().toString().contains(expected)) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("\"" + expected + "\" not in \"" + view.getText() + "\"");
	}
}
