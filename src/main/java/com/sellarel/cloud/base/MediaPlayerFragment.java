/*
 * Gives fragments audio playback through a ServiceManager that is created and bound on attach and
 * driven by the lifecycle. The playlist comes from the subclass's createPlaylist. startPlaylist
 * loads it from onStart and again from onServiceConnectComplete, which then calls playVoice. While
 * started, the fragment puts itself and its manager in MediaBroadcastHolder's static fields so
 * completion, error and state callbacks reach it. onStop pauses in state 2, and onDestroy stops,
 * unbinds and clears the holder. Most protected wrappers return early, or 0, when the manager is
 * null; setPlaylist creates the manager instead.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.media.AudioManager;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.CompletionListener;
import com.sellarel.media.broad.ErrorListener;
import com.sellarel.media.broad.MediaBroadcastHolder;
import com.sellarel.media.broad.StateChangeListener;
import com.sellarel.media.listener.MediaPlaybackListener;
import com.sellarel.media.service.ServiceManager;

import java.util.List;

/**
 * 在各类Fragment中进行语音播放的处理, 必须在Fragment中保存ServiceManager函数.
 */
public abstract class MediaPlayerFragment extends MeasureBaseFragment implements
        MediaPlaybackListener, CompletionListener, ErrorListener,
        StateChangeListener {

    /**
     * Created once per fragment in ensureServiceManager and bound to the playback service. It is null
     * until onAttach.
     */
    private ServiceManager serviceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ensureServiceManager();
    }

    /**
     * Synchronized and null-checked, so the manager is created, given this fragment as listener
     * and bound at most once per fragment.
     */
    protected synchronized void ensureServiceManager() {
        if (serviceManager == null) {
            serviceManager = new ServiceManager(getActivity());
            serviceManager.setListener(this);
            serviceManager.bind();
        }
    }

    @Override
    public void onStateChanged() {

    }

    /**
     * 初始化媒体数据
     */
    protected void startPlaylist() {
        // Resets the manager, applies repeat mode 1 and loads createPlaylist(). It runs from onStart
        // and again when the service connects, so the list is loaded whichever happens last.
        if (hasService()) {
            // 恢复为初始状态,同时重置播放模式
            serviceManager.reset();
            setPlayMode(1);
            setPlaylist(createPlaylist());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startPlaylist();

        // The static holder points at this fragment while it is started. onDestroy clears the
        // three listeners and, if still its own, serviceManager.
        MediaBroadcastHolder.serviceManager = serviceManager;
        MediaBroadcastHolder.completionListener = this;
        MediaBroadcastHolder.errorListener = this;
        MediaBroadcastHolder.stateChangeListener = this;
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->onStart");
        // A manager left in state 3 is started again when the fragment starts; onStop below pauses
        // only from state 2.
        if (serviceManager != null && serviceManager.getState() == 3) {
            serviceManager.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->onStop");
        if (serviceManager != null && serviceManager.getState() == 2) {
            serviceManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->onDestroy");
        // The speakerphone is turned back on before playback is released.
        turnOnSpeakerphone();
        if (serviceManager != null) {
            // States 1, 2 and 3 stop playback first, and any other state only logs a warning. In
            // every case the service is then unbound.
            switch (serviceManager.getState()) {
                case 1:
                case 2:
                case 3:
                    serviceManager.stopPlayback();
                    break;

                default:
                    FrameworkLog.logWarn(getClass().getSimpleName(), "unexpect play state on destoryed.");
                    break;
            }
            serviceManager.unbind();
        }

        // The holder's manager is cleared only if it is still this fragment's own, so a manager
        // registered by another fragment's onStart is kept.
        if (MediaBroadcastHolder.serviceManager == serviceManager) {
            MediaBroadcastHolder.serviceManager = null;
        }
        MediaBroadcastHolder.completionListener = null;
        MediaBroadcastHolder.errorListener = null;
        MediaBroadcastHolder.stateChangeListener = null;
        super.onDestroy();
    }

    /**
     * Does nothing when detached; otherwise enables the speakerphone through AudioManager only if
     * it is off.
     */
    public void turnOnSpeakerphone() {
        if (getActivity() == null) {
            return;
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    private static final String tag = "MusicPlayer";

    protected synchronized void playVoice() {
        FrameworkLog.logError(tag, "[playVoice]+");
        turnOnSpeakerphone();

        if (serviceManager == null) {
            FrameworkLog.logWarn(tag, "serviceManager:null.");
            return;
        }
        // State -1 loads the playlist and sets repeat mode 1, then falls through to case 1 to
        // start. State 3 also starts, and other states leave playback as it is.
        switch (serviceManager.getState()) {
            case -1:
                setPlaylist(createPlaylist());
                serviceManager.setRepeatMode(1);
            case 1:
                serviceManager.start();
                break;

            case 3:
                serviceManager.start();
                break;

            default:
                break;
        }
        FrameworkLog.logError(tag, "[playVoice]-");
    }

    /**
     * Runs once the bound service connects, so the playlist is loaded again even if onStart ran
     * before the connection, and playback is then started through playVoice.
     */
    @Override
    public void onServiceConnectComplete() {
        if (serviceManager != null) {
            FrameworkLog.logError(tag, "[OnServiceConnectComplete]+");
            startPlaylist();
            resumePlayback();
            FrameworkLog.logError(tag, "[OnServiceConnectComplete]-");
        }
    }

    /**
     * A null manager is created and bound first, so this call goes ahead where the
     * hasService-guarded wrappers would return early.
     */
    protected void setPlaylist(List<Media> list) {
        if (serviceManager == null) {
            ensureServiceManager();
            serviceManager.setPlaylist(list);
        } else {
            serviceManager.setPlaylist(list);
        }
    }

    protected void resumePlayback() {
        playVoice();
    }

    /**
     * 延时后恢复播放.
     */
    public class DelayedPlayThread extends Thread {

        @Override
        public void run() {
            try {
                // Waits 550 ms and then calls resumePlayback on this worker thread. An interrupt
                // only prints its stack trace, and playback still resumes. playVoice is
                // synchronized on the fragment, like ensureServiceManager.
                Thread.sleep(550);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resumePlayback();
        }
    }

    @Override
    public void onComplete() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->onComplete");
    }

    @Override
    public void onError() {
        FrameworkLog.logError(getClass().getSimpleName(), "--->onError");
    }

    /**
     * @return 是否服务状态良好.可以去做后续工作
     */
    private boolean hasService() {
        // Checks only that the manager exists, not that its service has connected.
        if (serviceManager != null) {
            return true;
        } else {
            FrameworkLog.logError(getClass().getSimpleName(), "--->mCloudAudioManager is null");
            return false;
        }
    }

    protected void play() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->play");
        if (hasService()) {
            serviceManager.play(serviceManager.getCurrentIndex());
        }
    }

    protected void stop() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->stop");
        if (hasService()) {
            serviceManager.stopPlayback();
        }
    }

    protected void pause() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->play");
        if (hasService()) {
            serviceManager.pause();
        }
    }

    protected int getDuration() {
        if (!hasService()) {
            return 0;
        }

        FrameworkLog.logDebug(getClass().getSimpleName(), "--->getDuration:" + serviceManager.getDuration());

        return serviceManager.getDuration();

    }

    protected int getCurrentPosition() {
        if (!hasService()) {
            return 0;
        }

        FrameworkLog.logVerbose(getClass().getSimpleName(), "--->getCurPosition:" + serviceManager.getCurrentPosition());

        // A position past the duration is reported as 0; for example, position 5000 with duration
        // 3000 returns 0.
        if (serviceManager.getCurrentPosition() > serviceManager.getDuration()) {
            return 0;
        }

        return serviceManager.getCurrentPosition();
    }

    protected abstract List<Media> createPlaylist();

    protected void seekTo(int msec) {
        if (!hasService()) {
            return;
        }

        // Targets outside 0 to the duration are logged and dropped; with a duration of 60000,
        // seekTo(61000) or seekTo(-1) does nothing.
        if (msec < 0 || msec > serviceManager.getDuration()) {
            FrameworkLog.logError(getClass().getSimpleName(), "--->seekTo:" + msec + " error,duration:" + serviceManager.getDuration());
            return;
        }

        FrameworkLog.logVerbose(getClass().getSimpleName(), "--->seekTo:" + msec);
        serviceManager.seekTo(msec);
    }

    protected void setPlayMode(int mode) {
        if (hasService()) {
            serviceManager.setRepeatMode(mode);
        }
    }

    protected int getPlayState() {
        // Returns 0 when there is no manager, instead of asking the service.
        if (!hasService()) {
            return 0;
        }
        return serviceManager.getState();
    }
}
