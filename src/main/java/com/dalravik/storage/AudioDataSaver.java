/*
 * Writes text to a timestamped file on device storage when saving is enabled in AudioConfig. The
 * constructor reads the device model, picks a suffix from the measure type and opens the file at
 * once, so write only has effect after a successful open, and close ends it. isReady reports
 * whether both enabling and opening succeeded. openOutputFile tries mounted external storage
 * first, then, given enough free space, writable sibling directories chosen by name. I/O errors
 * are printed and swallowed, leaving the saver not ready rather than throwing.
 */
package com.dalravik.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dalravik.core.AudioConfig;
import com.dalravik.core.DebugLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDataSaver {

    private final String tag = "AudioDataSaver";
    private String deviceModel = "";
    private int state = 0;

    //file save
    private boolean fileOpened = false;
    private DataOutputStream output = null;

    /**
     * Static, so it is shared by every instance; when the measure type matches neither machine it
     * keeps an earlier instance's value, and if never set it is concatenated into the filename as
     * null.
     */
    private static String machineSuffix;

    private boolean enabled = false;

    public AudioDataSaver() {
        deviceModel = readDeviceModel();
        enabled = AudioConfig.isSaveEnabled();
        if (enabled) {
            if(AudioConfig.getMeasureType() == "EarTemperatureMachine") {
                machineSuffix = "_ETM";
            }else if(AudioConfig.getMeasureType() == "BloodSugarMachine") {
                machineSuffix = "_BSM";
            }
            openOutputFile();
        }
    }

    private String readDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Free bytes on the data partition as block size times available blocks in long arithmetic,
     * e.g. 4096 × 30000 = 122,880,000, which passes the 100,000,000 threshold below.
     */
    private long availableStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    private void openOutputFile() {
        try {
            String model = deviceModel.replaceAll(" ", "_");
            model = model.replaceAll("-", "_");
            // Spaces and hyphens in the model become underscores, giving names of the form
            // model_MM_dd_HH_mm_ss followed by the suffix and .txt.
            String filename = model + "_" + currentTimestamp() + machineSuffix + ".txt";
            File file = null;
            File root = Environment.getExternalStorageDirectory();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(root, "/myTest/data");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, filename);
            } else if (availableStorageBytes() > 100000000L) {
                // Without mounted external storage, sibling directories of the external root whose
                // names contain sdcard or internal are tried in listing order, taking the first
                // writable one.
                boolean ok = false;
                String[] dirs = root.getParentFile().list();
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    if (dirs[i].contains("sdcard") || dirs[i].contains("internal")) {
                        File dir = new File(root.getParentFile(), "/" + dirs[i]);
                        if (dir.canWrite()) {
                            file = new File(dir, "/myTest/data");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            file = new File(file, filename);
                            ok = true;
                            break;
                        }
                    }
                }
                if (!ok) {
                    // If none was writable, siblings of the system root's parent whose names
                    // contain disk are tried the same way; if none fits, file stays null and the
                    // saver is not ready.
                    root = Environment.getRootDirectory();
                    dirs = root.getParentFile().list();
                    for (int i = 0; dirs != null && i < dirs.length; i++) {
                        if (dirs[i].contains("disk")) {
                            File dir = new File(root.getParentFile(), "/" + dirs[i]);
                            if (dir.canWrite()) {
                                file = new File(dir, "/myTest/data");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                file = new File(file, filename);
                                break;
                            }
                        }
                    }
                }
            } else {
                fileOpened = false;
            }
            if (file != null) {
                // A failed mkdirs surfaces here as an IOException from FileOutputStream, which the
                // catch below turns into fileOpened false.
                output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                fileOpened = true;
                DebugLog.log(tag, "create file: /myTest/data/" + filename);
            } else {
                fileOpened = false;
            }
        } catch (IOException e) {
            fileOpened = false;
            e.printStackTrace();
        }
    }

    private String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd_HH_mm_ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public boolean isReady() {
        return enabled && fileOpened;
    }

    public void write(String data) {
        if (output != null) {
            try {
                // Bytes come from the platform default charset; calls made before a file is open
                // are ignored.
                output.write(data.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (output != null) {
            try {
                // close sits in finally so the stream is released even when flush throws.
                try {
                    output.flush();
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
