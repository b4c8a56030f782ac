/*
 * Stand-in for the audiorecorder library (com.buihha.audiorecorder, an MP3 recorder over native
 * LAME; not served by any registry): a fixed-size ring of PCM samples between the recording thread and the encoding thread.
 */
package com.buihha.audiorecorder;

public class RingBuffer {
    private final short[] buffer;
    private int readPosition;
    private int writePosition;
    private int size;

    public RingBuffer(int capacity) {
        buffer = new short[capacity];
    }

    /** Adds up to count samples; returns how many fit. */
    public synchronized int write(short[] data, int count) {
        int written = Math.min(count, buffer.length - size);
        for (int i = 0; i < written; i++) {
            buffer[writePosition] = data[i];
            writePosition = (writePosition + 1) % buffer.length;
        }
        size += written;
        return written;
    }

    /** Takes up to count samples; returns how many were taken. */
    public synchronized int read(short[] data, int count) {
        int read = Math.min(count, size);
        for (int i = 0; i < read; i++) {
            data[i] = buffer[readPosition];
            readPosition = (readPosition + 1) % buffer.length;
        }
        size -= read;
        return read;
    }
}
