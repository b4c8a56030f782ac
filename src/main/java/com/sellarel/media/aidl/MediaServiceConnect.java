/*
 * Defines the calls a client makes on the media playback service and the two Binder halves that
 * carry them between processes. A client passes the IBinder it received to
 * MediaServiceConnectStub.asInterface. In the service's own process this returns the service
 * object itself; otherwise it returns a Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends them with a numbered transaction, and then reads back an
 * exception marker and the result. On the service side, onTransact checks the token, reads the
 * arguments in the same order, calls the implementation and writes the marker and result, so both
 * sides must agree on every code and on the order of every field.
 */
package com.sellarel.media.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sellarel.media.bean.Media;

import java.util.List;

/**
 * The binder interface of MediaPlayerService, which runs in its own process
 * (":MediaPlayerService"): what the AIDL compiler makes of its .aidl file.
 */
public interface MediaServiceConnect extends IInterface {
    /**
     * When called through the Proxy, each method below blocks until the service replies, and it
     * throws RemoteException if the transaction itself fails, for example when the service process
     * has died.
     */
    boolean stop() throws RemoteException;
    boolean start() throws RemoteException;
    void setRepeatMode(int mode) throws RemoteException;
    void setPlaylist(List<Media> playlist) throws RemoteException;
    boolean seekTo(int milliseconds) throws RemoteException;
    boolean playIndex(int index) throws RemoteException;
    boolean playPrevious() throws RemoteException;
    boolean playNext() throws RemoteException;
    boolean play(int index) throws RemoteException;
    boolean pause() throws RemoteException;
    int getCurrentPosition() throws RemoteException;
    int getState() throws RemoteException;
    int getRepeatMode() throws RemoteException;
    List<Media> getPlaylist() throws RemoteException;
    int getDuration() throws RemoteException;
    void reset() throws RemoteException;
    int getCurrentIndex() throws RemoteException;

    /**
     * Service-side base: the service subclasses this and implements the interface methods, and the
     * Binder it then is dispatches each incoming transaction to them.
     */
    abstract class MediaServiceConnectStub extends Binder implements MediaServiceConnect {
        /**
         * Every Proxy call writes this descriptor as its interface token and onTransact checks it;
         * it is also the key that attachInterface and queryLocalInterface use, so both ends must
         * carry the same string.
         */
        private static final String DESCRIPTOR = "com.sellarel.media.aidl.MediaServiceConnect";
        /**
         * Codes are numbered by position from FIRST_CALL_TRANSACTION, and the Proxy and onTransact
         * share these constants; inserting or reordering one shifts every later code, so a client
         * built against a different numbering would invoke the wrong method.
         */
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPlaylist = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_playIndex = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_playPrevious = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_playNext = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getPlaylist = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getCurrentIndex = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface on the same Binder
         * return it, which is how asInterface avoids a Proxy inside the service's own process.
         */
        public MediaServiceConnectStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder owned by this process yields the stub itself,
         * so calls become plain method calls with no parceling. Any other binder is wrapped in a
         * new Proxy on each call.
         */
        public static MediaServiceConnect asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also fails when queryLocalInterface returns null, which is the
            // case for a binder from another process.
            if (local instanceof MediaServiceConnect) {
                return (MediaServiceConnect) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder that clients receive and hand to asInterface.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the descriptor, and it carries
            // no interface token, so it has to be answered before enforceInterface runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // A parcel whose token is not DESCRIPTOR is rejected here with an exception before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_stop: {
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy reads any
                    // non-zero value as true.
                    boolean result = stop();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_start: {
                    boolean result = start();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRepeatMode: {
                    // Arguments are read in the exact order the Proxy wrote them; here that is a
                    // single int.
                    int mode = data.readInt();
                    setRepeatMode(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    // The list is rebuilt with Media.CREATOR from what writeTypedList wrote. A
                    // null list sent by the client arrives as null, and the implementation gets
                    // newly built Media objects, not the caller's instances.
                    List<Media> playlist = data.createTypedArrayList(Media.CREATOR);
                    setPlaylist(playlist);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    int milliseconds = data.readInt();
                    boolean result = seekTo(milliseconds);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_playIndex: {
                    int index = data.readInt();
                    boolean result = playIndex(index);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_playPrevious: {
                    boolean result = playPrevious();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_playNext: {
                    boolean result = playNext();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_play: {
                    int index = data.readInt();
                    boolean result = play(index);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_pause: {
                    boolean result = pause();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCurrentPosition: {
                    int result = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getState: {
                    int result = getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getRepeatMode: {
                    int result = getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPlaylist: {
                    List<Media> result = getPlaylist();
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element; a null result is
                    // written as a -1 size, and the Proxy's createTypedArrayList turns that back
                    // into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    int result = getDuration();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reset: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentIndex: {
                    int result = getCurrentIndex();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Any code not listed above goes to Binder's default handling, which returns false
                // for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MediaServiceConnect {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the Proxy can be passed on or wrapped again with
                // asInterface.
                return remote;
            }

            @Override
            public boolean stop() throws RemoteException {
                // Both parcels come from the framework's pool, and the finally block recycles them
                // even when transact or readException throws, so neither is leaked or used after
                // recycling.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, followed by the arguments in the order onTransact
                    // reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: the thread waits until the service has run
                    // the method and filled reply.
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    // If the service reported an exception in the reply, readException rethrows it
                    // in this process; otherwise it skips the marker so that the next read is the
                    // result.
                    reply.readException();
                    // Any non-zero int counts as true, and the stub writes only 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeatMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is sent as a raw int, and no range check is made on this side.
                    data.writeInt(mode);
                    remote.transact(TRANSACTION_setRepeatMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPlaylist(List<Media> playlist) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a -1 length and reaches the service as null; each
                    // Media is flattened by its own writeToParcel.
                    data.writeTypedList(playlist);
                    remote.transact(TRANSACTION_setPlaylist, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean seekTo(int milliseconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The value is sent as given, with no check for negative or out-of-range
                    // positions on this side.
                    data.writeInt(milliseconds);
                    remote.transact(TRANSACTION_seekTo, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean playIndex(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The index is not checked against the playlist size before it is sent.
                    data.writeInt(index);
                    remote.transact(TRANSACTION_playIndex, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean playPrevious() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_playPrevious, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean playNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_playNext, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean play(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // As with playIndex, the index goes out unchecked and the service's boolean
                    // reply is the only sign of success.
                    data.writeInt(index);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
                    reply.readException();
                    // The int the service wrote is returned unchanged; this side gives it no unit
                    // conversion or meaning.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRepeatMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<Media> getPlaylist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlaylist, data, reply, 0);
                    reply.readException();
                    // The returned Media objects are built in this process, so changing them does
                    // not change the playlist held by the service.
                    return reply.createTypedArrayList(Media.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDuration, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, data, reply, 0);
                    // Even void calls wait for the reply and call readException, so a failure on
                    // the service side surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentIndex, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
