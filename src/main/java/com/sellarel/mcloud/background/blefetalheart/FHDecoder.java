/*
 * Turns a byte stream of 16-bit little-endian samples into doubles by running each sample through
 * the native Decode handle, optionally expanding every byte through Decode's decompression first.
 * init must run before decode, and destory frees the handle. An odd trailing byte is carried over
 * to the next call, and toShort scales the doubles back into clamped shorts.
 */
package com.sellarel.mcloud.background.blefetalheart;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.util.IOUtils;

public class FHDecoder extends FetalHeartLib {

    private static final int AMPLIFY_RATE = 10000;
    private static final int SAMPLE_RATE = 4000;
    private static final int BOUNDARY = 1000;

    private long handler;

    /**
     * Holds at most one byte left over from the previous decode call, to be prefixed to the next
     * input.
     */
    private byte[] mLeft = new byte[0];

    public void init() {
        Decode.hoffmanInit();
        handler = Decode.fhapNew();
        fhInit(SAMPLE_RATE);
    }

    public void destory() {
        Decode.fhapFree(handler);
        fhUninit();
    }

    public double[] decode(byte[] data, boolean compression) {
        if (compression) {
            byte[] buffer = mLeft;
            for (int i = 0; i < data.length; i++) {
                byte[] res = Decode.hoffmanDecompression(data[i]);
                buffer = IOUtils.concat(buffer, res);
            }
            data = buffer;
        } else {
            data = IOUtils.concat(mLeft, data);
        }
        // With 5 bytes, byte 4 is kept for the next call and only 2 samples are decoded now.
        mLeft = new byte[data.length % 2];
        if (mLeft.length == 1) {
            mLeft[0] = data[data.length - 1];
        }

        double[] decoded = new double[0];
        int count = data.length / 2;
        for (int i = 0; i < count; i++) {
            short base = IOUtils.byteArrayToLeShort(data, 2 * i);
            double[] ds = Decode.fhapDeal(handler, base);
            decoded = IOUtils.concat(decoded, ds);
        }

        return decoded;
    }

    public static short[] toShort(double[] ds) {
        short[] shorts = new short[ds.length];
        for (int i = 0; i < ds.length; i++) {
            // A value of 0.5 becomes 5000; 4.0 would give 40000 and is clamped to 32767.
            int data = (int)(ds[i] * AMPLIFY_RATE);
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

}
