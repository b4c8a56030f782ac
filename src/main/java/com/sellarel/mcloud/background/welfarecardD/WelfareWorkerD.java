/*
 * Runs a repeating read loop for a card reader. sendTo lets command 2 start the loop and command 3
 * stop it, and onNextOperation advances runState through requests 102 to 107 as each matching
 * reply arrives. It keeps the payloads of replies 104, 105 and 107, posts the combined result
 * under command 2, and while still running restarts at 101; a failed reply also restarts at 101.
 * Every result is posted to the Handler as a message with what 200. Framing, timeouts and reply
 * matching are delegated to WelfareProtocalD.
 */
package com.sellarel.mcloud.background.welfarecardD;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 福利卡蓝牙工作队列
 */
public class WelfareWorkerD extends BTCommunicator {
    private static int WELFARE_ID = 104;
    private Handler mHandler = null;
    private WelfareProtocalD mProtocal = new WelfareProtocalD();
    /**
     * bRunning is set by a start command and cleared by stop or uninit. runState holds the step
     * whose reply is awaited: 0 when idle, 101 to 107 while looping.
     */
    private boolean bRunning = false;
    private int runState = 0;
    /**
     * These hold the payloads collected during one pass. They are cleared when a pass starts and
     * read by getStatus and getReplyBytes after reply 107.
     */
    private byte[] welfareId = null;
    private byte[] nationalId = null;
    private byte[] name = null;

    public WelfareWorkerD(final Handler handler, IChannel channel) {
        super(handler, channel);
        mHandler = handler;
    }

    public static void loadclass() {
        // Describes this worker to BFactory as device 104, with itself as its only child, opened
        // automatically over a BT_2 channel.
        MeasureDevice md = new MeasureDevice();
        md.type = DeviceType.WELFARE_CARD2;
        md.deviceId = WELFARE_ID;
        md.childDeviceIds = new int[]{WELFARE_ID};
        md.channelType = BFactory.ChannelType.BT_2;
        md.isAutoOpen = true;
        md.workerClass = WelfareWorkerD.class;
        BFactory.registerMeasureDevice(md);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.WELFARE_CARD2;
    }

    @Override
    public void onPrevOperatrion(HashMap<?, ?> hashMap) {

    }

    @Override
    public int uninit() {
        bRunning = false;
        runState = 0;
        return super.uninit();
    }

    @Override
    public int sendTo(int command_child, HashMap<?, ?> data) {
        Log.v("ClientWoker", "send wel_cmd = " + command_child + ", state = " + runState);
        // When idle, a stop command is refused with -1, a start command marks the loop as running,
        // and other commands pass through unchanged.
        if (bRunning == false) {
            switch (command_child) {
                case 3:

                    return -1;
                case 2:

                    bRunning = true;
                    break;
            }
        } else {
            if (bRunning == false) {
                return -1;
            }
            // While running, only stop is accepted. It clears bRunning before sending, so the
            // reply handler ends the loop instead of queuing another step.
            switch (command_child) {
                case 3:

                    bRunning = false;
                    break;
                default:
                    return -1;
            }
        }
        return super.sendTo(command_child, data);
    }

