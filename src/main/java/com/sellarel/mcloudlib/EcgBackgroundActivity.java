/*
 * Runs a background ECG session over a BluetoothSearcher link: once the connection reports ready,
 * it asks for the machine state. The reply starts an EventWorker thread and schedules a
 * VrgPollTask. The worker first pages stored events from the device, then takes each queued event,
 * expands it into 250 slice timestamps and requests one wave slice per timestamp. Every 30 s the
 * poll task requests a VRG, holds a 5 s busy window that pauses slice fetching, and then queues an
 * event built from the reply. All replies arrive through onMessage and handleResponse, which parse
 * them and notify the thread waiting for that command.
 */
package com.sellarel.mcloudlib;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.MyTimeStamp;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloudlib.wave.WaveView;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

public class EcgBackgroundActivity extends BaseActivity {

    /**
     * Every command goes out through this connection, and every reply and status comes back to
     * onMessage on this activity.
     */
    private BluetoothSearcher connection = new BluetoothSearcher(this);
    /**
     * A daemon timer, so it never keeps the process alive. schedulePolling replaces it, because a
     * cancelled Timer cannot take new tasks.
     */
    private Timer timer = new Timer(true);
    /**
     * Holds both the paged history events and the events made by the poll task, ordered by Event's
     * natural ordering. The worker blocks on take until one arrives.
     */
    private PriorityBlockingQueue<Event> pendingEvents = new PriorityBlockingQueue<Event>();
    /**
     * The head is the timestamp whose slice is currently awaited. Access is guarded by locking the
     * queue itself, which also serves as the monitor for the slice-reply wait.
     */
    private Queue<Integer> pendingTimeStamps = new LinkedList<Integer>();
    private EventWorker worker;
    /**
     * Set true by onMachineState and false by onDestroy. Both worker loops check it to stop.
     */
    private Boolean running = false;

    private TextView avgHrView;
    /**
     * True while history pages are being requested. VrgPollTask skips its run during that time.
     */
    private Boolean fetchingHistory = false;
    /**
     * Written by onEventEnd and read after each page wait to decide whether to request the next
     * page.
     */
    private Boolean continueFetch = true;

    /**
     * True during the poll task's 5 s window. fetchWave waits on pollLock while it is set.
     */
    private Boolean pollBusy = false;
    private final Object pollLock = new Object();
    private Boolean vrgLock = false;
    /**
     * Both values are taken from the last VRG reply and copied into the event that the poll task
     * queues.
     */
    private int baseTimeStamp = 0, vrgEvent = 0;

    /**
     * Makes sure only the first matching discovery result opens a device.
     */
    private Boolean deviceFound = false;

    private TextView startLabel = null;
    private TextView successLabel = null;
    private TextView underLabel = null;

    private Button autoButton = null;
    private Button autoFocusButton = null;
    private Button autoTestButton = null;
    private Button measureUpwardButton = null;
    private Button openDeviceButton = null;

    private SurfaceView heartRateSurface = null;
    private WaveView waveView = null;

    /**
     * The worker pages history once, then handles queued events one at a time, fetching all 250
     * slices for an event before it takes the next one.
     */
    class EventWorker extends Thread {
        @Override
        public void run() {
            fetchHistoryEvents();
            while (running) {
                Event event;
                try {
                    // An interrupt from onDestroy ends the blocking take and exits the loop.
                    event = pendingEvents.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                queueTimeStamps(event);
                fetchPendingWaves();
            }
        }
    }

