/*
 * Turns the fetal heart monitor's BLE byte stream into audio, heart-rate, spectrum and status
 * replies. unpack passes each chunk through extract, which buffers bytes, finds a 20-byte header
 * starting with two -84 bytes, checks its CRC and reads three key/value settings, then returns the
 * other bytes as audio payload. The payload is decoded to samples that feed the heart-rate
 * calculator, the player, the recorder and a decimated spectrum. pack only starts or cancels
 * recording and sets answer, so the matching reply comes out of the next unpack call; unpack
 * returns null until init has created a decoder.
 */
package com.sellarel.mcloud.background.blefetalheart;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BleFetalHeartProtocal implements IProtocal {
    private final static String TAG = "BleFetalHeart";

    private byte[] mBuffer = new byte[1024];
    private int mLength;

    private int mRawOffset;

    private int mSpctmOffset;
    /**
     * Set by header key 3 and passed to the decoder on every decode.
     */
    private boolean mbHoffman = true; //true 表示开启霍夫函数，false表示关闭
    private int mPower;

    private short[] mSpectrum = new short[100];

    private Reply mHeartRateReply;

    private String mSampleRate;

    private String mPath;

    private FHDecoderH mDecoder;
    private FHAudioPlayer mPlayer;
    private FHAudioRecorder mRecorder;
    private FHHeartRater mProcesser;

    private double[] mFetalheartData= new double[4000];
    private int fetalheartDataIdx = 0;

    private int answer = -1;

    /*
     * 初始化解码、播放、录音和心率计算
     */
    public void init() {
        // Calling init twice first releases the previous decoder, player and processor.
        if (mDecoder != null) {
            uninit();
        }

        mDecoder = new FHDecoderH();
        mDecoder.init();
        mDecoder.setCallback(mCallback);

        mPlayer = new FHAudioPlayer();
        mPlayer.init();

        mRecorder = new FHAudioRecorder();
        mProcesser = new FHHeartRater();
        mProcesser.init(mCallback);
    }

    /*
     * 释放解码、播放、录音和心率计算相关的资源。
     */
    public void uninit() {
        Log.i(TAG, "uninit+");
        if (mDecoder != null) {
            mDecoder.destory();
            mDecoder = null;
        }
        Log.i(TAG, "mDecoder-");
        if (mPlayer != null) {
            mPlayer.uninit();
            mPlayer = null;
        }
        Log.i(TAG, "mPlayer-");
        if (mRecorder != null) {
            mRecorder = null;
        }
        Log.i(TAG, "mRecorder-");
        if (mProcesser != null) {
            mProcesser.uninit();
            mProcesser= null;
        }
        Log.i(TAG, "uninit-");
    }

    @Override
    public byte[] pack(Request request) {
        // Command 6 starts recording; command 3 cancels it and restarts the player. Neither sends
        // bytes to the device, so this always returns null, and the reply is queued through
        // answer.
        if (request.command == 6) {
            if (mRecorder != null) {
                mPath = mRecorder.record();
                answer = 6;
            }
        } else if (request.command == 3) {
            if (mRecorder != null) {
                mRecorder.cancelRecord();
            }

            if (mPlayer != null) {
                mPlayer.uninit();
                mPlayer.init();
                answer = 3;
            }
        }

        return null;
    }

    @Override
    public Reply[] unpack(int command, byte[] data) {
        if (data == null) {
            return null;
        }

        if (mDecoder == null) {
            return null;
        }

        //1 解包
        ArrayList<Reply> msgs = new ArrayList<Reply>();
        byte[] buff = extract(data, msgs);

        //2 得到采样数据
        double[] raw = mDecoder.decode(buff, mbHoffman);
        // The heart-rate buffer takes the decoded doubles, while player, recorder and spectrum all
        // share the same short array.
        computeHeartRate(raw);//计算胎心率
        short[] voice = FHDecoderH.toShort(raw);
        mPlayer.play(voice);
        mRecorder.recordData(voice);

        //3 得到用于界面绘制的频谱数据
        Reply releaseMsg = notifySpectrum(voice);
        if (releaseMsg != null) {
            msgs.add(releaseMsg);
            Log.i(TAG,"mSpectrum fired");
        }

        //4 得到胎心率
        if (mHeartRateReply != null) {
            // The heart-rate reply is set by the processor callback and held until the next
            // unpack, then cleared so it is reported once.
            msgs.add(mHeartRateReply);
            Log.i(TAG,"mHeartRate fired, heartrate = " + new String(mHeartRateReply.detail));
            mHeartRateReply = null;
        }

        //5 回复录音命令的结果
        switch (answer) {
            case 6:
                answer = -1;
                // A null recording path yields a reply with status 1 through notifyToUI.
                msgs.add(notifyToUI(6, mPath != null ? mPath.getBytes() : null));
                break;

            case 3:
                answer = -1;
                msgs.add(notifyToUI(3,"".getBytes()));
                break;
        }

        Log.i(TAG,"raw data for play =" + voice.length + ", reply recv = " + msgs.size());
        return msgs.toArray(new Reply[0]);
    }

    private void computeHeartRate(double[] data) {
        double value;
        for (int i = 0; i < data.length; i++) {
            value = data[i];
            // Values fill a 4000-slot buffer. When it is full, the whole buffer is fed to the
            // processor and filling restarts at index 0; a failing feed is only logged.
            mFetalheartData[fetalheartDataIdx++] = value;
            if (fetalheartDataIdx >= mFetalheartData.length) {
                fetalheartDataIdx = 0;
                try {
                    mProcesser.feed(mFetalheartData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private iFetalHeartCallback mCallback = new iFetalHeartCallback() {
        @Override
        public void onFetalHeart(double value, int heartRate) {
            mHeartRateReply = notifyToUI(2, ("" + heartRate).getBytes());
        }
    };

    private Reply notifyToUI(int command, byte[] detail) {
        Reply msg = new Reply();
        msg.command = command;
        msg.status = detail != null ? 0 : 1;
        msg.detail = detail;
        return msg;
    }

    private Reply notifySpectrum(short[] data) {
        Reply msg = null;
        for (int i = 0; i < data.length; ++i) {
            // mRawOffset carries the sample position across calls, so every 40th sample of the
            // stream is kept, and 100 kept samples (4000 raw samples) emit one spectrum reply. For
            // example, offset 3990 with 30 samples keeps i = 10, since 4000 % 40 == 0, and leaves
            // the offset at 4020 % 4000 = 20.
            if ((mRawOffset + i) % 40 == 0) {
                mSpectrum[mSpctmOffset++] = data[i];
                if (mSpctmOffset == mSpectrum.length) {
                    // If one call completes more than one spectrum, only the last reply is
                    // returned.
                    msg = notifyToUI(4, Arrays.toString(mSpectrum).getBytes());
                    mSpctmOffset = 0;
                }
            }
        }

        mRawOffset += data.length;
        mRawOffset %= 4000;

        return msg;
    }

    public byte[] extract(byte[] raw, ArrayList<Reply> replies) {
        Log.i(TAG, "origin length = " + mLength + ",input length = " + raw.length);

        //1 将原始数据放入mBuffer，返回汇总后的数据
        if (raw.length > mBuffer.length - mLength) {
            // Grows to exactly the needed size, and the larger buffer is kept for later calls.
            mBuffer = Arrays.copyOf(mBuffer, mLength + raw.length);
        }
        System.arraycopy(raw, 0, mBuffer, mLength, raw.length);
        mLength += raw.length;

        //2 进行包头查找
        int tag = foundFlag();
        // Without a header, all buffered bytes, including a trailing single -84, are returned as
        // payload and the buffer is emptied.
        if (tag < 0) {
            Log.e(TAG, "find tag failed...");
            byte[] buff = new byte[mLength];
            System.arraycopy(mBuffer, 0, buff, 0, mLength);
            mLength = 0;
            return buff;
        }

        //2.1 找到包头
        Log.i(TAG, "find tag OK...,index = " + tag);
        byte[] head = new byte[tag];
        System.arraycopy(mBuffer, 0, head, 0, tag);
        // Bytes before the header are returned as payload, and the header with what follows moves
        // to the front of the buffer.
        mLength -= tag;
        System.arraycopy(mBuffer, tag, mBuffer, 0, mLength);

        //3 进行完整包的查找
        if (mLength < 20) {
            Log.i(TAG, "find raw data...");
            return head;
        }

        //3.1 校验
        short crc = IOUtils.byteArrayToLeShort(mBuffer, 2);
        short check = getCRC(mBuffer, 4, 16);
        if (crc != check) {
            Log.e(TAG, "check failed crc=" + crc);
            // On a CRC mismatch, no header fields are parsed, and the leading bytes plus
            // everything still buffered are handed on as payload.
            byte[] buff = IOUtils.concat(head, mBuffer, 0, mLength);
            mLength = 0;
            return buff;
        }

        //3.2 解析命令字
        Reply releaseMsg = process(((byte) (mBuffer[4] >> 4)), mBuffer[5]);
        if (releaseMsg != null) {
            replies.add(releaseMsg);
        }

        releaseMsg = process(((byte) (mBuffer[6] >> 4)), mBuffer[7]);
        if (releaseMsg != null) {
            replies.add(releaseMsg);
        }

        releaseMsg = process(((byte) (mBuffer[8] >> 4)), mBuffer[9]);
        if (releaseMsg != null) {
            replies.add(releaseMsg);
        }

        // Passes the leading bytes and the buffer from offset 20 onward. Only one header is parsed
        // per call, because the buffer is emptied afterwards.
        byte[] buff = IOUtils.concat(head, mBuffer, 20, mLength);
        Log.i(TAG, "find raw data...");
        mLength = 0;
        return buff;
    }

    private int foundFlag() {
        for (int i = 0; i < mLength - 1; ++i) {
            if (mBuffer[i] == mBuffer[i + 1] && mBuffer[i] == -84) {
                Log.i(TAG, "process head found, index =" + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * MSB-first CRC-16 with polynomial 0x1021, start value 0xFFFF and no final XOR; returns -1
     * when the range runs past the array.
     */
    public static short getCRC(byte[] arr_buff, int up, int len) {
        if (up + len > arr_buff.length) return -1;
        short CRC_CCITT = 0x1021;
        short CRC = (short) 0xFFFF;
        for (int j = 0; j < len; j++) {
            byte b = arr_buff[j + up];
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((CRC >> 15 & 1) == 1);
                CRC = (short) (CRC << 1);
                if (c15 ^ bit)
                    CRC ^= CRC_CCITT;
            }
        }

        return (short) (CRC & 0xFFFF);
    }


    private Reply process(byte key, byte type) {
        Reply msg;
        switch (key) {
            case 0x1:
                mPower = type;
                msg = notifyToUI(1, ("" + mPower).getBytes());
                Log.i(TAG, "process power fired");
                return msg;

            case 0x02:
                mSampleRate = getRateStr(type);
                // Sample-rate replies use command 2, the same command as heart-rate replies.
                msg = notifyToUI(2, mSampleRate.getBytes());
                Log.i(TAG, "process mSampleRate fired" + mSampleRate);
                return msg;

            case 0x03:
                mbHoffman = (type == 2);
                Log.i(TAG, "process mbHoffman = " + mbHoffman);
                break;

            default:
                Log.i(TAG, "process unknown package found...,key = " + key);
                break;
        }

        return null;
    }

    private String getRateStr(int rate) {
        switch (rate) {
            case 1:
                return "0.5kHz";
            case 2:
                return "1.0kHz";
            case 3:
                return "1.5kHz";
            case 4:
                return "2.0kHz";
            default:
                return "未知";
        }
    }

    @Override
    public boolean isValid(int command, int status) {
        return true;
    }

    @Override
    public int getExpiration(int command) {
        return 3 * 1000;
    }

    @Override
    public boolean isIgnore(int command, int status) {
        return false;
    }
}
