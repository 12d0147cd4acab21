package com.taltevan.net;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.Version;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the forms that PacketWriter describes, from a packet body or from any bare byte[]
 * (setBuffer / setData). Reading past the end gives 0, empty strings and empty arrays.
 */
public class PacketReader {
    private byte[] data;
    private int position;
    private int end;

    public PacketReader(byte[] data) {
        setBuffer(data);
    }

    public void setBuffer(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        this.position = 0;
        this.end = this.data.length;
    }

    public void setData(byte[] data) {
        setBuffer(data);
    }

    public int getPosition() {
        return position;
    }

    public int available() {
        return end - position;
    }

    public void skip(int count) {
        position = Math.min(end, position + Math.max(0, count));
    }

    private int next() {
        return position < end ? data[position++] & 0xff : 0;
    }

    public byte readByte() {
        return (byte) next();
    }

    public short readShort() {
        return (short) readUnsignedShort();
    }

    public int readUnsignedShort() {
        return next() | (next() << 8);
    }

    public int readInt() {
        return next() | (next() << 8) | (next() << 16) | (next() << 24);
    }

    public long readUInt() {
        return readInt() & 0xffffffffL;
    }

    public int readCount() {
        return readUnsignedShort();
    }

    public int readSize() {
        return readInt();
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35 && position < end; shift += 7) {
            int b = next();
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    public byte[] readBytes(int count) {
        int n = Math.max(0, Math.min(count, end - position));
        byte[] out = new byte[n];
        System.arraycopy(data, position, out, 0, n);
        position += n;
        return out;
    }

    private String readString(int length, Charset charset) {
        return new String(readBytes(length), charset);
    }

    public String readString() {
        return readString(readUnsignedShort(), PacketWriter.UTF8);
    }

    /** A String, or with wide = true a Text. */
    public String readString(boolean wide) {
        return wide ? readText() : readString();
    }

    public String readUtfString() {
        return readString();
    }

    public String readJsonString() {
        return readString();
    }

    public String readShortString() {
        return readString(next(), PacketWriter.UTF8);
    }

    public String readLongString() {
        return readString(readInt(), PacketWriter.UTF8);
    }

    public String readText() {
        return readString(readUnsignedShort(), PacketWriter.UTF16);
    }

    public String readRawString() {
        return readRaw(false);
    }

    /** A string ended by a 0 byte (with wide = true, UTF-16LE ended by a 0 char). */
    public String readRaw(boolean wide) {
        int start = position;
        int step = wide ? 2 : 1;
        while (position + step <= end && !(data[position] == 0 && (!wide || data[position + 1] == 0))) {
            position += step;
        }
        String value = new String(data, start, position - start, wide ? PacketWriter.UTF16 : PacketWriter.UTF8);
        position = Math.min(end, position + step);
        return value;
    }

    /**
     * A contact id list: u16 count, then i32 ids. With excludeSelf the logged-in user's own id is
     * left out.
     */
    public List<Integer> readContactList(CoService service, boolean excludeSelf) {
        int count = readCount();
        List<Integer> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = readInt();
            if (!excludeSelf || id != service.getUserSession().userId) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * A recent-chat list: u16 count, then per entry i8 object type, i32 id and i32 time of its
     * newest message, returned in order as Versions by hash key, the time as the revision. With
     * excludeSelf the logged-in user's own friend entry is left out.
     */
    public IndexedMap<String, Version> readRecentList(CoService service, boolean excludeSelf) {
        int count = readCount();
        IndexedMap<String, Version> list = new IndexedMap<>();
        for (int i = 0; i < count; i++) {
            Version version = new Version(readByte(), readInt());
            version.setRevision(readInt());
            if (!excludeSelf || version.getMajor() != 0 || version.getMinor() != service.getUserSession().userId) {
                list.put(version.getKey(), version);
            }
        }
        return list;
    }
}
