/*
 * Stand-in for a LAME MP3 encoder JNI binding (com.example.lame.lame; a native library, not
 * served by any registry). It hands the encoding on to jump3r, a pure-Java port of LAME:
 * init(path) starts the file path + ".mp3", and encode() appends the MP3 frames of the 16-bit PCM
 * it is given (the fetal monitor's sound: mono, 4000 samples a second).
 */
package com.example.lame.lame;

import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class JNIMp3eNCODE {
    private static final String TAG = "JNIMp3eNCODE";
    private File output;
    private LameEncoder lame;
    private byte[] mp3;

    public void init(String path) {
        output = new File(path + ".mp3");
        File parent = output.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        output.delete();
        lame = new LameEncoder(new AudioFormat(4000, 16, 1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO,
                LameEncoder.QUALITY_MIDDLE, false);
        mp3 = new byte[lame.getMP3BufferSize()];
    }

    public void encode(short[] buffer, int len) {
        if (lame == null) {
            return;
        }
        byte[] pcm = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            pcm[2 * i] = (byte) buffer[i];
            pcm[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        int encoded = lame.encodeBuffer(pcm, 0, pcm.length, mp3);
        if (encoded <= 0) {
            return;
        }
        try (OutputStream out = new FileOutputStream(output, true)) {
            out.write(mp3, 0, encoded);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + output, e);
        }
    }
}
