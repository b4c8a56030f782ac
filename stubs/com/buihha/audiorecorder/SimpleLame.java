/*
 * Stand-in for the audiorecorder library (com.buihha.audiorecorder, an MP3 recorder over native
 * LAME; not served by any registry): its LAME calls, handed on to jump3r, a pure-Java port of
 * LAME. The samples are 16-bit; with one output channel only the left ones are encoded.
 */
package com.buihha.audiorecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public final class SimpleLame {
    private static LameEncoder lame;
    private static int channels = 1;

    private SimpleLame() {
    }

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        channels = outChannel == 2 ? 2 : 1;
        lame = new LameEncoder(new AudioFormat(inSampleRate, 16, channels, true, false), outBitrate,
                channels == 2 ? LameEncoder.CHANNEL_MODE_STEREO : LameEncoder.CHANNEL_MODE_MONO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Encodes the samples into mp3buf; returns the number of bytes written there. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2 * channels];
        for (int i = 0, out = 0; i < samples; i++) {
            pcm[out++] = (byte) bufferLeft[i];
            pcm[out++] = (byte) (bufferLeft[i] >> 8);
            if (channels == 2) {
                pcm[out++] = (byte) bufferRight[i];
                pcm[out++] = (byte) (bufferRight[i] >> 8);
            }
        }
        return lame.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** The frames still held by the encoder. */
    public static int flush(byte[] mp3buf) {
        return lame.encodeFinish(mp3buf);
    }

    public static void close() {
        lame.close();
    }
}
