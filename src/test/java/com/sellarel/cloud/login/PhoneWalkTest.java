package com.sellarel.cloud.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.cloud.setting.SettingAboutActivity;
import com.sellarel.subscribe.SubscribedServiceActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens on a phone of 360 by 740 dp, drawn natively, followed by touch from the first start:
 * the welcome pages, the register link and the login, the three tabs, a screen that each tab opens
 * and the share dialog. Each control that the code uses has a size, lies on the screen and takes
 * the touch. The tab bar runs on the real TabHost (Robolectric's own puts the tab views in the
 * host, over the content, not in the bar).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {PhoneWalkTest.RealTabHost.class, PhoneWalkTest.RealTabSpec.class})
public class PhoneWalkTest {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void walksFromTheStartByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UrlFormatter.getInstance().load();
        Account account = new Account();
        account.setPasswordUnEncoded("walk-pw");
        assertEquals(0, UrlFormatter.getInstance().registerByPhone("13900004101", null, account.getPassword(),
                "Walker", true, null, null).getCode());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        WelcomeActivity welcome = open(WelcomeActivity.class, next(app));
        swipeLeft(welcome);
        swipeLeft(welcome);
        assertEquals(2, ((ViewPager) welcome.findViewById(R.id.vp_welcome)).getCurrentItem());
        LoginActivity login = open(LoginActivity.class, tapOpens(welcome, welcome.findViewById(R.id.btn_welcome_enter)));
        open(RegisterActivity.class, tapOpens(login, login.findViewById(R.id.tv_login_register)));
        tap(login, login.findViewById(R.id.et_login_account));
        ((EditText) login.findViewById(R.id.et_login_account)).setText("13900004101");
        tap(login, login.findViewById(R.id.et_login_password));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("walk-pw");
        tap(login, login.findViewById(R.id.btn_login));
        MainTabsActivity main = open(MainTabsActivity.class, next(app));

        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        tap(main, tabs.getChildTabViewAt(0));
        assertEquals(0, host.getCurrentTab());
        checkScreen(main);
        open(SubscribedServiceActivity.class, tapOpens(main, main.findViewById(R.id.iv_service_empty)));

        tap(main, tabs.getChildTabViewAt(1));
        assertEquals(1, host.getCurrentTab());
        checkScreen(main);

        tap(main, tabs.getChildTabViewAt(2));
        assertEquals(2, host.getCurrentTab());
        checkScreen(main);
        open(SettingAboutActivity.class, tapOpens(main, main.findViewById(R.id.ll_about)));
        tap(main, main.findViewById(R.id.ll_shared));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        checkScreen(share.getWindow().getDecorView());
        GridView channels = com.sellarel.cloud.measure.MeasureGroupsFixture.find(share.getWindow().getDecorView(), GridView.class, grid -> true);
        assertEquals(4, channels.getChildCount());
        for (int i = 0; i < channels.getChildCount(); i++) {
            middle(share.getWindow().getDecorView(), channels.getChildAt(i));
        }
    }

    private static Intent next(Application app) throws InterruptedException {
        final Intent[] next = {null};
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        checkScreen(activity);
        return activity;
    }

    private static Intent tapOpens(Activity activity, View view) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the screens the app opened on its own (the health profile of a new account)
        }
        tap(activity, view);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("a touch on " + name(view) + " opens nothing", intent != null);
        return intent;
    }

    /** A touch at the middle of the view, through the window, as a finger gives it. */
    private static void tap(Activity activity, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, as a finger would
        shadowOf(Looper.getMainLooper()).idle();
        float[] at = middle(activity.getWindow().getDecorView(), view);
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1], down, down);
        touch(activity, MotionEvent.ACTION_UP, at[0], at[1], down, down + 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        float from = root.getWidth() * 0.8f;
        float step = root.getWidth() * 0.06f;
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, from, y, down, down);
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, from - step * i, y, down, down + 10 * i);
        }
        touch(activity, MotionEvent.ACTION_UP, from - step * 10, y, down, down + 110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(root); // the pager settles its scroll when it is drawn
    }

    private static void touch(Activity activity, int action, float x, float y, long down, long time) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the window, as the phone's screen shows it. */
    private static void draw(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The view's middle in its window; it fails on a view that is hidden, 0 px or off the screen. */
    private static float[] middle(View root, View view) {
        assertTrue(name(view) + " is not shown", view.isShown());
        assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name(view) + " is off the screen", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        return new float[] {x, y};
    }

    private static void checkScreen(Activity activity) throws InterruptedException {
        checkScreen(activity.getWindow().getDecorView());
    }

    /** Each shown control with an id (a button that takes taps, a field, a text or a picture) has a size and lies on the screen. */
    private static void checkScreen(View root) throws InterruptedException {
        for (int i = 0; i < 50; i++) { // the screen's requests answer on other threads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        draw(root);
        check(root, root);
    }

    private static void check(View root, View view) {
        if (!view.isShown() || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof AbsListView || view instanceof ViewPager
                || view instanceof android.support.v4.widget.NestedScrollView
                || view instanceof android.support.v7.widget.RecyclerView) {
            return; // what scrolls is reached by scrolling
        }
        boolean control = view.getId() != View.NO_ID && (view.hasOnClickListeners() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        if (control) {
            middle(root, view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(root, group.getChildAt(i));
            }
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }
}
