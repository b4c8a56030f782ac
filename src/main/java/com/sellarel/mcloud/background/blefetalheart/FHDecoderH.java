/*
 * Decodes a packed stream in which each sample is split into a low 6-bit byte and a high 6-bit
 * byte, producing two doubles per sample. The second of each pair is the sample itself, and the
 * first is the midpoint with the previous sample. Control bytes with bit 7 set update the power
 * and err fields, and recvLen counts outputs. Both the interpolation state lastValue and the gain
 * amplify are static, so every instance shares them.
 */
package com.sellarel.mcloud.background.blefetalheart;

import com.sellarel.mcloud.background.abHelper.Decode;

public class FHDecoderH extends FetalHeartLib {

    private static final int AMPLIFY_RATE = 36000;
    private static final int SAMPLE_RATE = 4000;
    private static final int BOUNDARY = 1000;
    /**
     * Static, so setManualAmplify changes the gain for all instances at once; it multiplies
     * AMPLIFY_RATE in toShort.
     */
    private static int amplify = 10;

    private long handler;

    private short last;

    private byte[] mLeft = new byte[0];

    private long recvLen;

    private short err = -1, power = -1;
    private long startTs = 0;

    public void init() {
        Decode.hoffmanInit();
        handler = Decode.fhapNew();
        fhInit(SAMPLE_RATE);
    }

    public void destory() {
        Decode.fhapFree(handler);
        fhUninit();
    }

    public static void setManualAmplify(int amp) {
        amplify = amp;
    }

    /**
     * The first pass only counts outputs, two per high byte. Any byte with bit 7 set is a control byte: index 1
     * sets power (payload 5 gives 40) and index 3 sets err.
     */
    public double[] decode(byte[] data, boolean compression) {
        int dataLen = 0;
        for (byte b : data) {
            int flag = (b & 0x80) >> 6;
            if (flag == 2) {
                int index = (b & 0x30) >> 4;
                int payload = b & 0xF;
                if (index == 0x01) {
                    power = (short)(payload * 6 + 10);
                } else if (index == 0x03) {
                    err = (short)payload;
                }
            } else if ((b & 0x40) != 0) {
                dataLen += 2;
            }
        }
        // Sized from the first pass, so len can never run past the end of this array in the second
        // pass.
        double[] decoded = new double[dataLen];
        int len = 0;
        for (byte b : data) {
            // Only the flag-0 low bytes and flag-1 high bytes are used here; control bytes match
            // neither branch.
            int flag = (b & 0xc0) >> 6;
            b = (byte)(b & 0x3F);
            if (flag == 0) {
                last = b;
            } else if (flag == 1) {
                // With last 10 and b 33, base is 10 + 2112 = 2122, and (2122 - 2048) / 4095 gives
                // about 0.0181.
                short base = (short)(last + 64 * b);
                // If a high byte arrives without a fresh low byte, -1 is used as its low part.
                last = -1;
                double ds1 = (double)(base - 2048) * 1 / 4095;
                // lastValue persists across calls, so the first output of a call is interpolated
                // against the last sample of the previous call.
                double ds = (lastValue + ds1) / 2;
                decoded[len++] = ds;
                decoded[len++] = ds1;
                lastValue = ds1;
            }
        }
        recvLen += decoded.length;

        return decoded;
    }

    public static short[] toShort(double[] ds) {
        short[] shorts = new short[ds.length];
        for (int i = 0; i < ds.length; i++) {
            // With amplify 10, 0.0181 becomes about 6516; 0.1 already gives 36000 and is clamped
            // to 32767.
            int data = (int)(ds[i] * AMPLIFY_RATE * amplify);
            if (data > Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            }
            if (data < Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            }
            shorts[i] = (short)data;
        }
        return shorts;
    }

    static double lastValue;

}
