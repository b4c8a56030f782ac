package com.sellarel.cloud.measure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.rafy.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the measuring jobs of the urine and dialysis groups start from: an account that signed in
 * as the app signs in, the measuring service the app bound at its start, and the screens the app
 * opens.
 */
public final class MeasureGroupsFixture {

	private MeasureGroupsFixture() {
	}

	/** Registers the phone on the stand-in server and signs in with it as the login screen does. */
	public static Account signIn(String phone) throws Exception {
		return TestBackend.signIn(phone, "User" + phone, true);
	}

	/**
	 * The app bound MMeasureService when it started (MeasureServiceManager.init): the service comes
	 * up and Android hands its binder to that connection.
	 */
	public static MMeasureService measureService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		ComponentName name = new ComponentName(app, MMeasureService.class);
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			if (c.getClass().getName().startsWith(MeasureServiceManager.class.getName())) {
				c.onServiceConnected(name, service.onBind(new Intent()));
			}
		}
		return service;
	}

	/** The screen the app asked for last, brought up as Android would. */
	public static <T extends Activity> T next(Class<T> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = { null };
		assertTrue(screen.getSimpleName(), TestBackend.waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				next[0] = i;
			}
			return next[0] != null;
		}));
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** The records of this kind ("ua", "up", "df", "hd") that reached the server for the account. */
	public static List<JsonObject> synced(String kind, Account account) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : TestBackend.get().records("rec:" + kind)) {
			if (o.get("owner").getAsInt() == account.getId()) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** The data centre's history list, its first month opened once the list has loaded. */
	public static ExpandableListView firstMonth(Activity centre) throws Exception {
		assertTrue(TestBackend.waitFor(() -> centre.findViewById(R.id.expandableListView_list) != null));
		ExpandableListView list = (ExpandableListView) centre.findViewById(R.id.expandableListView_list);
		assertTrue(TestBackend.waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0));
		list.expandGroup(0);
		return list;
	}

	/** The step the measuring screen shows. */
	public static Fragment step(MeasureActivity measure) {
		return measure.getSupportFragmentManager().findFragmentById(R.id.measure_container);
	}

	/** Runs the app for up to ms (its clock) until done; a device stand-in answers meanwhile. */
	public static boolean within(long ms, BooleanSupplier done) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		return done.getAsBoolean();
	}

	/**
	 * The device picker lists the device the search found below its default entry: the user picks
	 * it. Gives its entry ("name|address").
	 */
	public static String pickFoundDevice() throws InterruptedException {
		assertTrue(within(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list)).getCount() == 2));
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
		found.getAdapter().getView(1, null, found).findViewById(R.id.show_device_link).performClick();
		return (String) found.getAdapter().getItem(1);
	}

	/** The text holding text on the screen, after a tenth of a second of its clock. */
	public static TextView laidOut(Activity screen, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return find(screen.getWindow().getDecorView(), text);
	}

	/** The first text in view (or below it) that holds text. */
	public static TextView find(View view, String text) {
		return find(view, TextView.class, t -> t.getText().toString().contains(text));
	}

	/** The first view of the type in view (or below it) that matches. */
	public static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> matches) {
		if (type.isInstance(view) && matches.test(type.cast(view))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
