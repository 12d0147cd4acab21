package com.taltevan.misc;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Builds a byte array, or reads one back in order. Ints are 4 bytes, little-endian (as in
 * net/PacketWriter).
 */
public class ByteArrayBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int position = 0;

    public ByteArrayBuilder() {
    }

    /** A reader over the given bytes. */
    public ByteArrayBuilder(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public void writeByte(byte value) {
        out.write(value);
    }

    public void writeInt(int value) {
        out.write(ByteUtils.intToBytes(value), 0, 4);
    }

    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            out.write(bytes, 0, bytes.length);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** The next int, or 0 past the end. */
    public int readInt() {
        if (position + 4 > data.length) {
            position = data.length;
            return 0;
        }
        int value = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
        position += 4;
        return value;
    }

    /** The next count bytes, fewer past the end. */
    public byte[] readBytes(int count) {
        int end = Math.min(data.length, position + Math.max(0, count));
        byte[] result = Arrays.copyOfRange(data, position, end);
        position = end;
        return result;
    }
}
