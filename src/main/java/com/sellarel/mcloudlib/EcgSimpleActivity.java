/*
 * Runs a simpler ECG2 screen. Its buttons stay hidden until the connection reports a state, and
 * clicks send device commands. A reply to command 10 starts a one-second Handler chain that sends
 * commands 61 and 53. Each 53 reply is read as a 256-byte single-channel wave, stored in the
 * shared EcgWaveManager and shown. Codes 60001 to 60003 deliver an already parsed wave, heart rate
 * and event for display. The first wave with a timestamp above 1 fixes the WaveView clock.
 */
package com.sellarel.mcloudlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.background.ecg2.EcgProtocal2;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloudlib.ecg.EcgWaveManager;
import com.sellarel.mcloudlib.wave.WaveView;

public class EcgSimpleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The shared singleton. It is cleared in finish once the device has been shut down.
     */
    private EcgWaveManager waveStore = EcgWaveManager.getInstance();

    private BluetoothSearcher connection = new BluetoothSearcher(this);
    /**
     * Given the same connection, and told about each 513 discovery message.
     */
    private DeviceListDialog deviceListDialog = new DeviceListDialog(this, connection);

    private TextView startLabel = null;
    private TextView successLabel = null;
    private TextView heartRateLabel = null;

    private Button autoButton = null;
    private Button autoFocusButton = null;
    private Button autoTestButton = null;
    private Button measureUpwardButton = null;
    private Button openDeviceButton = null;

    private SurfaceView waveSurface = null;
    private WaveView waveView = null;

    /**
     * Zero means the wave clock is not yet fixed. A measure click resets it, and the first
     * suitable wave sets it.
     */
    private long originMillis = 0;
    private int readOffset = 0;
    private byte[] buffer = new byte[1024];
    private int[] samples = new int[256 * 1024];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bench_ecg_simple);
        bindViews();
        connection.connect();

        connection.setMeasureType("mCloud-ECG2");
        sendInitCommand();
    }

    @Override
    public void finish() {
        // Device shutdown is sent here, before super.finish, rather than in onDestroy.
        connection.sendCommand3();
        connection.shutdownService();
        waveStore = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        clearViews();
        // Removing every pending message stops the self-reposting polling chains.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        successLabel = (TextView) findViewById(R.id.audio_connect_success_ll);
        startLabel = (TextView) findViewById(R.id.audio_connect_startBtn);
        heartRateLabel = (TextView) findViewById(R.id.audio_connect_textUnderTV);

        autoButton = (Button) findViewById(com.sellarel.mchat.R.id.auto);
        autoFocusButton = (Button) findViewById(com.sellarel.mchat.R.id.auto_focus);
        autoTestButton = (Button) findViewById(R.id.auto_test);
        measureUpwardButton = (Button) findViewById(R.id.audio_measure_upward_iv);
        openDeviceButton = (Button) findViewById(R.id.audio_open_device_fl);

        waveSurface = (SurfaceView) findViewById(R.id.avg_heart_rate_label);
        waveView = new WaveView(this, waveSurface, 1, true);

        // All buttons route to onClick, and every view starts hidden until a status message shows
        // the right set.
        setClickListeners(autoButton, autoFocusButton, autoTestButton, measureUpwardButton, openDeviceButton);

        hideViews(successLabel, startLabel, heartRateLabel, autoButton, autoFocusButton, autoTestButton,
                measureUpwardButton, openDeviceButton);
    }

    private void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Null views are skipped because clearViews nulls these fields.
     */
    private void showViews(View... views) {
        for (View view : views) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            // INVISIBLE keeps the layout space, so the screen does not shift when views are
            // toggled.
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
    }

    private void clearViews() {
        successLabel = null;
        startLabel = null;
        heartRateLabel = null;

        autoButton = null;
        autoFocusButton = null;
        autoTestButton = null;
        measureUpwardButton = null;
        openDeviceButton = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_measure_upward_iv:
                requestMeasure();
                // Resetting originMillis lets the next wave fix the clock again. The view is
                // started one second ahead in the meantime.
                originMillis = 0;
                waveView.start(System.currentTimeMillis() + 1000);
                break;
            case R.id.audio_open_device_fl:
                requestDeviceOpen();
                break;
            case com.sellarel.mchat.R.id.auto:
                onAutoClick();
                break;
            case com.sellarel.mchat.R.id.auto_focus:
                sendAutoFocus();
                break;
            case R.id.auto_test:
                onAutoTestClick();
                break;
        }
    }

    private void sendInitCommand() {
        EcgProtocal2 ecgProtocal2 = new EcgProtocal2();
        // Packages command byte 1 with no payload through EcgProtocal2 and logs the bytes as hex.
        byte[] command = ecgProtocal2.packageData((byte) 1, null);
        Log.i("test", "init command  = " + IOUtils.bytesToHexString(command));
    }

    private void requestMeasure() {
        // The reply arrives as message 514 with arg1 10, which starts polling.
        connection.sendCommand(10);
    }

    private void requestDeviceOpen() {
        // The reply arrives as message 514 with arg1 11, which shows the measuring view.
        connection.sendCommand(11);
    }

    /**
     * Message 1 reposts itself every second through startPolling, so polling goes on until
     * onDestroy. Each reply 10 starts one more chain.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reposts itself first, so the chain goes on even if the wave request step is
                    // skipped.
                    startPolling();
                    int offset = findUnreadOffset();
                    if (offset > 0) {
                        // The index is scaled by 1024 bytes; for example, 3 becomes 3072.
                        requestWave(offset * 1024);
                    }
                    break;
            }
        }

    };

    /**
     * Sends the device-state and status requests, then queues message 1 again after one second.
     */
    private void startPolling() {
        requestDeviceState();
        requestStatus();

        handler.sendEmptyMessageDelayed(1, 1 * 1000);
    }

    private void requestStatus() {
        connection.sendData(53, IOUtils.intToByteArray(0));
    }

    private void requestDeviceState() {
        connection.sendData(61, IOUtils.intToByteArray(0));
    }

    private void requestWave(int offset) {
        connection.sendData(62, IOUtils.intToByteArray(offset));
    }

    private int findUnreadOffset() {
        for (int i = readOffset; i > 0; i++) {
            if (buffer[i] == 0)
                return i;
        }

        return -1;
    }

    private void onAutoClick() {
    }

    private void sendAutoFocus() {
        // A 3-byte payload: a 2-byte short of 0 followed by a single byte of 1.
        byte[] data = new byte[3];
        System.arraycopy(IOUtils.shortToByteArray(0), 0, data, 0, 2);
        data[2] = 1;
        connection.sendData(60, data);
    }

    private void onAutoTestClick() {
    }

    /**
     * 在这里调用相关业务
     */
    @Override
    public void onMessage(Message statusMsg) {

        switch (statusMsg.what) {

            case 512:
                switch (statusMsg.arg1) {
                    case 1012:
                        showMeasuring();
                        break;
                }
                break;
            case 513:
                deviceListDialog.onDeviceDiscovered();
                break;
            case 514:
                // A negative result code returns early, which also skips super.onMessage.
                if (statusMsg.arg2 < 0)
                    return;
                switch (statusMsg.arg1) {
                    case 10:
                        startPolling();
                        break;
                    case 11:
                        showMeasuring();
                        break;
                    case 55:
                        showWaveform();
                        break;
                    case 53:

                        showWaveform();

                        // Reads the first 256 bytes of the reply as one channel.
                        EcgWave wave = EcgWave.read1Channel((byte[]) statusMsg.obj, 0, 256);
                        waveStore.addWave(wave);
                        showWave(wave);

                        break;
                }
                break;
            case 60001:
                showWave((EcgWave) statusMsg.obj);
                break;
            case 60002:
                showHeartRate((HeartRate) statusMsg.obj);
                break;
            case 60003:
                showEvent((Event) statusMsg.obj);
                break;
        }

        // Every message that is not cut off above is also passed on to the base class.
        super.onMessage(statusMsg);
    }

    private void showWave(EcgWave wave) {
        if (startLabel != null) {
            startLabel.setText("100");
        }

        // successLabel is not null-checked like startLabel, so it must be bound.
        successLabel.setText("" + wave.timeStamp);

        // Example: a wave with timestamp 5 sets the origin to the current time minus 5000 ms. Only
        // the first such wave after a reset does this.
        if (originMillis == 0 && wave.timeStamp > 1) {
            originMillis = System.currentTimeMillis() - wave.timeStamp * 1000;
            waveView.start(originMillis);
            waveView.startDrawing(wave.timeStamp, originMillis);
        }

    }

    private void showHeartRate(HeartRate rate) {
        heartRateLabel.setText("" + rate.heartRate);
    }

    private void showEvent(Event evt) {
        autoButton.setText(evt.toString());
    }

    /**
     * Shows only the measure button.
     */
    private void showMeasuring() {
        showViews(measureUpwardButton);
        hideViews(successLabel, startLabel, heartRateLabel, autoButton, autoFocusButton, autoTestButton,
                openDeviceButton);
    }

    /**
     * The reverse of showMeasuring: the measure button is hidden and the rest are shown.
     */
    private void showWaveform() {
        hideViews(measureUpwardButton);
        showViews(successLabel, startLabel, heartRateLabel, autoButton, autoFocusButton, autoTestButton,
                openDeviceButton);
    }
}
