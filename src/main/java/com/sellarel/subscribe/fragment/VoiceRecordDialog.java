/*
 * Records microphone audio to a file inside a dialog, for about sixty seconds at most. The file
 * name comes from the fragment arguments and becomes a path. Recording starts at once if audio
 * permission is held, and otherwise only after the permission result grants it. A CountdownHandler
 * ticks once a second on screen, and the finish button or the count reaching zero stops the
 * recorder and hands path, name and duration to the listener. Cancel, finish and onDetach all go
 * through stopRecorder, which releases the recorder and clears the field so later calls do
 * nothing.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.VoiceDialogBinding;

import java.io.IOException;

public class VoiceRecordDialog extends android.support.v4.app.DialogFragment {

    VoiceRecordCallback listener;
    VoiceDialogBinding binding;

    String filePath;
    String fileName;
    MediaRecorder recorder;

    /**
     * Reset just before recorder.start(), so finishRecording measures duration from the real start
     * of recording rather than from construction.
     */
    long startTime;
    CountdownHandler handler;

    public VoiceRecordDialog() {
        startTime = System.currentTimeMillis();
    }

    /**
     * The name travels in the arguments bundle so onViewCreated can read it back, also after the
     * framework recreates the fragment.
     */
    public static VoiceRecordDialog newInstance(String fileName) {
        VoiceRecordDialog dialog = new VoiceRecordDialog();
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(VoiceRecordCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_voice_dialog, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a usable name or path there is nothing to record to, so the dialog closes
        // itself.
        fileName = getArguments().getString("file_name");
        if (TextUtils.isEmpty(fileName)) {
            dismissAllowingStateLoss();
            return;
        }
        filePath = UpLoadHelper.getAudioFilePath(fileName);
        if (TextUtils.isEmpty(filePath)) {
            dismissAllowingStateLoss();
            return;
        }

        if (PermissionHelper.hasAudioPermission(getContext())) {
            startRecording();
        } else {
            // The same request code 771 is checked in onRequestPermissionsResult, where any other
            // code closes the dialog.
            requestPermissions(PermissionHelper.AUDIO_PERMISSIONS, 771);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 771) {
            dismissAllowingStateLoss();
            return;
        }

        // Only RECORD_AUDIO has to be granted and other entries are ignored; an empty result, as
        // from an interrupted request, leaves this false and dismisses.
        boolean allowRecord = false;
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.RECORD_AUDIO)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowRecord = true;
                break;
            }
        }

        if (allowRecord) {
            startRecording();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void startRecording() {
        // MediaRecorder needs this order: audio source before output format, and output format
        // before output file and encoder. The result is 8000 Hz AAC in an ADTS stream written to
        // filePath.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        handler = new CountdownHandler();

        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the screen, e.g. 810 px on a 1080 px display, and height
            // fits the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        ImageLoader.display(R.drawable.patient_voice_hint, binding.voiceHintImage);
        bindButtons();

        prepareRecorder();
    }

    private void prepareRecorder() {
        try {
            // If prepare fails the dialog closes; stopRecorder in onDetach then sees stop fail on
            // the unstarted recorder and still releases it in its finally block.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            dismissAllowingStateLoss();
            return;
        }

        if (null != handler) {
            // Sends 60 as the message code, which the handler reads as a reset of the count to 60
            // seconds.
            handler.sendEmptyMessage(CountdownHandler.MSG_DEFAULT_COUNT_DOWN_VALUE);
        }

        startTime = System.currentTimeMillis();
        recorder.start();
    }

    /**
     * Returns true only when stop() succeeded; MediaRecorder.stop throws a RuntimeException when
     * no valid audio was captured, e.g. right after start. The finally block releases and clears
     * the recorder either way, so a second call returns false and does nothing.
     */
    private boolean stopRecorder() {
        boolean result = false;
        if (null != recorder) {
            try {
                recorder.stop();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }

        return result;
    }

    @Override
    public void onDetach() {
        if (handler != null) {
            // Ticks are sent with what 0, so this drops a pending tick and keeps the countdown
            // from calling finishRecording after detach.
            handler.removeMessages(0);
        }

        stopRecorder();

        super.onDetach();
    }

    private void finishRecording() {
        dismissAllowingStateLoss();
        // Because stopRecorder clears the field, whichever of this call and the one in onDetach
        // runs second does nothing.
        if (!stopRecorder()) {
            ToastUtil.show(getContext(), "录音出错, 请重新尝试");
            return;
        }

        long duration = System.currentTimeMillis() - startTime;
        // Recordings under one second, e.g. 800 ms, are dropped with a toast and never reach the
        // listener.
        if (duration < 1000) {
            ToastUtil.show(getContext(), "说话时间太短");
            return;
        }

        if (listener != null) {
            // Duration is in milliseconds, from recorder.start() to this stop.
            listener.onRecordFinished(filePath, fileName, duration);
        }
    }

    private void bindButtons() {
        binding.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops without notifying the listener; the file at filePath is not deleted here.
                stopRecorder();
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * onRecordFinished is called only after a successful stop and at least one second of
     * recording.
     */
    public interface VoiceRecordCallback {

        /**
         * 录音结束
         *
         * @param filePath 录音文件路径
         * @param fileName 录音文件名词
         * @param duration 录音时长
         */
        void onRecordFinished(String filePath, String fileName, long duration);
    }

    /**
     * An inner class, so it can reach binding, handler and finishRecording of the enclosing
     * dialog; it uses the looper of the thread that calls startRecording.
     */
    private class CountdownHandler extends Handler {
        static final int MSG_DEFAULT_COUNT_DOWN_VALUE = 60;

        int secondsLeft;

        CountdownHandler() {
            secondsLeft = MSG_DEFAULT_COUNT_DOWN_VALUE;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // a positive "what" resets the countdown, 0 is a one-second tick
            if (msg.what > 0) {
                // Trace from the start message 60: shows "(60s)", schedules a tick and drops to
                // 59; each tick then shows the current value and decrements, so "(0s)" appears
                // about sixty seconds later and triggers finishRecording.
                secondsLeft = msg.what;
            }
            binding.countdownText.setText("(" + secondsLeft + "s)");

            // At zero no further tick is scheduled, which ends the countdown.
            if (secondsLeft == 0) {
                finishRecording();
            }

            if (handler != null && secondsLeft > 0) {
                handler.sendEmptyMessageDelayed(0, 1000L);
                secondsLeft--;
            }
        }
    }
}
