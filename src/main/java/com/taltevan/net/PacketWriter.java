package com.taltevan.net;

import java.nio.charset.Charset;

/**
 * Packet framing between the app and the NS server (TCP), decided once here; PacketReader reads
 * the same forms.
 *
 * Frame: a 12-byte header, then the body. Every number is little-endian.
 *   u32 length   bytes after this field (8 + body length)
 *   u16 command  protocol id (BaseProtocol.getCmdId())
 *   u16 flags    0 (reserved)
 *   u32 seq      the tag given to send(sub, tag) / sendWithArgument / sendSubWithTag /
 *                sendWithIdentity, else a running number per connection; the server echoes the
 *                seq of the request in its reply, and onRespond(int seq, reader) receives it.
 *                Server pushes carry 0.
 * Body: for a BaseProtocol2 the first byte is the sub-command; the base writes it before
 * onSend(sub, writer), and onRespond reads it back as its first readByte(). No encryption or
 * compression. A reply releases WaitForReply of the protocol with the same command.
 *
 * Primitives:
 *   byte / short / int: i8 / i16 / i32; write(int) is i32, write(byte) i8, write(byte[]) raw bytes
 *   writeCount / readCount: u16 element count; readSize: u32
 *   readVarInt: unsigned LEB128 (7 bits a byte, low group first, 0x80 = more)
 * Strings (length in bytes; null is written as empty):
 *   String (writeString, write(String); readString, readUtfString, readJsonString): u16 + UTF-8
 *   ShortString: u8 + UTF-8          LongString: u32 + UTF-8
 *   Text (writeText / readText): u16 + UTF-16LE
 *   RawString (readRawString): UTF-8 bytes ended by a 0 byte
 *
 * A writer made with new PacketWriter() has no header: getBytes() is the bare body, e.g. for
 * message payloads.
 */
public class PacketWriter {
    public static final int HEADER_SIZE = 12;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset UTF16 = Charset.forName("UTF-16LE");

    private byte[] buffer = new byte[128];
    private int length = 0;
    private final boolean framed;

    public PacketWriter() {
        framed = false;
    }

    /** Starts a frame for the command; the length is filled in by getBytes(). */
    public PacketWriter(int cmd, int seq) {
        framed = true;
        writeInt(0);
        writeShort(cmd);
        writeShort(0);
        writeInt(seq);
    }

    private void ensure(int more) {
        if (length + more > buffer.length) {
            byte[] grown = new byte[Math.max(buffer.length * 2, length + more)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
    }

    public void writeByte(int value) {
        ensure(1);
        buffer[length++] = (byte) value;
    }

    public void writeShort(int value) {
        ensure(2);
        buffer[length++] = (byte) value;
        buffer[length++] = (byte) (value >> 8);
    }

    public void writeInt(int value) {
        ensure(4);
        for (int i = 0; i < 4; i++) {
            buffer[length++] = (byte) (value >> (8 * i));
        }
    }

    public void writeCount(int count) {
        writeShort(count);
    }

    public void writeBytes(byte[] data) {
        if (data == null) {
            return;
        }
        ensure(data.length);
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
    }

    public void write(int value) {
        writeInt(value);
    }

    public void write(byte value) {
        writeByte(value);
    }

    public void write(byte[] data) {
        writeBytes(data);
    }

    public void write(String value) {
        writeString(value);
    }

    private static byte[] encode(String value, Charset charset) {
        return value == null ? new byte[0] : value.getBytes(charset);
    }

    public void writeString(String value) {
        byte[] data = encode(value, UTF8);
        writeShort(data.length);
        writeBytes(data);
    }

    public void writeShortString(String value) {
        byte[] data = encode(value, UTF8);
        writeByte(data.length);
        writeBytes(data);
    }

    public void writeLongString(String value) {
        byte[] data = encode(value, UTF8);
        writeInt(data.length);
        writeBytes(data);
    }

    public void writeText(String value) {
        byte[] data = encode(value, UTF16);
        writeShort(data.length);
        writeBytes(data);
    }

    public int getLength() {
        return length;
    }

    /** The whole frame (length field filled in), or the bare body for a writer without header. */
    public byte[] getBytes() {
        if (framed) {
            int body = length - 4;
            for (int i = 0; i < 4; i++) {
                buffer[i] = (byte) (body >> (8 * i));
            }
        }
        byte[] out = new byte[length];
        System.arraycopy(buffer, 0, out, 0, length);
        return out;
    }
}
