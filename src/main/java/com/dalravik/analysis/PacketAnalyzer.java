/*
 * Decodes a response packet's byte list into an AudioFrame and renders packets as labelled hex
 * text for logging. parse finds the frame start, checks the declared length against the data,
 * verifies an XOR checksum, then fills only as many fields as the length covers, returning null on
 * any failure.
 */
package com.dalravik.analysis;

import com.dalravik.core.AudioFrame;
import com.dalravik.core.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PacketAnalyzer
{
    private boolean active = false;

    public PacketAnalyzer()
    {

    }

    public AudioFrame parse(ResponsePacket frame)
    {
        List<Short> data = new ArrayList<Short>();
        data.addAll(frame.data);

        AudioFrame result = new AudioFrame();

        // A result of -1 means no start was found; otherwise the element at front is taken as the
        // length byte.
        int front = DebugLog.findFrameStart(data);
        if (front == -1) {
            DebugLog.logError("AudioResultAnalyzer", "错误数据包:未找到起始");
            return null;
        }
        short len = data.get(front);

        // the length byte is followed by len data bytes and one checksum byte
        int real = data.size() - front - 2 + 1;
        // real counts the elements after the length byte and must exceed len so that the checksum
        // at front+len+1 exists; for example, front 0 and len 3 need at least 5 elements.
        if (real <= len) {
            DebugLog.logError("AudioResultAnalyzer", "错误数据包:数据包不完整");
            return null;
        }

        // The checksum is 0xff XORed with each of the len bytes after the length byte and must
        // equal the byte that follows them.
        short xor = (short) 0xff;
        for (int i = 0; i < len; i++) {
            xor ^= data.get(front + i + 1);
        }
        if (xor != data.get(front + len + 1)) {
            DebugLog.logError("AudioResultAnalyzer", "错误数据包:校验错误");
            return null;
        }

        // function records how far the fields go: 1 for command only, 2 once status is present
        // (value included), 3 when a payload exists.
        result.command = data.get(front + 1);
        result.function = 1;
        if (len >= 2) {
            result.status = data.get(front + 2);
            result.function = 2;
            if (len >= 3) {
                result.value = data.get(front + 3);
                // Bytes past command, status and value form the payload. For example, len 6 gives
                // 3 payload bytes at front+4..front+6 and function 3.
                if (len >= 4) {
                    len = (short) (len - 3);
                    result.allocatePayload(len);
                    for (int i = 0; i < len; i++) {
                        result.data[i] = data.get(front + 3 + 1 + i);
                    }
                    result.function = 3;
                }
            }
        }
        return result;
    }

    public synchronized String describe(ResponsePacket frame)
    {
        String head = "";
        switch (frame.type)
        {
            case -1:
            {
                head = "错误:";
                break;
            }
            case 1:
            {
                head = "状态与ID:";
                break;
            }
            case 21:
            {
                head = "状态:";
                break;
            }
            case 22:
            {
                head = "状态与结果:";
                break;
            }
            case 255:
            {
                head = "回音:";
                break;
            }
            default:
            {
                head = "其它:";
                break;
            }
        }

        return head + toHexText(frame.data);
    }

    private synchronized String toHexText(List<Short> data)
    {
        String cache = "";
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Masking to 8 bits and OR-ing 0xFFFFFF00 forces eight hex digits, so substring(6)
                // keeps two with a leading zero, e.g. 0x0A becomes ffffff0a and then 0a.
                cache += Integer.toHexString((data.get(i) & 0xFF) | 0xFFFFFF00).substring(6) + " ";
            }
        }
        return cache;
    }
}
