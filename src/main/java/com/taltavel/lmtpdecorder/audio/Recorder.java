/*
 * Records audio through a WAV file and an MP3-style encoder. startWave creates "<baseName>.wav",
 * writes a placeholder header and initializes the encoder with the same path minus its extension.
 * encode passes samples to that encoder. stopRecording closes the stream, rewrites the header with
 * bytesWritten and then deletes the .wav file. The methods share outputFile, outputStream and
 * wavWriter, and startWave and stopRecording lock on this instance.
 */
package com.taltavel.lmtpdecorder.audio;

import android.util.Log;

import com.example.lame.lame.JNIMp3eNCODE;
import com.taltavel.lmtpdecorder.help.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder {
    private WavWriter wavWriter = null;
    private File outputDir = StorageUtils.getDataDirectory();
    private String baseName = null;

    File outputFile = null;
    private FileOutputStream outputStream = null;
    private int bytesWritten = 0;
    public String logTag = "LAME_MAIN";
    public JNIMp3eNCODE encoder = null;

    {
        // Gives baseName a millisecond-time default; startWave uses its own parameter instead.
        baseName = String.valueOf(System.currentTimeMillis());
    }

    public void startWave(File dir, String baseName) {
        this.bytesWritten = 0;
        synchronized (this) {
            try {
                Log.e(logTag, "prepareWaveFile()... ");
                // The file is created only when none is open, so repeated calls before
                // stopRecording reuse the first file and name.
                if (outputFile == null) {
                    outputFile = new File(dir, baseName + ".wav");
                    // Opens the stream in append mode, so bytes written to it go after whatever
                    // the file already holds.
                    outputStream = new FileOutputStream(outputFile, true);
                    wavWriter = new WavWriter();
                    // Writes the 44-byte header with zero sizes at offset 0 through a separate
                    // RandomAccessFile; stopRecording patches the sizes later.
                    wavWriter.writeHeader(outputFile);
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (outputFile != null)
                this.startEncoder();
        }
    }

    public void stopRecording() {
        synchronized (this) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The header is rewritten while outputFile still exists, because the file is deleted
            // and cleared just after.
            if (wavWriter != null) {
                wavWriter.setDataSize(bytesWritten);
                wavWriter.writeHeader(outputFile);
                wavWriter = null;
            }

            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
                // Clearing outputFile lets the next startWave create a new file.
                outputFile = null;
            }

            if(encoder != null) {
                Log.e(logTag, "stopMp3()... ");
            }
        }
    }

    public void startEncoder() {
        Log.e(logTag, "prepareMp3()... ");

        if (encoder == null) {
            encoder = new JNIMp3eNCODE();
        }

        if (this.outputFile != null) {
            String filename = outputFile.toString();
            // Cuts off the extension, for example ".../1700.wav" becomes ".../1700", before
            // passing the path to the encoder.
            filename = filename.substring(0, filename.lastIndexOf("."));
            encoder.init(filename + "");
        }
    }

    /**
     * startEncoder must have run first; otherwise encoder is null here.
     */
    public void encode(short[] buffer, int begin, int len) {
        encoder.encode(buffer, len);

    }
}
