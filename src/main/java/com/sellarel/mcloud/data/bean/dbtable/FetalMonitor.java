/*
 * Holds one fetal monitoring record in three forms: a database row, a Parcelable and an uploadable
 * attachment. Samples arrive either one at a time through append or as a packed byte array decoded
 * by unpackFetalList. Both paths feed the same append helpers, which keep four parallel sample
 * lists and update the heart rate and toco minimum, maximum and average and the movement counts as
 * they go. createFetalMonitor and parse map server JSON, first reading summary ints that pack
 * three byte values each and then the Base64 sample block. packFetalList and the pack*Info methods
 * produce the reverse encodings, and writeToParcel and the private Parcel constructor must keep
 * the same field order.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.IUpoadAttachment;
import com.sellarel.mcloud.util.FileUploadNames;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetalMonitor extends BaseMeasureData implements Parcelable, IUpoadAttachment {

    public static final int ID = 0x12;
    public static final String NAME_FIELD_AVG_HEART_RATE = "rate_avg";
    public static final String NAME_FIELD_MEASURE_DURATION = "measure_duration";
    public static final String NAME_FIELD_WAV_ADDRESS = "wav_address";

    public static final String MEASURE_START_TIME = "start_time";
    public static final String MEASURE_END_TIME = "end_time";

    public static final String FLAG_RATE_MIN = "rate_min";
    public static final String FLAG_RATE_MAX = "rate_max";

    public static final String FLAG_TOCO_MIN = "toco_min";
    public static final String FLAG_TOCO_MAX = "toco_max";
    public static final String FLAG_TOCO_AVG = "toco_avg";

    public static final String FLAG_MOVE_TOTAL = "move_total";
    public static final String FLAG_MOVE_MANUAL = "move_manual";
    public static final String FLAG_MOVE_AUTO = "move_auto";

    public static final String FETAL_EFFECTIVE_TIME_FRAME = "data";

    public static final String COMMENT_STATUS = "comment_status";

    private static final long serialVersionUID = 5993085085011508301L;

    public static final Creator<FetalMonitor> CREATOR = new Creator<FetalMonitor>() {
        @Override
        public FetalMonitor[] newArray(int size) {
            return new FetalMonitor[size];
        }

        @Override
        public FetalMonitor createFromParcel(Parcel in) {
            return new FetalMonitor(in);
        }
    };

    /**
     * Serves as the log tag, the value returned by getMeasureName and the prefix passed to
     * FileUploadNames when building upload names.
     */
    public static final String TAG = "fhm";

    /**
     * Has no default, so null means the duration is not known yet, and getMeasureDuration then
     * derives it from the record times.
     */
    @DatabaseField(columnName = NAME_FIELD_MEASURE_DURATION)
    private Integer measureDuration;

    /**
     * Zero here and in the other min, max and average columns means no positive sample has been
     * seen, because appendRate and appendToco treat a zero min or max as unset.
     */
    @DatabaseField(columnName = NAME_FIELD_AVG_HEART_RATE)
    private Integer rateAvg = 0;

    @DatabaseField(columnName = FLAG_RATE_MIN)
    private Integer rateMin = 0;

    @DatabaseField(columnName = FLAG_RATE_MAX)
    private Integer rateMax = 0;

    @DatabaseField(columnName = FLAG_TOCO_AVG)
    private Integer tocoAvg = 0;

    @DatabaseField(columnName = FLAG_TOCO_MIN)
    private Integer tocoMin = 0;

    @DatabaseField(columnName = FLAG_TOCO_MAX)
    private Integer tocoMax = 0;

    @DatabaseField(columnName = FLAG_MOVE_TOTAL)
    private Integer moveTotal = 0;

    @DatabaseField(columnName = FLAG_MOVE_MANUAL)
    private Integer moveManual = 0;

    @DatabaseField(columnName = FLAG_MOVE_AUTO)
    private Integer moveAuto = 0;

    @DatabaseField(columnName = MEASURE_START_TIME)
    private long recordBeginTime;

    @DatabaseField(columnName = MEASURE_END_TIME)
    private long recordEndTime;

    @DatabaseField(columnName = NAME_FIELD_WAV_ADDRESS)
    private String wavAddress;

    @DatabaseField(columnName = COMMENT_STATUS)
    private int commentStatus;

    /* 接受终端上传的数据，二进制数组。 */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] data;

    /**
     * The four lists run in parallel, so one index is one sample of rate, toco, movement and
     * status. unpackFetalList replaces them with new lists, which means a reference taken earlier
     * stops seeing updates.
     */
    public List<Short> hrArray = new ArrayList<>();
    public List<Short> tocoArray = new ArrayList<>();
    public List<Short> moveArray = new ArrayList<>();
    public List<Short> statusArray = new ArrayList<>();
    /* 用于计算平均值 */
    private int rateSum, rateCount;
    /**
     * These are running totals and counts of positive samples only, used to recompute the averages
     * after every append. They have no column and are not parcelled, so a loaded or unparcelled
     * record starts again from zero.
     */
    private int tocoSum, tocoCount;

    public FetalMonitor() {
        super();
    }

    public void setForceParse(boolean forceParse) {
        parsingContent();
    }

    /**
     * Appends the other record's samples to this record's lists rather than replacing them, then
     * copies its nine summary values over the current ones.
     */
    public void cloneData(FetalMonitor fm){
    	hrArray.addAll(fm.hrArray);
    	tocoArray.addAll(fm.tocoArray);
    	moveArray.addAll(fm.moveArray);
    	statusArray.addAll(fm.statusArray);
    	rateAvg = fm.rateAvg;
    	rateMax = fm.rateMax;
    	rateMin = fm.rateMin;
    	tocoAvg = fm.tocoAvg;
    	tocoMin = fm.tocoMin;
    	tocoMax = fm.tocoMax;
    	moveAuto = fm.moveAuto;
    	moveManual = fm.moveManual;
    	moveTotal = fm.moveTotal;
    }
    
    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    /**
     * Each call adds exactly one entry to every list, which keeps the lists the same length as
     * packFetalList expects.
     */
    public void append(short rate, short toco, short move, short status) {
        appendRate(rate);
        appendToco(toco);
        appendMove(move);
        appendStatus(status);
    }

    /**
     * The sample is always stored, but zero or negative rates do not touch the statistics. For
     * example, rates 0, 130 and 150 give min 130, max 150 and average 280 / 2 = 140, using integer
     * division.
     */
    private void appendRate(short rate) {
        hrArray.add(rate);
        // 最值
        if (rate > 0) {
            // A zero min or max is read as "unset", so the first positive rate seeds both values
            // before the normal comparisons run.
            if (rateMin == 0) {
                rateMin = (int) rate;
            }
            if (rateMax == 0) {
                rateMax = (int) rate;
            }

            if (rate > rateMax) {
                rateMax = (int) rate;
            }
            if (rate < rateMin) {
                rateMin = (int) rate;
            }

            /* 用于计算平均值 */
            rateSum += rate;
            rateCount++;
        }
        // The guard prevents division by zero while only non-positive rates have been seen, and in
        // that case the average keeps its earlier value.
        if (rateCount > 0) {
            rateAvg = rateSum / rateCount;
        }
    }

    /**
     * Follows the same rules as appendRate: non-positive toco values are stored but ignored for
     * the min, max and average.
     */
    private void appendToco(short toco) {
        tocoArray.add(toco);
        // 最值
        if (toco > 0) {
            if (tocoMax == 0) {
                tocoMax = (int) toco;
            }

            if (tocoMin == 0) {
                tocoMin = (int) toco;
            }

            if (toco > tocoMax) {
                tocoMax = (int) toco;
            }
            if (toco < tocoMin) {
                tocoMin = (int) toco;
            }

            /* 用于计算平均值 */
            tocoSum += toco;
            tocoCount++;
        }
        if (tocoCount > 0) {
            tocoAvg = tocoSum / tocoCount;
        }
    }

    private void appendMove(short move) {
        moveArray.add(move);
    }

    /**
     * Status bit 0x04 counts an automatic movement and bit 0x08 a manual one, and either bit adds
     * one to the total. For example, 0x0C raises all three counts, while 0x04 raises only the
     * total and the automatic count.
     */
    private void appendStatus(short status) {
        statusArray.add(status);
        // 解释：移动次数/自动报警/人工标记
        if ((status & 0x0c) > 0) {
            moveTotal++;
        }
        if ((status & 0x04) > 0) {
            moveAuto++;
        }
        if ((status & 0x08) > 0) {
            moveManual++;
        }
    }

    public void setRateAvg(Integer rateAvg) {
        this.rateAvg = rateAvg;
    }

    public void setRateMin(Integer rateMin) {
        this.rateMin = rateMin;
    }

    public void setRateMax(Integer rateMax) {
        this.rateMax = rateMax;
    }

    public void setTocoAvg(Integer tocoAvg) {
        this.tocoAvg = tocoAvg;
    }

    public void setTocoMin(Integer tocoMin) {
        this.tocoMin = tocoMin;
    }

    public void setTocoMax(Integer tocoMax) {
        this.tocoMax = tocoMax;
    }

    public void setMoveTotal(Integer moveTotal) {
        this.moveTotal = moveTotal;
    }

    public void setMoveManual(Integer moveManual) {
        this.moveManual = moveManual;
    }

    public void setMoveAuto(Integer moveAuto) {
        this.moveAuto = moveAuto;
    }

    public Integer getRateAvg() {
        return rateAvg;
    }

    public Integer getRateMin() {
        return rateMin;
    }

    public Integer getRateMax() {
        return rateMax;
    }

    public Integer getTocoAvg() {
        return tocoAvg;
    }

    public Integer getTocoMin() {
        return tocoMin;
    }

    public Integer getTocoMax() {
        return tocoMax;
    }

    public Integer getMoveTotal() {
        return moveTotal;
    }

    public Integer getMoveAuto() {
        return moveAuto;
    }

    public Integer getMoveManual() {
        return moveManual;
    }

    public void setBytes(byte[] bytes) {
        this.data = bytes;
    }

    public byte[] getBytes() {
        return data;
    }

    public void setWavAddress(String wavAddress) {
        this.wavAddress = wavAddress;
    }

    public String getWavAddress() {
        return wavAddress;
    }

    public void setMeasureDuration(Integer measureDuration) {
        this.measureDuration = measureDuration;
    }

    /**
     * When measureDuration is null the value is derived and cached. It is the time difference
     * divided by 1000 with the fraction dropped, so a difference of 60500 gives 60.
     */
    public Integer getMeasureDuration() {
        // 如果时长为空，那么从时间轴来计算
        if (measureDuration == null) {
            measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
        }

        return measureDuration;
    }

    public void setRecordBeginTime(long recordBeginTime) {
        this.recordBeginTime = recordBeginTime;
    }

    /**
     * The duration is recomputed from the current begin time, so setRecordBeginTime must be called
     * first or the result will be wrong.
     */
    public void setRecordEndTime(long recordEndTime) {
        this.recordEndTime = recordEndTime;
        measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
    }

    public long getRecordBeginTime() {
        return recordBeginTime;
    }

    public long getRecordEndTime() {
        return recordEndTime;
    }

    public boolean isEmpty() {
        return FetalMonitor.isEmpty(hrArray);

    }

    /**
     * A JSONException from a bad element ends the loop, and the records parsed before it are still
     * returned.
     */
    public static List<FetalMonitor> createFetalMonitorList(JSONArray arrays, Account account) {
        List<FetalMonitor> datas = new ArrayList<FetalMonitor>();
        try {
            for (int i = 0; i < arrays.length(); i++) {
                datas.add(createFetalMonitor(arrays.getJSONObject(i), account));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static FetalMonitor createFetalMonitor(JSONObject item, Account account) {
        FetalMonitor monitor = new FetalMonitor();
        monitor.setBelongAccount(account);
        return parse(item, monitor);
    }

    /**
     * Each key is applied only when it is present and not JSON null. A JSONException on a mistyped
     * value skips the remaining keys and the state flag, but the partly filled monitor is still
     * returned.
     */
    private static FetalMonitor parse(JSONObject item, FetalMonitor monitor) {
        try {
            if (item.has("recordid") && !item.isNull("recordid")) {
                int recordId = item.getInt("recordid");
                monitor.setRecordID(recordId);
            }

            if (item.has("measureuid") && !item.isNull("measureuid")) {
                monitor.setMeasureUID(item.getString("measureuid"));
            }

            if (item.has("source") && !item.isNull("source")) {
                monitor.setSource(item.getString("source"));
            }

            if (item.has("readme") && !item.isNull("readme")) {
                monitor.setReadme(item.getString("readme"));
            }

            if (item.has("x") && !item.isNull("x")) {
                monitor.setX(item.getDouble("x"));
            }

            if (item.has("y") && !item.isNull("y")) {
                monitor.setY(item.getDouble("y"));
            }

            if (item.has("z") && !item.isNull("z")) {
                monitor.setZ(item.getDouble("z"));
            }

            if (item.has("uptime") && !item.isNull("uptime")) {
                monitor.setUptime(item.getLong("uptime"));
            }

            if (item.has("value_duration") && !item.isNull("value_duration")) {
                // Stored as given, so this value is not recalculated from record times later.
                monitor.setMeasureDuration(item.getInt("value_duration"));
            }

            // value2, value3 and value4 each pack three byte fields into one int. The unpack*Info
            // methods split them into average (or total) and two more values.
            if (item.has("value2") && !item.isNull("value2")) {
                int rate = item.getInt("value2");
                monitor.unpackRateInfo(rate);
            }

            if (item.has("value3") && !item.isNull("value3")) {
                int toco = item.getInt("value3");
                monitor.unpackTocoInfo(toco);
            }

            if (item.has("value4") && !item.isNull("value4")) {
                int move = item.getInt("value4");
                monitor.unpackMoveInfo(move);
            }

            // The sample block is handled last, so its decoding runs after the packed summaries.
            // parsingContent resets and recounts the movement counts from the status bytes, and it
            // recomputes the averages when positive samples exist. Base64 or parse failures are
            // caught here so the rest of the record survives.
            if (item.has("value1") && !item.isNull("value1")) {
                try {
                    byte[] bytes = Base64.decode(item.getString("value1").getBytes(), Base64.DEFAULT);
                    monitor.setBytes(bytes);
                    monitor.parsingContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            monitor.setStateFlag(2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return monitor;
    }

    /**
     * 解析数据
     */
    public synchronized void parsingContent() {
        // Synchronized, so two threads cannot rebuild the lists from data at the same time. A null
        // data leaves the current lists and statistics untouched.
        FrameworkLog.logInfo(TAG, ">>>#=========parsingContent start==========");
        if (data == null)
            return;
        unpackFetalList(data);
        FrameworkLog.logInfo(TAG, ">>>#=========parsingContent end==========");
    }

    /**
     * 转换字节数据，当数据改变
     */
    public void convertByte() {
        // Writes the sample lists back into the data column. Call it after changing the lists, or
        // the stored bytes will still describe the old samples.
        FrameworkLog.logInfo(TAG, ">>>#=============convertData begin=================");
        setBytes(packFetalList());
        FrameworkLog.logInfo(TAG, ">>>#=============convertData end=================");
    }

    /**
     * The block holds 4 bytes per sample: heart rate, toco, movement and status. A null or empty
     * array returns before the current lists are replaced.
     */
    public void unpackFetalList(byte[] bytesHexStr) {

        if (bytesHexStr == null) {
            return;
        }

        if (bytesHexStr.length == 0) {
            return;
        }

        hrArray = new ArrayList<>();
        tocoArray = new ArrayList<>();
        moveArray = new ArrayList<>();
        statusArray = new ArrayList<>();

        // Trailing bytes that do not fill a whole sample are ignored, so a 10-byte array yields 2
        // samples.
        int length = bytesHexStr.length / 4;

        short hr, toco, move, status;
        // Only the movement counts are cleared here, because appendStatus increments them and they
        // would otherwise double on a second parse.
        moveAuto = 0;
        moveManual = 0;
        moveTotal = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF reads each byte as 0 to 255, so a stored byte of -106 becomes a
            // rate of 150.
            hr = (short) (bytesHexStr[i * 4] & 0XFF);// fetal heart rate.
            toco = (short) (bytesHexStr[i * 4 + 1] & 0XFF);// TOCO.
            move = (short) (bytesHexStr[i * 4 + 2] & 0XFF);// movement.
            status = (short) (bytesHexStr[i * 4 + 3] & 0XFF);// status.
            appendRate(hr);
            appendToco(toco);
            appendMove(move);
            appendStatus(status);
        }
    }

    /**
     * 解析rate信息
     *
     * @param rateInfo
     */
    private void unpackRateInfo(int rateInfo) {
        // Byte 0 holds the average, byte 1 the minimum and byte 2 the maximum. For example,
        // 10516620 (0xA0788C) gives average 140, minimum 120 and maximum 160.
        rateAvg = (rateInfo) & 0xFF;
        rateMin = (rateInfo >> 8) & 0xFF;
        rateMax = (rateInfo >> 16) & 0xFF;
    }

    /**
     * 解析toco信息
     *
     * @param tocoInfo
     */
    private void unpackTocoInfo(int tocoInfo) {
        tocoAvg = (tocoInfo) & 0xFF;
        tocoMin = (tocoInfo >> 8) & 0xFF;
        tocoMax = (tocoInfo >> 16) & 0xFF;
    }

    /***
     * 解析移动次数
     *
     * @param moveInfo
     *            byte0:total byte1:auto byte2:manual
     */
    private void unpackMoveInfo(int moveInfo) {
        // Unlike the Parcel layout, which writes manual before auto, this layout puts the
        // automatic count in byte 1 and the manual count in byte 2.
        moveTotal = (moveInfo) & 0xFF;
        moveAuto = (moveInfo >> 8) & 0xFF;
        moveManual = (moveInfo >> 16) & 0xFF;
    }

    /**
     * 对集合进行打包
     */
    public byte[] packFetalList() {
        byte[] bytesHexStr = null;
        // Returns null instead of an empty array when any list is null or empty, so convertByte
        // then sets data to null.
        if (isEmpty(hrArray) || isEmpty(tocoArray) || isEmpty(moveArray) || isEmpty(statusArray))
            return bytesHexStr;

        int hexArraySize = hrArray.size();
        // The size is taken from hrArray, so the other three lists must be at least as long, which
        // the append helpers ensure.
        bytesHexStr = new byte[hexArraySize * 4];

        short hr, toco, move, status;
        // 组装四个为一组
        for (int i = 0; i < hexArraySize; i++) {
            hr = hrArray.get(i).shortValue();// fetal heart rate.
            toco = tocoArray.get(i).shortValue();// TOCO.
            move = moveArray.get(i).shortValue();// movement.
            status = statusArray.get(i).shortValue();// status.
            // The cast keeps only the low 8 bits, so values from 0 to 255 survive a round trip
            // through unpackFetalList and larger values wrap.
            bytesHexStr[i * 4] = (byte) (hr);
            bytesHexStr[i * 4 + 1] = (byte) toco;
            bytesHexStr[i * 4 + 2] = (byte) move;
            bytesHexStr[i * 4 + 3] = (byte) status;
        }
        return bytesHexStr;
    }

    /**
     * 封装rate
     */
    public int packRateInfo() {
        int rateInfo = 0;

        // 如果平均值为空，那么就认为没有这个数据。
        if (rateAvg == null)
            return rateInfo;

        // This is the inverse of unpackRateInfo. Each field is cut to 8 bits, so a maximum of 300
        // would be stored as 44.
        rateInfo = (rateAvg & 0xFF) | ((rateMin & 0xFF) << 8) | ((rateMax & 0xFF) << 16);

        return rateInfo;
    }

    /**
     * 封装toco inf
     */
    public int packTocoInfo() {
        int tocoInfo = 0;

        if (tocoAvg == null)
            return tocoInfo;

        tocoInfo = (tocoAvg & 0xFF) | ((tocoMin & 0xFF) << 8) | ((tocoMax & 0xFF) << 16);
        return tocoInfo;
    }

    public int packMoveInfo() {
        int moveInfo = 0;

        if (moveTotal == null)
            return moveInfo;

        // Uses the same byte order as unpackMoveInfo: total, then auto, then manual.
        moveInfo = (moveTotal & 0xFF) | ((moveAuto & 0xFF) << 8) | ((moveManual & 0xFF) << 16);

        return moveInfo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one method must
     * be mirrored in the other, or every later value shifts.
     */
    private FetalMonitor(Parcel in) {
        this.setMeasureUID(in.readString());
        int accountId = in.readInt();

        // Only the account id crosses the Parcel, so the rebuilt Account carries just that id.
        Account account = new Account();
        account.setId(accountId);
        this.setBelongAccount(account);

        this.setDataCreateID(in.readInt());
        this.setActionFlag(in.readInt());
        this.setStateFlag(in.readInt());

        // The end time is set after the begin time because setRecordEndTime derives a duration
        // from both. That derived value is then overwritten by the parcelled one read next.
        this.setRecordBeginTime(in.readLong());
        this.setRecordEndTime(in.readLong());

        this.setMeasureDuration(in.readInt());

        this.setRateAvg(in.readInt());
        this.setRateMin(in.readInt());
        this.setRateMax(in.readInt());

        this.setTocoAvg(in.readInt());
        this.setTocoMin(in.readInt());
        this.setTocoMax(in.readInt());

        this.setMoveTotal(in.readInt());
        this.setMoveManual(in.readInt());
        this.setMoveAuto(in.readInt());

        // The lists are already empty from their field initializers, so readList fills them in
        // place.
        in.readList(hrArray, List.class.getClassLoader());
        in.readList(tocoArray, List.class.getClassLoader());
        in.readList(moveArray, List.class.getClassLoader());
        in.readList(statusArray, List.class.getClassLoader());

        this.setX(in.readDouble());
        this.setY(in.readDouble());
        this.setZ(in.readDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMeasureUID());
        dest.writeInt(getBelongAccount().getId());

        // Null wrapper values are written as fallback ints because Parcel cannot hold null in
        // writeInt, so a null read back arrives as that fallback.
        dest.writeInt(getDataCreateID() == null ? 0 : getDataCreateID());

        dest.writeInt(getActionFlag() == null ? 1002 : getActionFlag());
        dest.writeInt(getStateFlag() == null ? 1 : getStateFlag());

        dest.writeLong(getRecordBeginTime() > 0 ? getRecordBeginTime() : 0L);
        dest.writeLong(getRecordEndTime() > 0 ? getRecordEndTime() : 0L);

        // getMeasureDuration fills a null duration from the record times before writing, so the
        // zero fallback is not reached through it.
        dest.writeInt(getMeasureDuration() == null ? 0 : getMeasureDuration());

        dest.writeInt(getRateAvg() == null ? 0 : getRateAvg());
        dest.writeInt(getRateMin() == null ? 0 : getRateMin());
        dest.writeInt(getRateMax() == null ? 0 : getRateMax());

        dest.writeInt(getTocoAvg() == null ? 0 : getTocoAvg());
        dest.writeInt(getTocoMin() == null ? 0 : getTocoMin());
        dest.writeInt(getTocoMax() == null ? 0 : getTocoMax());

        dest.writeInt(getMoveTotal() == null ? 0 : getMoveTotal());
        dest.writeInt(getMoveManual() == null ? 0 : getMoveManual());
        dest.writeInt(getMoveAuto() == null ? 0 : getMoveAuto());

        dest.writeList(hrArray);
        dest.writeList(tocoArray);
        dest.writeList(moveArray);
        dest.writeList(statusArray);

        dest.writeDouble(getX() == null ? 0 : getX());
        dest.writeDouble(getY() == null ? 0 : getY());
        dest.writeDouble(getZ() == null ? 0 : getZ());
    }

    @Override
    public void toMap(Map<String, String> params) {
    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }

    @Override
    public String getMeasureName() {
        return TAG;
    }

    @Override
    public boolean isHealthState() {
        return true;
    }

    /**
     * Returns null when the WAV path is empty, when the file does not exist or when the record has
     * no cloud record ID yet. Otherwise the name is built from TAG, the record ID, the file size
     * and the path's suffix.
     */
    @Override
    public String getUploadName() {
        // 是否为空
        if (TextUtils.isEmpty(getWavAddress())) {
            FrameworkLog.logInfo(TAG, "文件名不合法：" +getWavAddress());
            return null;
        }

        File file = new File(getWavAddress());
        // 文件是否存在
        if (!file.exists()) {
            FrameworkLog.logError(TAG, "文件不存在");
            return null;
        }

        if(getRecordID()==null){
        	FrameworkLog.logError(TAG, "数据还未同步到云端");
        	return null;
        }
     
        // 生成文件名
        String uploadFileName = FileUploadNames.buildUploadName(TAG,
                Long.valueOf(getRecordID()), file.length(), FileUploadNames.fileSuffix(getWavAddress()));

         FrameworkLog.logInfo(TAG, "--->" + "filePath:" + file.getName() +","+"suffix:"+FileUploadNames.fileSuffix(getWavAddress())+","
         +"size:"+file.length()+","+ "uploadName:" + uploadFileName);

        return uploadFileName;
    }

    /**
     * A null list and an empty list are treated the same. isEmpty() on the instance applies this
     * to hrArray only.
     */
    public static boolean isEmpty(List<Short> data) {

        if (data == null) {
            return true;
        }

        if (data.isEmpty()) {
            return true;
        }

        return false;
    }

}
