/*
 * Hosts a single MusicPlayer in an Android service and hands clients an AIDL binder that calls it
 * directly. The binder field is created before onCreate builds the player, but each method reads
 * the player field only when called. onDestroy resets the player, dropping its source and its
 * playlist.
 */
package com.sellarel.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.sellarel.media.aidl.MediaServiceConnect;
import com.sellarel.media.bean.Media;
import com.sellarel.media.player.MusicPlayer;

import java.util.List;

/**
 * Each binder method forwards to the player call of the same name.
 */
public class MediaPlayerService extends Service {

    private MusicPlayer player;
    private MediaServiceConnect.MediaServiceConnectStub binder = new MediaServiceConnect.MediaServiceConnectStub() {

        @Override
        public boolean stop() throws RemoteException {
            return player.stop();
        }

        @Override
        public boolean start() throws RemoteException {
            return player.start();
        }

        @Override
        public void setRepeatMode(int mode) throws RemoteException {
            player.setRepeatMode(mode);
        }

        @Override
        public void setPlaylist(List<Media> playlist) throws RemoteException {
            player.setPlaylist(playlist);
        }

        @Override
        public boolean seekTo(int milliseconds) throws RemoteException {
            return player.seekTo(milliseconds);
        }

        @Override
        public boolean playIndex(int index) throws RemoteException {
            return player.playIndex(index);
        }

        @Override
        public boolean playPrevious() throws RemoteException {
            return player.playPrevious();
        }

        @Override
        public boolean playNext() throws RemoteException {
            return player.playNext();
        }

        @Override
        public boolean play(int index) throws RemoteException {

            // Resumes when index is the current one, otherwise loads and starts that track
            // synchronously within this call.
            return player.play(index);
        }

        @Override
        public boolean pause() throws RemoteException {
            return player.pause();
        }

        @Override
        public int getCurrentPosition() throws RemoteException {

            return player.getCurrentPosition();
        }

        @Override
        public int getState() throws RemoteException {

            return player.getState();
        }

        @Override
        public int getRepeatMode() throws RemoteException {

            return player.getRepeatMode();
        }

        @Override
        public List<Media> getPlaylist() throws RemoteException {
            // Returns the list the player holds, the one its setPlaylist stored.
            return player.getPlaylist();
        }

        @Override
        public int getDuration() throws RemoteException {

            return player.getDuration();
        }

        @Override
        public void reset() throws RemoteException {
            // reset() resets the player, which also clears its playlist.
            player.reset();
        }


        @Override
        public int getCurrentIndex() throws RemoteException {
            return player.getCurrentIndex();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MusicPlayer(this);
    }

    @Override
    public void onDestroy() {
        // Resetting before the superclass call drops the loaded source and the playlist while the
        // player is still held.
        player.reset();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY_COMPATIBILITY lets the system recreate the service after killing it,
        // without promising that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }
}
