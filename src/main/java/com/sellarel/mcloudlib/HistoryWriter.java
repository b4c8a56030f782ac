/*
 * Keeps one lazily created instance. The first getInstance call names a file after the current
 * local time and opens it for appending under /sdcard/HistoryData/ in a static RandomAccessFile.
 * release() closes that file and clears the instance, so the next getInstance starts a new file.
 */
package com.sellarel.mcloudlib;


import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class HistoryWriter {

    private static String DIR_PATH = "/sdcard/HistoryData/";

    private static String fileName = "receiver.txt";

    private static RandomAccessFile writer = null;

    private int count = 0;

    private int offset = 0;

    private byte[] buffer = new byte[160000];

    private static HistoryWriter instance;

    public HistoryWriter() {

    }

    public static HistoryWriter getInstance() {
        if (instance == null) {
            instance = new HistoryWriter();
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so a minute of
            // 7 gives "7分".
            fileName = (now.get(Calendar.MONTH) + 1) + "月"
                    + now.get(Calendar.DAY_OF_MONTH) + "日"
                    + now.get(Calendar.HOUR_OF_DAY) + "时"
                    + now.get(Calendar.MINUTE) + "分"
                    + now.get(Calendar.SECOND) + "秒.txt";
            openFile(DIR_PATH, fileName);
        }

        return instance;
    }

    public void release() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            writer = null;
        }
        instance = null;
    }

    public static void openFile(String path, String name) {
        createFile(path, name);

        String absName = path + name;
        try {
            File file = new File(absName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // "rwd" writes each change to the file's content to storage synchronously, and seeking
            // to the length appends after existing data; on an exception writer keeps its previous
            // value and only the trace is printed.
            writer = new RandomAccessFile(file, "rwd");
            writer.seek(file.length());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static File createFile(String dir, String fileName) {
        makeDirectory(dir);
        File file = null;
        try {
            file = new File(dir + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return file;
    }

    public static void makeDirectory(String dir) {
        try {
            File file = new File(dir);
            if (!file.exists()) {
                // mkdir creates one level only; openFile falls back to mkdirs on the parent when
                // the file is still missing.
                file.mkdir();
            }
        } catch (Exception exception) {

        }
    }

}
