package com.sellarel.cloud.base.defender;

import com.sellarel.framework.FrameworkLog;

/**
 * Keeps the account's push channel and the guard of the hardware operations: started when an
 * account signs in, push stopped when it leaves, locked when the server refuses a request.
 */
public class DaemonManager {

    private static final String TAG = "DaemonManager";

    private static DaemonManager instance;

    private boolean running;
    private boolean pushStopped = true;
    private boolean locked;
    /** The id the push service gave this device; none until it has registered. */
    private String registerId;

    private DaemonManager() {
    }

    public static synchronized DaemonManager getInstance() {
        if (instance == null) {
            instance = new DaemonManager();
        }
        return instance;
    }

    /**
     * Starts the guard, and the push channel when asked.
     */
    public synchronized void startDaemon(boolean resumePush) {
        running = true;
        locked = false;
        if (resumePush) {
            pushStopped = false;
        }
        FrameworkLog.logDebug(TAG, "startDaemon push:" + !pushStopped);
    }

    /**
     * Starts the guard if it is not running.
     */
    public synchronized void ensureRunning() {
        if (!running) {
            startDaemon(true);
        }
    }

    public synchronized void stopPush() {
        pushStopped = true;
    }

    public synchronized boolean isJpushStopped() {
        return pushStopped;
    }

    /**
     * Locks (pauses) or unlocks the hardware operations.
     */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    public synchronized String getRegisterId() {
        return registerId;
    }

    /**
     * The id pushes reach this device under, sent with the sign-in.
     */
    public synchronized String getPushId() {
        return registerId;
    }
}
