/*
 * Writes a 44-byte RIFF/WAVE header at the start of a file for mono 16-bit PCM at 4000 Hz.
 * RandomAccessFile writes multi-byte values big-endian, while WAV fields are little-endian, so
 * each number goes through StorageUtils' swap helpers first. The byte rate of 8000 is 4000 samples
 * times 1 channel times 2 bytes, and the block align of 2 is 1 channel times 2 bytes.
 */
package com.taltavel.lmtpdecorder.audio;

import com.taltavel.lmtpdecorder.help.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavWriter {
    public static final byte[] riffId = {'R', 'I', 'F', 'F'};
    public static final byte[] waveId = {'W', 'A', 'V', 'E'};
    public static final byte[] fmtId = {'f', 'm', 't', ' '};
    public static final byte[] dataId = {'d', 'a', 't', 'a'};
    /**
     * Equals the file size minus 8 once setDataSize has run.
     */
    public int chunkSize;
    public int dataSize;

    public void writeHeader(File file) {
        RandomAccessFile raf;
        try {
            // Mode "rw" does not truncate, so audio data after the header is kept when the header
            // is rewritten.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(0);

            raf.write(riffId);
            raf.writeInt(StorageUtils.swapInt(chunkSize));
            raf.write(waveId);

            raf.write(fmtId);
            raf.writeInt(StorageUtils.swapInt(16)); // sub chunk size is 16.
            raf.writeShort(StorageUtils.swapShort((short)1));// sample format-->pcm.
            raf.writeShort(StorageUtils.swapShort((short)1));// channels

            raf.writeInt(StorageUtils.swapInt(4000));// sample rate
            raf.writeInt(StorageUtils.swapInt(8000));// byte rate
            raf.writeShort(StorageUtils.swapShort((short)2));// block align
            raf.writeShort(StorageUtils.swapShort((short)16));// bits per sample

            raf.write(dataId);
            // This value sits at byte offset 40, straight after the "data" tag.
            raf.writeInt(StorageUtils.swapInt(dataSize));

            raf.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void setDataSize(int dataSize) {
        // 36 is the 44-byte header minus the 8 bytes of the RIFF tag and its size; for example,
        // 8000 data bytes give a chunk size of 8036.
        this.chunkSize = 36 + dataSize;
        this.dataSize = dataSize;
    }
}
