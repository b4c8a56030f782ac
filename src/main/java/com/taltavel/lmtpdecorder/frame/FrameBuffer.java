/*
 * Collects bytes from the device in a 4096-byte ring buffer and cuts them into frames. append
 * stores incoming bytes and, once the buffer is full, drops the oldest. nextFrame looks for the
 * 0x55 0xaa header, reads the command byte and copies a fixed number of bytes for that command
 * into a Frame. The copy splits in two when the frame wraps past the end of the array. writeIndex,
 * readIndex and available are shared between the writing and reading threads, so each public
 * method is synchronized on the instance.
 */
package com.taltavel.lmtpdecorder.frame;

/**
 * 4k bytes ring buffer.
 */
public class FrameBuffer {
    private byte[] buffer;
    /**
     * The next array slot append will fill.
     */
    private int writeIndex;
    /**
     * The array index of the oldest byte not yet consumed.
     */
    private int readIndex;
    /**
     * The count of unconsumed bytes; it goes up in append and down in nextFrame.
     */
    private int available;

    public FrameBuffer() {
        super();
        buffer = new byte[4096];
        writeIndex = 0;
        readIndex = 0;
        available = 0;
    }

    /**
     * Returns null when fewer than 108 bytes are buffered, or after discarding one byte that is
     * not at a frame header. Callers must keep calling it to resynchronize. An unknown command
     * returns a Frame with type 0 after skipping three bytes.
     */
    public synchronized Frame nextFrame() {
        Frame frame = null;
        // The 108-byte threshold applies to every frame length, so 8-, 10- and 12-byte frames also
        // wait until at least 108 bytes are buffered.
        if (available > 107) {
            // frames start with 0x55 0xaa, followed by the command byte
            if ((byte) 0x55 == byteAt(readIndex) &&
                    (byte) 0xaa == byteAt(readIndex + 1)) {

                frame = new Frame();
                // byteAt wraps the index, so the header and command bytes can straddle the end of
                // the array.
                switch(byteAt(readIndex + 2)) {
                    case 0x19:
                    case 0x08:
                    case 0x09:
                        // 0x19 gives type 4 and 0x08 or 0x09 give type 1; all three are 107 bytes
                        // long.
                        frame.type = byteAt(readIndex + 2) == 0x19 ? 4 : 1;
                        int remain = buffer.length - readIndex;
                        // No wrap is needed when the frame fits before the end of the array.
                        if (remain >= 107) {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, 107);

                            readIndex += 107;
                            readIndex %= buffer.length;
                        }
                        else {
                            // Wrapped case: for example, readIndex 4050 copies 46 bytes, readIndex
                            // wraps to 0, then the remaining 61 bytes are copied and readIndex
                            // ends at 61.
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, remain);

                            readIndex += remain;
                            readIndex %= buffer.length;

                            System.arraycopy(buffer, readIndex, frame.data,
                                    remain, 107 - remain);

                            readIndex += (107 - remain);
                            readIndex %= buffer.length;
                        }

                        available -= 107;
                        return frame;
                    case 0x30:
                    case 0x31:

                        // These are the codes CommandFactory.startStopCommand sends: 0x30 gives
                        // type 5 and 0x31 gives type 6, each as an 8-byte frame.
                        frame.type = byteAt(readIndex + 2) == 0x30 ? 5 : 6;
                        int remainIndex = buffer.length - readIndex;
                        if (remainIndex >= 8) {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, 8);
                            readIndex += 8;
                            readIndex %= buffer.length;
                        }
                        else {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, remainIndex);

                            readIndex += remainIndex;
                            readIndex %= buffer.length;

                            System.arraycopy(buffer, readIndex, frame.data,
                                    remainIndex, 8 - remainIndex);

                            readIndex += (8 - remainIndex);
                            readIndex %= buffer.length;
                        }

                        available -= 8;


                        return frame;

                    // 0x13 gives a 12-byte frame of type 3.
                    case 0x13:
                        frame.type = 3;
                        int remaining = buffer.length - readIndex;
                        if (remaining >= 12) {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, 12);

                            readIndex += 12;
                            readIndex %= buffer.length;
                        }
                        else {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, remaining);

                            readIndex += remaining;
                            readIndex %= buffer.length;

                            System.arraycopy(buffer, readIndex, frame.data, remaining, 12 - remaining);

                            readIndex += (12 - remaining);
                            readIndex %= buffer.length;
                        }

                        available -= 12;
                        return frame;

                    // 0x01 and 0x03 give a 10-byte frame of type 2.
                    case 0x01:
                    case 0x03:
                        frame.type = 2;
                        int capacity = buffer.length - readIndex;
                        if (capacity >= 10) {
                            System.arraycopy(buffer, readIndex, frame.data,
                                    0, 10);

                            readIndex += 10;
                            readIndex %= buffer.length;
                        }
                        else {
                            System.arraycopy(buffer, readIndex, frame.data, 0, capacity);

                            readIndex += capacity;
                            readIndex %= buffer.length;

                            System.arraycopy(buffer, readIndex, frame.data,
                                    capacity, 10 - capacity);

                            readIndex += (10 - capacity);
                            readIndex %= buffer.length;
                        }

                        available -= 10;
                        return frame;
                    default:
                        // Skips only the header and command byte; any payload that follows is
                        // rescanned byte by byte by later calls.
                        readIndex += 3;
                        readIndex %= buffer.length;
                        available -= 3;
                        return frame;
                }

            }
            else {
                // Drops one byte, so a stray header can be found on the next call.
                available --;
                ++ readIndex;
                if (readIndex >= buffer.length)
                    readIndex %= buffer.length;
            }
        }
        return frame;
    }

    /**
     * The modulo lets callers pass indices past the end of the array, such as readIndex + 2.
     */
    private byte byteAt(int index) {
        return buffer[index % buffer.length];
    }

    /**
     * Copies data[offset] up to data[count - 1], so count acts as an exclusive end index. With
     * offset 0 it equals a length.
     */
    public synchronized void append(byte[] data, int offset, int count) {
        int len = count - offset;
        for (int i = 0; i < len; i++) {
            buffer[writeIndex ++] = data[offset + i];
            if (writeIndex >= buffer.length)
                writeIndex = 0;

            // available can grow up to 4097; after that, each new byte advances readIndex instead,
            // dropping the oldest unread byte.
            if (available <= 4096)
                ++ available;
            else {
                ++ readIndex;
                if (readIndex >= buffer.length)
                    readIndex = 0;
            }
        }

    }

    /**
     * Uses the same threshold as nextFrame. true does not guarantee a frame: the head byte may be
     * garbage or an unknown command.
     */
    public synchronized boolean hasFrame() {
        return available > 107;
    }

}