    @Override
    public Request onNextOperation(Reply reply) {
        Log.v("ClientWoker", "recv wel_cmd = " + reply.command + ", status = " + reply.status + ", state=" + bRunning + "runstate=" + runState
                + ", content =" + IOUtils.bytesToHexString(reply.detail));
        Request request = null;
        // Replies with command -1 are forwarded as they are, without touching the loop state.
        if (reply.command == -1) {
            replyTo(reply.command, reply.status, reply.detail);
            return request;
        }

        if (reply.status == 0) {


            // Once stopped, or on the reply to stop itself, the reply is forwarded and runState
            // returns to 0, so the next start begins from the idle case.
            if (bRunning == false || reply.command == 3) {

                replyTo(reply.command, reply.status, reply.detail);
                runState = 0;
                return request;
            }
            switch (runState) {
                // A reply whose command does not match the awaited step builds no request, so the
                // loop does not advance on it.
                case 0:

                    // The start reply begins a pass: the fields are cleared and this thread sleeps
                    // 600 ms before the first request is returned.
                    if (reply.command == 2) {
                        runState = 102;
                        request = new Request(102, null);
                        welfareId = null;
                        nationalId = null;
                        name = null;

                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 101 is the restart step queued after a finished or failed pass. Its reply begins
                // a new pass the same way as start.
                case 101:

                    if (reply.command == 101) {
                        runState = 102;
                        request = new Request(102, null);
                        welfareId = null;
                        nationalId = null;
                        name = null;

                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 102:
                    if (reply.command == 102) {
                        runState = 103;
                        request = new Request(103, null);
                    }
                    break;
                case 103:
                    if (reply.command == 103) {
                        runState = 104;
                        request = new Request(104, null);
                    }
                    break;
                case 104:
                    // The national id and the name are kept for the final result and also
                    // forwarded at once under their own command numbers.
                    if (reply.command == 104) {
                        runState = 105;
                        request = new Request(105, null);

                        nationalId = reply.detail;

                        replyTo(reply.command, reply.status, reply.detail);
                    }
                    break;
                case 105:
                    if (reply.command == 105) {
                        runState = 106;
                        request = new Request(106, null);

                        name = reply.detail;

                        replyTo(reply.command, reply.status, reply.detail);
                    }
                    break;
                case 106:
                    if (reply.command == 106) {
                        runState = 107;
                        request = new Request(107, null);
                    }
                    break;
                case 107:
                    if (reply.command == 107) {

                        // Example: payloads "A1" and "B2" plus a name are posted as "A1;B2;"
                        // followed by the name, with status 0. After 1200 ms, another pass is
                        // queued only if stop has not arrived.
                        welfareId = reply.detail;

                        replyTo(2, getStatus(), getReplyBytes());

                        runState = 101;
                        try {
                            Thread.sleep(1200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        request = bRunning ? new Request(101, null) : null;
                    }
                    break;
            }


        } else {
            // A failed reply, such as status 1 for no card, restarts at 101 after 600 ms while
            // running. It is posted under command 2 with the text read failed in every case.
            Log.v("ClientWoker", "onNextOperation failed cmd =  " + reply.command);
            if (bRunning) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (bRunning) {
                request = new Request(101, null);
                runState = 101;
            }

            replyTo(2, reply.status, "read failed".getBytes());
        }
        return request;
    }

    @Override
    public byte[] pack(Request request) {
        return mProtocal.pack(request);
    }

    @Override
    public Reply[] unpack(int command, byte[] content) {
        return mProtocal.unpack(command, content);
    }

    @Override
    public int getExpiration(int command) {
        return mProtocal.getExpiration(command);
    }

    @Override
    public boolean isValid(int sendCommand, int receiveCommand) {
        return mProtocal.isValid(sendCommand, receiveCommand);
    }

    private int getStatus() {
        // Returns 1 if any payload is missing, 0 when both ids decode to only letters and digits,
        // and 2 otherwise. The name is never checked, and an empty id counts as valid because the
        // pattern allows zero characters.
        if (welfareId == null || nationalId == null || name == null) {
            return 1;
        } else if (isNumAlpha(new String(welfareId)) && isNumAlpha(new String(nationalId))) {
            return 0;
        } else {
            return 2;
        }
    }

    private boolean isNumAlpha(String welfare) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        return pattern.matcher(welfare).matches();
    }

    private byte[] getReplyBytes() {
        // Joins welfare id, national id and name with semicolons, and missing parts become empty,
        // so three missing parts give ";;". The ids decode with the platform default charset and
        // the name with GB2312.
        StringBuffer sb = new StringBuffer();
        sb.append(welfareId == null ? "" : new String(welfareId));
        sb.append(";");
        sb.append(nationalId == null ? "" : new String(nationalId));
        sb.append(";");
        try {
            sb.append(name == null ? "" : new String(name, "GB2312"));
            Log.v("ClientWoker", "name = " + (name == null ? "" : new String(name, "GB2312")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("");
        }
        return sb.toString().getBytes();
    }

    private void replyTo(int command, int status, byte[] content) {
        Message msg = mHandler.obtainMessage();
        msg.what = 200;
        // The high 16 bits carry the device id and the low bits the parent type: 104 << 16 is
        // 6815744, ORed with BFactory.getParentType(104).
        msg.arg1 = WELFARE_ID << 16 | BFactory.getParentType(WELFARE_ID);
        msg.arg2 = command;
        HashMap<String, Object> reply = new HashMap<String, Object>();
        reply.put("status", status);
        reply.put("detail", content);
        msg.obj = reply;
        // The message carries the status and payload in a map and is delivered after 100 ms rather
        // than at once.
        mHandler.sendMessageDelayed(msg, 100);
    }
}
