/*
 * Drives the playlist player through ServiceManager in Robolectric. The service is created by hand
 * and its binder registered so that binding connects straight to it, and each track is registered
 * with the media player shadow as a one-second clip. Playback runs on the main looper, advanced by
 * idle and idleFor, and the tests read the manager's state codes: 1 once a playlist is prepared, 2
 * while playing, 3 once paused. Completion is observed through a static listener in
 * MediaBroadcastHolder.
 */
package com.sellarel.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.CompletionListener;
import com.sellarel.media.broad.MediaBroadcastHolder;
import com.sellarel.media.listener.MediaPlaybackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A screen binds the playlist player service, loads a playlist and plays it through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerServiceTest {

    private static Media track(String path) {
        // MediaInfo(1000, 0) gives the path a 1000 ms duration and no preparation delay; the
        // shadow player looks each data source up in these entries.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Media media = new Media();
        media.setRawPath(path);
        return media;
    }

    /** Creates the player service and hands its binder to whoever binds it, as the system does. */
    private static Application serviceToBind() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, MediaPlayerService.class));
        // With this registration, bindService on the application connects to this very service
        // instance and hands its binder to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
        return app;
    }

    @Test
    public void playsThePlaylistInOrderThroughTheBoundService() {
        Application app = serviceToBind();

        // One-element arrays let the anonymous listeners record into these locals.
        final boolean[] connected = {false};
        final int[] completed = {0};
        ServiceManager manager = new ServiceManager(app);
        manager.setListener(new MediaPlaybackListener() {
            @Override
            public void onServiceConnectComplete() {
                connected[0] = true;
            }
        });
        // The completion listener is a static field of MediaBroadcastHolder, set directly rather
        // than through the manager.
        MediaBroadcastHolder.completionListener = new CompletionListener() {
            @Override
            public void onComplete() {
                completed[0]++;
            }
        };
        assertTrue(manager.bind());
        // The connection is delivered on the main looper, so the flag is only true after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        List<Media> playlist = new ArrayList<>();
        playlist.add(track("/sdcard/voice/first.mp3"));
        playlist.add(track("/sdcard/voice/second.mp3"));
        manager.setPlaylist(playlist);
        manager.setRepeatMode(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getState());            // prepared

        assertTrue(manager.start());
        assertEquals(2, manager.getState());            // playing
        assertEquals(0, manager.getCurrentIndex());

        // Advancing 1100 ms runs the first 1000 ms track past its end, so the player moves to
        // index 1 and the completion listener fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, manager.getCurrentIndex());     // went on to the second track
        assertEquals(1, completed[0]);
        assertTrue(manager.pause());
        assertEquals(3, manager.getState());
    }

    /** Stopping a playing track, as the oximeter's alarm does at a normal reading, leaves it stopped. */
    @Test
    public void stoppedTrackStaysStopped() {
        Application app = serviceToBind();

        ServiceManager manager = new ServiceManager(app);
        manager.setListener(new MediaPlaybackListener() {
            @Override
            public void onServiceConnectComplete() {
            }
        });
        assertTrue(manager.bind());
        shadowOf(Looper.getMainLooper()).idle();

        List<Media> playlist = new ArrayList<>();
        playlist.add(track("/sdcard/voice/alarm.mp3"));
        manager.setPlaylist(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.start());
        assertEquals(2, manager.getState());            // playing

        assertTrue(manager.stopPlayback());
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping brings the state back to 1, the same code the manager reports after preparing.
        assertEquals(1, manager.getState());            // prepared again, not playing
    }
}
