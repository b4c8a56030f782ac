package com.sellarel.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The pull state machine that the lists' refresh and load-more rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshBaseTest {

    private PullToRefreshRecyclerView view;
    private final List<String> refreshes = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshRecyclerView(activity);
        view.setMode(PullToRefreshBase.Mode.BOTH);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshes.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshes.add("up");
            }
        });
        view.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                events.add(state + "/" + direction);
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownPastHeaderRefreshesOnceUntilComplete() {
        drag(100, 700);

        assertEquals("[down]", refreshes.toString());
        assertTrue(view.isRefreshing());
        assertTrue(events.contains("REFRESHING/PULL_FROM_START"));

        // another pull while refreshing starts no second refresh
        drag(100, 700);
        assertEquals(1, refreshes.size());

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals("RESET/PULL_FROM_START", events.get(events.size() - 1));
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void shortPullSnapsBackWithoutRefresh() {
        drag(100, 130);

        assertTrue(refreshes.isEmpty());
        assertFalse(view.isRefreshing());
    }

    @Test
    public void refreshFromCodeCallsNoListenerAndResetsAsManual() {
        view.setRefreshing(true, true);
        assertTrue(view.isRefreshing());
        view.onRefreshComplete();

        assertTrue(refreshes.isEmpty());
        // a screen that loads on RESET after a user pull must not load again after this one
        assertEquals("RESET/MANUAL_REFRESH_ONLY", events.get(events.size() - 1));
    }
}
