package com.taltavel.lmtpdecorder.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The LMTP byte stream is cut into frames by their 0x55 0xaa header and command byte. */
public class FrameBufferTest {

    private static byte[] frame(int command, int length) {
        byte[] f = new byte[length];
        f[0] = 0x55;
        f[1] = (byte) 0xaa;
        f[2] = (byte) command;
        for (int i = 3; i < length; i++) f[i] = (byte) i;
        return f;
    }

    @Test
    public void splitsStreamIntoTypedFramesAfterNoise() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x11); stream.write(0x22);          // noise before the first header
        stream.write(frame(0x13, 12), 0, 12);            // heart-rate frame
        stream.write(frame(0x08, 107), 0, 107);          // 4-bit ADPCM sound frame
        stream.write(frame(0x19, 107), 0, 107);          // 10-bit ADPCM sound frame
        stream.write(frame(0x30, 8), 0, 8);              // reset
        stream.write(new byte[100], 0, 100);             // tail: frames are cut only above 107 bytes
        byte[] bytes = stream.toByteArray();

        FrameBuffer buffer = new FrameBuffer();
        buffer.append(bytes, 0, bytes.length);

        Frame first = buffer.nextFrame();                // drops one noise byte
        while (first == null) first = buffer.nextFrame();
        assertEquals(3, first.type);
        assertEquals(4, first.data[4]);
        Frame sound = buffer.nextFrame();
        assertNotNull(sound);
        assertEquals(1, sound.type);
        assertEquals(106, sound.data[106]);
        assertEquals(4, buffer.nextFrame().type);
        assertEquals(5, buffer.nextFrame().type);
        assertFalse(buffer.hasFrame());
    }
}
