/*
 * Turns the three broadcasts that MusicPlayer sends after completion, error and preparation into
 * calls on listeners kept in static fields of MediaBroadcastHolder, so the code that set those
 * fields hears player events without holding the player.
 */
package com.sellarel.media.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the player's broadcast actions to the static listeners in MediaBroadcastHolder; an action
 * whose listener is null is dropped.
 */
public class CompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without an action are ignored, which also keeps the equals calls below from
        // running on null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.completeAction")) {
            if (MediaBroadcastHolder.completionListener == null) {
                return;
            }
            MediaBroadcastHolder.completionListener.onComplete();
        } else if (intent.getAction().equals("android.intent.action.errorAction")) {
            if (MediaBroadcastHolder.errorListener == null) {
                return;
            }
            MediaBroadcastHolder.errorListener.onError();
        } else if (intent.getAction().equals("android.intent.action.preparedAction")) {
            if (MediaBroadcastHolder.stateChangeListener == null) {
                return;
            }
            MediaBroadcastHolder.stateChangeListener.onStateChanged();
        }
    }


}
