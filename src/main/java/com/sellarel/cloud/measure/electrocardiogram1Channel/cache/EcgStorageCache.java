/*
 * Stores one ECG measurement as three files under a folder named after its start time: wave
 * samples, events and per-second heart rates. saveSegment opens all three files and maxValue
 * closes them, so reads and writes go between those two calls. Wave and heart-rate data sit in
 * fixed slots indexed by the second since the start, while events are appended one after another.
 * exportEventWaves reads back the wave slots around one event and copies them into a separate file
 * in a sub-folder.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.os.Environment;

import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;

import java.io.File;

public class EcgStorageCache {
    private FileCache waveBuffer;
    private FileCache eventBuffer;
    private FileCache heartRateBuffer;
    /**
     * Set to true in the constructor; saveSegment, maxValue, readWave, readHeartRates, writeWave,
     * writeEvent and writeHeartRate do nothing and return null or nothing when it is false.
     */
    private boolean enabled;
    /**
     * Created on the first getValue call and returned by every later call.
     */
    private static EcgStorageCache instance;

    /**
     * 用于保存心电数据
     */
    private EcgStorageCache() {
        waveBuffer = new FileCache();
        eventBuffer = new FileCache();
        heartRateBuffer = new FileCache();
        enabled = true;
    }

    /**
     * 获取对心电缓存器的引用
     */
    public static EcgStorageCache getValue() {
        if (instance == null)
            instance = new EcgStorageCache();
        return instance;
    }

    /**
     * 开始接收新的测量信息，将启动新的测量文件
     *
     * @param startTime 测量的启动时间
     */
    public void saveSegment(long startTime) {
        if (!enabled)
            return;
        eventBuffer.open(getFilePath(2, startTime), getCapacity(2));
        heartRateBuffer.open(getFilePath(3, startTime), getCapacity(3));
        waveBuffer.open(getFilePath(1, startTime), getCapacity(1));
    }

    /**
     * 停止接收新的测量信息，关闭当前的测量文件
     */
    public void maxValue() {
        if (!enabled)
            return;
        waveBuffer.close();
        eventBuffer.close();
        heartRateBuffer.close();
    }

    /**
     * 从心电数据文件中读取心电波形，以秒为单位读取
     *
     * @param index 秒偏移
     * @return 读取出来的心电波形数据
     */
    public EcgWave readWave(int index) {
        if (!enabled)
            return null;
        // Each second owns a 500-byte slot, so index 3 reads bytes 1500 to 1999; null means the
        // file gave nothing back for that range.
        byte[] allByte = waveBuffer.read(index * 500, 500);
        if (allByte == null)
            return null;
        EcgWave wave = new EcgWave();
        wave.timeStamp = index;
        wave.ecgData = new short[250];
        // Each slot is decoded as 250 little-endian 16-bit samples.
        IOUtils.byteArrayLeToShortArray(allByte, 0, 250, wave.ecgData);
        return wave;
    }

    /**
     * 读取一段特定时间的的心率信息
     *
     * @param index 起始秒索引
     * @param npts  读取的个数
     * @return 心率信息的结构数组
     */
    public HeartRate[] readHeartRates(int index, int npts) {
        if (!enabled)
            return null;
        // At most 1000 values are read at once; larger requests get null instead of a partial
        // array.
        if (npts > 1000)
            return null;
        // Each second owns two bytes, so index 10 with npts 4 reads bytes 20 to 27.
        byte[] allByte = heartRateBuffer.read(index * 2, npts * 2);
        if (allByte == null)
            return null;
        HeartRate[] result = new HeartRate[npts];
        for (int i = 0; i < npts; i++) {
            result[i] = new HeartRate();
            // The time stamp is the second index turned into milliseconds since the start, so
            // index 10, i 2 gives 12000.
            result[i].timeStamp = TimeFormat.encodeTime((long) ((index + i) * 1000));
            result[i].heartRate = IOUtils.byteArrayToShort(allByte, i * 2);
        }
        return result;
    }

    /**
     * 读取该次测量的事件信息
     *
     * @return 包含该次测量事件信息的事件数组
     */
    public Event[] minValue() {
        // Unlike the other accessors this does not check enabled and parses the whole event file
        // from offset 0.
        byte[] allByte = eventBuffer.readFrom(0);
        if (allByte == null)
            return null;
        return Event.readExtArray(allByte, 0, allByte.length);
    }

    /**
     * 向心电波形数据文件写入一段心电信息
     *
     * @param wave 心电数据波形
     */
    public void writeWave(EcgWave wave) {
        if (!enabled)
            return;
        // timeStamp is the second index, the same one readWave puts back, so second 3 lands at
        // byte 1500.
        int offset = wave.timeStamp * 500;
        byte[] allByte = IOUtils.shortArrayToLeByteArray(wave.ecgData, 0, 250);
        waveBuffer.write(offset, allByte);
    }

    /**
     * 向心电事件文件追加写入一次心电事件信息
     *
     * @param evt 产生的心电信息
     */
    public void writeEvent(Event evt) {
        if (!enabled)
            return;
        byte[] allByte = evt.getExtBytes();
        // Events have no fixed slot; each is appended after the previous one.
        eventBuffer.append(allByte);
    }

    /**
     * 在指定位置写入心率
     *
     * @param index     秒索引
     * @param heartRate 心率
     */
    public void writeHeartRate(int index, short heartRate) {
        if (!enabled)
            return;
        byte[] heartBytes = new byte[2];
        // The high byte is stored first, then the low byte, in the two-byte slot for that second.
        heartBytes[0] = (byte) (heartRate >> 8);
        heartBytes[1] = (byte) heartRate;
        heartRateBuffer.write(index * 2, heartBytes);
    }

    /**
     * 获取心电数据的文件路径
     *
     * @param type      数据类别（1-心电，2-事件，3-心率）
     * @param startTime 测量的启动时间
     * @return 对应心电数据的文件路径
     */
    public static String getFilePath(int type, long startTime) {
        // All three files of one measurement share a folder named from the start time; the folder
        // is created here as a side effect.
        String firstDir = TimeFormat.formatDateTimeUnderscore(startTime);
        String path = Environment.getExternalStorageDirectory()
                .getPath() + "/sellarel/ecg/" + firstDir + "/";
        if (path != null) new File(path).mkdirs();
        String finalPath = null;
        // Types 1, 2 and 3 map to ecg.bin, evt.bin and rp.bin; any other type returns null.
        switch (type) {
            case 1:
                finalPath = path + "ecg.bin";
                break;
            case 2:
                finalPath = path + "evt.bin";
                break;
            case 3:
                finalPath = path + "rp.bin";
                break;
            default:
                finalPath = null;
                break;
        }
        return finalPath;
    }

    /**
     * 导出指定事件的波形数据，从事件前5秒开始
     *
     * @param evt       事件数据
     * @param startTime 测量时间
     */
    public void exportEventWaves(Event evt, long startTime) {
        long eventTime = TimeFormat.decodeTime(evt.timeStamp);
        String start = TimeFormat.formatDateTimeUnderscore(startTime);
        // The event time stamp is decoded as a millisecond offset from the start, so the event's
        // own folder is named from start plus that offset and the event's English text.
        long eventStart = startTime + eventTime;
        String end = TimeFormat.formatDateTimeUnderscore(eventStart);
        end += "_" + evt.toEnglishString();
        String path = Environment.getExternalStorageDirectory()
                .getPath() + "/sellarel/ecg/" + start + "/" + end + "/";
        if (path != null) new File(path).mkdirs();
        String finalPath = path + "wave.bin";
        FileCache fileCache = new FileCache();
        // Room for the event duration plus five leading seconds, 500 bytes each; duration 3 gives
        // 4000 bytes.
        int capacity = (evt.duration + 5) * 500;
        fileCache.open(finalPath, capacity);
        int start_sec = (int) (eventTime / 1000);
        // Copies from five seconds before the event to its end: an event at 12000 ms lasting 3 s
        // reads seconds 7 to 14 into output slots 0 to 7.
        for (int i = -5; i < evt.duration; i++) {
            int index = start_sec + i;
            // Seconds before the measurement start and seconds with no stored wave are skipped,
            // leaving their output slot unwritten.
            if (index < 0)
                continue;
            EcgWave wave = readWave(index);
            if (wave == null)
                continue;
            byte[] allByte = IOUtils.shortArrayToByteArray(wave.ecgData, 0, 250);
            fileCache.write((i + 5) * 500, allByte);
        }
        fileCache.close();
    }

    /**
     * 获取心电数据文件的最大的容量
     *
     * @param type 数据类别（1，2，3）
     * @return 对应文件的容量
     */
    private int getCapacity(int type) {
        // Wave capacity 43200000 holds 86400 one-second slots of 500 bytes, and heart-rate
        // capacity 691200 holds 345600 two-byte slots; unknown types get 0.
        int capacity = 0;
        switch (type) {
            case 1:
                capacity = 43200000;
                break;
            case 2:
                capacity = 57600;
                break;
            case 3:
                capacity = 691200;
                break;
            default:
                break;
        }
        return capacity;
    }
}
