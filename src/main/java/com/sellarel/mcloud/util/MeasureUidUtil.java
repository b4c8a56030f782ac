package com.sellarel.mcloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 * The unique ids of measurements (their time as yyyyMMddHHmmssSSS followed by four random
 * digits, so the first 14 characters are the time), and the sums made of their samples.
 */
public final class MeasureUidUtil {

    private static final Random RANDOM = new Random();

    private MeasureUidUtil() {
    }

    /**
     * The id of a measurement taken at the given milliseconds.
     */
    public static String createMeasureUID(long millis) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(millis));
        return time + String.format(Locale.CHINA, "%04d", RANDOM.nextInt(10000));
    }

    /**
     * The id of a measurement taken now.
     */
    public static String createMeasureUID() {
        return createMeasureUID(System.currentTimeMillis());
    }

    /**
     * A unique id, e.g. of a file name part.
     */
    public static String createUid() {
        return createMeasureUID();
    }

    /**
     * The average of the samples; 0 for none.
     */
    public static long average(List<? extends Number> samples) {
        if (samples == null || samples.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (Number sample : samples) {
            sum += sample.longValue();
        }
        return sum / samples.size();
    }

    /**
     * Samples of a long measurement as one unsigned byte each (0-255), the form BloodOxygenLong
     * stores.
     */
    public static byte[] encodeSamples(List<Integer> samples) {
        byte[] bytes = new byte[samples.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Math.max(0, Math.min(255, samples.get(i)));
        }
        return bytes;
    }

    /**
     * The bytes packed with gzip.
     */
    public static byte[] compress(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** kPa per mmHg. */
    private static final float KPA_PER_MMHG = 0.1333224f;

    /** A pressure in mmHg as kPa, to one decimal. */
    public static float mmHgToKpa(float mmHg) {
        return Math.round(mmHg * KPA_PER_MMHG * 10f) / 10f;
    }

    /** A reading to the given number of decimals, rounded in the given java.math.BigDecimal mode (4: half up). */
    public static java.math.BigDecimal scale(Float value, int scale, int roundingMode) {
        return new java.math.BigDecimal(value.toString()).setScale(scale, java.math.RoundingMode.valueOf(roundingMode));
    }

    /** A reading as shown: one decimal, half up. */
    public static java.math.BigDecimal format(Float value) {
        return scale(value, 1, java.math.BigDecimal.ROUND_HALF_UP);
    }

    /** A reading rounded as it is shown (one decimal, half up), for comparing with rule bounds. */
    public static Float normalize(float value) {
        return format(value).floatValue();
    }
}
