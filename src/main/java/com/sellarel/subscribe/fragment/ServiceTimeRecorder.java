package com.sellarel.subscribe.fragment;

/**
 * Keeps the elapsedRealtime at which the face-to-face booking page was entered, against which the
 * page shifts the server time it was given.
 */
class ServiceTimeRecorder {
    static long enterTime;
}