    /**
     * Runs on the timer thread. It must not overlap history paging, and fetchWave holds off its
     * slice requests while this task is busy.
     */
    class VrgPollTask extends TimerTask {
        @Override
        public void run() {
            if (fetchingHistory)
                return;

            synchronized (pollLock) {
                pollBusy = true;
            }

            Long time = System.currentTimeMillis(), reply;

            requestVrg();

            reply = System.currentTimeMillis();

            try {
                // Pads the task to 5 s from its start. For example, a VRG reply after 1200 ms
                // gives a sleep of 3800 ms.
                Thread.sleep(5000 - (reply - time));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.v("EcgBackground", "time =" + (System.currentTimeMillis() - time) + ", reply=" + (reply - time));

            // If no VRG reply came within the 3 s wait, the values from the previous reply are
            // used again.
            Event event = new Event(baseTimeStamp, vrgEvent, 0);
            addEvent(event);

            synchronized (pollLock) {
                pollBusy = false;
            }

            // Clears the busy flag first, so that a fetchWave woken here does not wait again.
            // notify wakes only one waiter.
            synchronized (pollLock) {
                pollLock.notify();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bench_ecg_background);
        bindViews();

        // The connection is opened, its measure type set and measuring started, all in that order.
        // Replies then arrive through onMessage.
        connection.connect();

        connection.setMeasureType("mCloud-ECG");
        connection.startMeasure();

        deviceFound = false;
    }

    private void bindViews() {
        avgHrView = (TextView) findViewById(R.id.avg_hr_view);

        successLabel = (TextView) findViewById(R.id.audio_connect_success_ll);
        startLabel = (TextView) findViewById(R.id.audio_connect_startBtn);
        underLabel = (TextView) findViewById(R.id.audio_connect_textUnderTV);

        autoButton = (Button) findViewById(com.sellarel.mchat.R.id.auto);
        autoFocusButton = (Button) findViewById(com.sellarel.mchat.R.id.auto_focus);
        autoTestButton = (Button) findViewById(R.id.auto_test);
        measureUpwardButton = (Button) findViewById(R.id.audio_measure_upward_iv);
        openDeviceButton = (Button) findViewById(R.id.audio_open_device_fl);

        heartRateSurface = (SurfaceView) findViewById(R.id.avg_heart_rate_label);
        // Draws onto the surface found just above, so it must come after that lookup.
        waveView = new WaveView(this, heartRateSurface, 1, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both loops before the interrupt, so the interrupted worker exits instead of taking
        // another event.
        running = false;
        timer.cancel();
        if (worker != null)
            worker.interrupt();
        connection.sendCommand3();
        connection.shutdownService();
    }

    private void requestMachineState() {
        // Sent with a zero int payload. The CMD_MACHINE_STATE reply goes through handleResponse to
        // onMachineState, which starts the whole session.
        connection.sendData(CMD_MACHINE_STATE, IOUtils.intToByteArray(0));
    }

    private void onMachineState(MachineState state) {
        running = true;
        // A worker is started only if none is alive, so repeated state replies do not start a
        // second fetch thread.
        if (worker == null || !worker.isAlive()) {
            worker = new EventWorker();
            worker.start();
        }
        // first VRG poll is scheduled from the device clock in the machine state
        int mins = (state.timeStamp & 0x0000FF00) >> 8;
        // Worked examples: mins 10 gives 15, so the first poll comes in 15 s; mins 20 gives 35;
        // mins 58 gives -3, which the clamp turns into 0.
        int sp = mins < 15 ? 25 - mins : 55 - mins;
        schedulePolling(Math.max(sp, 0) * 1000);
    }

    private void schedulePolling(int delay) {
        timer.cancel();
        timer = new Timer(true);
        VrgPollTask task = new VrgPollTask();
        // The first run comes after the delay, then every 30 s.
        timer.schedule(task, delay, 30 * 1000);
    }

    /**
     * Requests up to 30 pages. After each request it waits up to 3 s for onEventEnd to notify it,
     * and it stops early when a page ends the fetch or the activity is shutting down.
     */
    private void fetchHistoryEvents() {
        fetchingHistory = true;
        continueFetch = true;
        for (int i = 0; i < 30; i++) {
            // The first request carries 0 and every later one carries 0x00010000.
            int h = i > 0 ? 0x00010000 : 0;
            connection.sendData(CMD_EVENT_FETCH, IOUtils.intToByteArray(h));
            synchronized (fetchingHistory) {
                try {
                    fetchingHistory.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (!continueFetch || !running)
                break;
        }
        // Clearing the flag lets the poll task run again.
        fetchingHistory = false;
    }

    /**
     * Converts the event time to a gap, then adds 250 timestamps spaced 120 gap units apart.
     * Starting at gap G, that runs G, G+120, and so on up to G+29880.
     */
    private void queueTimeStamps(Event event) {
        long gap = MyTimeStamp.getGapByTimeStamp(event.timeStamp);
        for (int i = 0; i < 250; i++) {
            int t = MyTimeStamp.getTimeStampByGap(gap + i * 120);

            synchronized (pendingTimeStamps) {
                pendingTimeStamps.add(t);
            }
        }
    }

    /**
     * The head is removed only by onSliceReceived. If no slice comes back, the same head is
     * requested again on the next pass.
     */
    private void fetchPendingWaves() {
        while (running) {
            Integer head;
            synchronized (pendingTimeStamps) {
                head = pendingTimeStamps.peek();
            }
            if (head == null)
                break;
            fetchWave(head);
        }
    }

    /**
     * First waits up to 5 s while a VRG poll is busy, then sends the timestamp and waits up to 3 s
     * for onSliceReceived to notify the queue.
     */
    private void fetchWave(int time) {
        if (pollBusy) {
            synchronized (pollLock) {
                try {
                    if (pollBusy)
                        pollLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.v("EcgBackground", "fetchWave time =" + time);
        connection.sendData(CMD_ECG_FETCH, IOUtils.intToByteArray(time));
        synchronized (pendingTimeStamps) {
            try {
                pendingTimeStamps.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the poll thread up to 3 s. onVrgReceived wakes it early when the reply is handled.
     */
    private void requestVrg() {
        connection.sendData(CMD_VRG, IOUtils.intToByteArray(0));
        synchronized (vrgLock) {
            try {
                vrgLock.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the timer thread and from the message handler. The queue is thread-safe on its
     * own.
     */
    private synchronized void addEvent(Event event) {
        pendingEvents.add(event);
    }

    private void onEventEnd(boolean success) {
        // The flag is stored before the notify, so fetchHistoryEvents reads the new value when it
        // wakes.
        continueFetch = success;
        synchronized (fetchingHistory) {
            fetchingHistory.notify();
        }
        Log.i("EcgBackground", "onEventEnd");
    }

    private void onVrgReceived() {
        synchronized (vrgLock) {
            vrgLock.notify();
        }
        Log.i("EcgBackground", "onVrgReceived");
    }

    private void onSliceReceived(EcgSlice slice) {
        synchronized (pendingTimeStamps) {
            Integer t = pendingTimeStamps.poll();
            // A slice whose timestamp differs from the head puts that head back at the tail, so it
            // is asked for again later. The notify then wakes fetchWave without waiting out the
            // full 3 s.
            if (t != null && slice.timeStamp != t) {
                Log.e("EcgBackground", "slice mismatch!!!");
                pendingTimeStamps.add(t);
            }
            pendingTimeStamps.notify();
        }
        Log.i("EcgBackground", "addSlice");
    }

    private static final int CMD_BATTERY = 9, CMD_LIFE_LEFT = 8,
            CMD_VRG = 54, CMD_EVENT_FETCH = 56, CMD_MACHINE_STATE = 55,
            CMD_ECG_FETCH = 58;

    /**
     * Parses a reply by command code and wakes the thread waiting for it. The return value is the
     * input data, except for battery and life replies, which are replaced by display text. A null
     * payload for the four fetch and state commands is returned unchanged.
     */
    private byte[] handleResponse(int command, byte[] data) {
        switch (command) {
            case CMD_VRG:
                if (data == null)
                    break;

                VRG vrg = new VRG(data, 0, data.length);
                // Keeps only the upper 16 bits of the VRG timestamp.
                baseTimeStamp = vrg.timeStamp & 0xFFFF0000;
                vrgEvent = vrg.event;
                onVrgReceived();
                avgHrView.setText("实时波形获取");
                avgHrView.setTextColor(Color.BLUE);

                break;
            case CMD_EVENT_FETCH:
                if (data == null)
                    break;

                // Event records are read starting at byte 2 of the payload.
                Event[] events = Event.readArray(data, 2, data.length);
                if (events == null) {
                    onEventEnd(false);
                    break;
                } else {
                    for (Event evt : events) {
                        addEvent(evt);
                    }
                }

                // The fetch goes on only when a page holds 25 events; a shorter page or a null
                // parse is the last one.
                onEventEnd(events.length >= 25);
                avgHrView.setText("历史事件获取");
                avgHrView.setTextColor(Color.LTGRAY);

                break;
            case CMD_ECG_FETCH:
                if (data == null)
                    break;

                EcgSlice slice = EcgSlice.read(data, 0, data.length);
                onSliceReceived(slice);
                avgHrView.setText("历史波形获取");
                avgHrView.setTextColor(Color.CYAN);

                break;
            case CMD_MACHINE_STATE:
                if (data == null)
                    break;

                onMachineState(MachineState.read(data, 0));
                break;
            case CMD_LIFE_LEFT:
                // Both bytes are read as unsigned values.
                data = ("剩余:" + IOUtils.byteToUnsignInt(data[0]) + "M\r\n总共:" + IOUtils.byteToUnsignInt(data[1])
                        + "M").getBytes();
                break;
            case CMD_BATTERY:
                // The byte is widened as a signed value.
                data = ((int) data[0] + "%").getBytes();
                break;
        }

        return data;
    }

    @Override
    public void onMessage(Message msg) {

        // Code 512 carries connection status in arg1, 514 carries a reply with its command in
        // arg1, and 513 carries a discovery result string.
        switch (msg.what) {
            case 512:
                switch (msg.arg1) {
                    case 1012:
                        avgHrView.setText("连接成功");
                        // A 1012 status is what triggers the machine-state request.
                        requestMachineState();
                        break;
                    case 1005:
                    case 1006:
                        break;
                    case 1011:
                        avgHrView.setText("正在连接");
                        break;
                }
                break;
            case 514:
                if (msg.obj instanceof byte[]) {
                    // Only a positive arg1 is treated as a command code and parsed.
                    if (msg.arg1 > 0) {
                        byte[] bcd = handleResponse(msg.arg1, (byte[]) msg.obj);
                        String desc = "[" + (msg.obj == null ? "" : new String(bcd)) + "]";
                    } else {
                        String desc = "[" + (msg.obj == null ? "" : new String((byte[]) msg.obj)) + "]";
                    }

                } else if (msg.obj instanceof String) {
                    String desc = (String) msg.obj;
                    desc += "[" + msg.arg2 + "]";
                    if (msg.arg2 == -2)
                        desc += "Check code error";
                    if (msg.arg2 == -1)
                        desc += "Not receiving data";
                }
                break;

            case 513:
                if (!deviceFound) {
                    String result = (String) msg.obj;
                    // The address is the text after the first "|". If there is no "|", indexOf
                    // returns -1 and the whole string is used. The deviceFound flag keeps later
                    // matches from opening again.
                    if (result.contains("215")) {
                        String address = result.substring(result.indexOf("|") + 1);
                        avgHrView.setText("发现设备");
                        connection.openDeviceWithChild(address, 6);
                        deviceFound = true;
                    }
                }
                break;
            default:
                break;
        }
    }
}
