/*
 * Stand-in for the audiorecorder library (com.buihha.audiorecorder, an MP3 recorder over native
 * LAME; not served by any registry). MP3 encoding needs the native
 * LAME library, which can't be had here: "encoding" hands the PCM on unchanged (16-bit
 * little-endian, left channel), so the file written holds raw PCM, not MP3.
 */
package com.buihha.audiorecorder;

public final class SimpleLame {
    private static int outChannels = 1;

    private SimpleLame() {
    }

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        outChannels = outChannel;
    }

    /** Writes the samples into mp3buf; returns the number of bytes written. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int channels = outChannels == 2 ? 2 : 1;
        int bytes = Math.min(samples * 2 * channels, mp3buf.length - mp3buf.length % (2 * channels));
        int out = 0;
        for (int i = 0; out < bytes; i++) {
            mp3buf[out++] = (byte) bufferLeft[i];
            mp3buf[out++] = (byte) (bufferLeft[i] >> 8);
            if (channels == 2) {
                mp3buf[out++] = (byte) bufferRight[i];
                mp3buf[out++] = (byte) (bufferRight[i] >> 8);
            }
        }
        return bytes;
    }

    /** Nothing is held back between calls, so nothing is left to flush. */
    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
