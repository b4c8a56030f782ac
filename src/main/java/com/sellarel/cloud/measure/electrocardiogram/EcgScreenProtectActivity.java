/*
 * Shows an ECG monitoring screen that can appear over the lock screen, with a heart-rate text and
 * up to three abnormal-event rows. Other code sends updates through the static postMessage, which
 * hands them to the live instance's Handler so the views change on that handler's thread. Message
 * 1 carries the heart-rate String. Message 2 carries an Object[] holding a LinkedList of event
 * codes and a LinkedList of names with matching indexes. instance is set in initUI and cleared in
 * onDestroy, and messages posted outside that window are dropped.
 */
package com.sellarel.cloud.measure.electrocardiogram;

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

public class EcgScreenProtectActivity extends BasePermissionActivity {

    /**
     * Set at the end of initUI and cleared in onDestroy. While it is null, postMessage discards
     * updates.
     */
    public static EcgScreenProtectActivity instance;
    /**
     * True from preLoadData until onDestroy.
     */
    public static boolean isVisible;

    private LinearLayout eventOneLayout,//事件1布局
            eventTwoLayout,//事件2布局
            eventThreeLayout;//事件3布局

    private TextView eventNameOne,//事件1名称
            eventNameTwo,//事件2名称
            eventNameThree;//事件3名称

    private View dividerOne,//分割线1
            dividerTwo;//分割线2

    private TextView eventTimeOne,//事件1时间标志
            eventTimeTwo,//事件2时间标志
            eventTimeThree;//事件三时间标志

    private LinkedList<Integer> eventIds = new LinkedList<>();
    private LinkedList<String> eventNames = new LinkedList<>();
    private TextView heartText;//心率心跳
    private EcgRecordCache cache = EcgRecordCache.getInstance();
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Guards against messages that arrive before initUI has bound the views.
                    if (heartText == null)
                        return;
                    heartText.setText((String) msg.obj);
                    break;
                case 2:
                    if (eventOneLayout == null || isFinishing())
                        return;
                    updateEvents(msg.obj);
                    break;
            }
        }
    };

    /**
     * Compared with the new list size so that event rows are rebuilt only when the count changes.
     */
    private int eventCount = 0;//已显示的心跳异常事件个数

    public static void postMessage(int what, Object obj) {
        if (instance == null)
            return;
        // Message.obtain reuses a pooled Message rather than allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        instance.handler.sendMessage(msg);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加窗口模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //添加窗口模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isVisible = true;
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_ecg_protect_screen_on);
        eventOneLayout = (LinearLayout) findViewById(R.id.ll_ecg_event_one);
        eventTwoLayout = (LinearLayout) findViewById(R.id.ll_ecg_event_two);
        eventThreeLayout = (LinearLayout) findViewById(R.id.ll_ecg_event_three);
        heartText = (TextView) findViewById(R.id.tv_ecg_heart);
        eventNameOne = (TextView) findViewById(R.id.tv_event_name_one);
        eventNameTwo = (TextView) findViewById(R.id.tv_event_name_two);
        eventNameThree = (TextView) findViewById(R.id.tv_event_name_three);
        eventTimeOne = (TextView) findViewById(R.id.tv_event_time_one);
        eventTimeTwo = (TextView) findViewById(R.id.tv_event_time_two);
        eventTimeThree = (TextView) findViewById(R.id.tv_event_time_three);
        dividerOne = findViewById(R.id.view_divider_one);
        dividerTwo = findViewById(R.id.view_divider_two);
        instance = this;
    }

    private String formatEventTime(int eventTime) {
        // The int event code is decoded to a duration by TimeUtil and then formatted.
        return TimeUtil.formatDuration(TimeUtil.decodeTimeCode(eventTime));
    }

    private void updateEvents(Object object) {
        if (object == null)
            return;
        Object[] values = (Object[]) object;
        // Replaces both lists with the ones carried by the message; they must be a LinkedList of
        // Integer codes and a LinkedList of names.
        eventIds = (LinkedList<Integer>) values[0];
        eventNames = (LinkedList<String>) values[1];
        int size = eventIds.size();
        // A list with new contents but the same size does not refresh the rows.
        if (size == eventCount) {
            return;
        }

        eventCount = size;
        eventNameOne.setText("");
        eventTimeOne.setText("");
        eventNameTwo.setText("");
        eventTimeTwo.setText("");
        eventNameThree.setText("");
        eventTimeThree.setText("");
        // At most the first three entries are shown, in reverse, so index 0 fills the lowest used
        // row. With five events, rows one to three show indices 2, 1 and 0.
        if (eventCount == 1) {
            eventNameOne.setText(eventNames.get(0));
            eventTimeOne.setText(formatEventTime(eventIds.get(0)));
        } else if (eventCount == 2) {
            eventNameOne.setText(eventNames.get(1));
            eventTimeOne.setText(formatEventTime(eventIds.get(1)));
            eventNameTwo.setText(eventNames.get(0));
            eventTimeTwo.setText(formatEventTime(eventIds.get(0)));
        } else if (eventCount >= 3) {
            eventNameOne.setText(eventNames.get(2));
            eventTimeOne.setText(formatEventTime(eventIds.get(2)));
            eventNameTwo.setText(eventNames.get(1));
            eventTimeTwo.setText(formatEventTime(eventIds.get(1)));
            eventNameThree.setText(eventNames.get(0));
            eventTimeThree.setText(formatEventTime(eventIds.get(0)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes the screen before the key reaches the default handling.
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        // Cleared only if it still points to this activity, so a newer instance registered before
        // this one is destroyed keeps receiving messages.
        if (instance == this)
            instance = null;
        // Pending heart-rate and event messages are dropped so none reach a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
