/*
 * A wake-up screen that turns the display on, shows over the lock screen and displays the current
 * heart-rate text and up to three ECG events. Its handler accepts two messages: what 1 carries the
 * heart-rate String, and what 2 carries an Object[] holding a LinkedList of Integer time codes and
 * a LinkedList of String event names. isRunning and the static instance are set during startup and
 * cleared in onDestroy, which lets other code tell whether the screen is up and reach it. Any key
 * press finishes the activity.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.rafy.R;

import java.util.LinkedList;

public class EcgScreenProtect1ChannelActivity extends BasePermissionActivity
{

    private LinearLayout llEventOne;
    private LinearLayout llEventTwo;
    private LinearLayout llEventThree;
    private TextView tvHeart;
    private TextView tvEventNameOne;
    private TextView tvEventNameTwo;
    private TextView tvEventNameThree;
    private TextView tvEventTimeOne;
    private TextView tvEventTimeTwo;
    private TextView tvEventTimeThree;
    private View dividerOne;
    private View dividerTwo;

    /**
     * Start empty and are replaced wholesale by the lists in each what-2 message, not merged.
     */
    private LinkedList<Integer> times = new LinkedList<Integer>();
    private LinkedList<String> names = new LinkedList<String>();

    private EcgRecordCache cache = EcgRecordCache.getInstance();

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity, the main
     * thread, so handleMessage can touch views directly.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case 1:

                    // A message can arrive before initUI has looked up the views; it is dropped
                    // instead of dereferencing null.
                    if (tvHeart == null)
                    {
                        return;
                    }
                    tvHeart.setText((String) msg.obj);

                    break;
                case 2:

                    // Event updates are also skipped while the activity is finishing, so views are
                    // not changed during teardown.
                    if (llEventOne == null || isFinishing ())
                    {
                        return;
                    }
                    updateEvents (msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void preLoadData (Bundle savedInstanceState)
    {
        super.preLoadData (savedInstanceState);
        // Android requires requestWindowFeature before setContentView, which is called later in
        // initUI.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        // Together these flags wake the display and let the activity appear over, and dismiss, the
        // keyguard.
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // isRunning becomes true here, before the views exist; handleMessage's null checks cover
        // that gap.
        isRunning = true;
    }

    @Override
    protected void initUI ()
    {
        setContentView (R.layout.activity_ecg_protect_screen_on);
        llEventOne = (LinearLayout) findViewById (R.id.ll_ecg_event_one);
        llEventTwo = (LinearLayout) findViewById (R.id.ll_ecg_event_two);
        llEventThree = (LinearLayout) findViewById (R.id.ll_ecg_event_three);
        tvHeart = (TextView) findViewById (R.id.tv_ecg_heart);
        tvEventNameOne = (TextView) findViewById (R.id.tv_event_name_one);
        tvEventNameTwo = (TextView) findViewById (R.id.tv_event_name_two);
        tvEventNameThree = (TextView) findViewById (R.id.tv_event_name_three);
        tvEventTimeOne = (TextView) findViewById (R.id.tv_event_time_one);
        tvEventTimeTwo = (TextView) findViewById (R.id.tv_event_time_two);
        tvEventTimeThree = (TextView) findViewById (R.id.tv_event_time_three);

        dividerOne = findViewById (R.id.view_divider_one);
        dividerTwo = findViewById (R.id.view_divider_two);

        // instance is published only after every view has been looked up.
        instance = this;
    }

    /**
     * Event count of the last render. It starts at 0, so an empty list never triggers a redraw.
     */
    private int lastSize = 0;

    public static EcgScreenProtect1ChannelActivity instance;
    public static boolean isRunning;

    private String formatEventTime (int decodeTimeCode)
    {
        // The raw int is first decoded by TimeUtil.decodeTimeCode, and the result is formatted as
        // a duration for display.
        return TimeUtil.formatDuration (TimeUtil.decodeTimeCode (decodeTimeCode));
    }

    private void updateEvents (Object obj)
    {
        if (obj == null)
        {
            return;
        }
        // Unchecked casts: a message of any other shape throws a ClassCastException on the main
        // thread.
        Object[] objs = (Object[]) obj;
        times = (LinkedList<Integer>) objs[0];
        names = (LinkedList<String>) objs[1];
        int ts = times.size ();

        // Only the count is compared, so a list whose contents change while its size stays the
        // same leaves the old text on screen.
        if (ts == lastSize)
        {// 事件数量未变时直接返回
            return;
        }
        lastSize = ts;
        // All six fields are cleared first, so slots left unfilled below, for example after the
        // count drops from 3 to 1, do not keep stale text.
        tvEventNameOne.setText ("");
        tvEventTimeOne.setText ("");
        tvEventNameTwo.setText ("");
        tvEventTimeTwo.setText ("");
        tvEventNameThree.setText ("");
        tvEventTimeThree.setText ("");
        // At most the first three entries are shown, in reverse order. With five entries, slot one
        // gets index 2 and slot three gets index 0, and indices 3 and 4 are never displayed.
        if (ts == 1)
        {
            tvEventNameOne.setText (names.get (0));
            tvEventTimeOne.setText (formatEventTime (times.get (0)));
        }
        else if (ts == 2)
        {
            tvEventNameOne.setText (names.get (1));
            tvEventTimeOne.setText (formatEventTime (times.get (1)));
            tvEventNameTwo.setText (names.get (0));
            tvEventTimeTwo.setText (formatEventTime (times.get (0)));
        }
        else if (ts >= 3)
        {
            tvEventNameOne.setText (names.get (2));
            tvEventTimeOne.setText (formatEventTime (times.get (2)));
            tvEventNameTwo.setText (names.get (1));
            tvEventTimeTwo.setText (formatEventTime (times.get (1)));
            tvEventNameThree.setText (names.get (0));
            tvEventTimeThree.setText (formatEventTime (times.get (0)));
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Every key, not just back, closes the screen. The event is still passed on to super.
        finish ();
        return super.onKeyDown (keyCode, event);
    }

    @Override
    protected void onDestroy ()
    {
        isRunning = false;
        // Clears instance only if it still points here, so a newer instance created before this
        // one's onDestroy stays published.
        if (instance == this) instance = null;
        super.onDestroy ();
    }
}
