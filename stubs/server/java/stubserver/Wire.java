package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the real IM server: the wire primitives, the server's side of the app's
 * net/PacketWriter and net/PacketReader (little-endian; frame = u32 length, u16 command,
 * u16 flags, u32 seq, body).
 */
final class Wire {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset UTF16 = Charset.forName("UTF-16LE");

    private Wire() {
    }

    /** A body being written. */
    static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Out b(int v) {
            buf.write(v);
            return this;
        }

        Out s16(int v) {
            buf.write(v);
            buf.write(v >> 8);
            return this;
        }

        Out i(int v) {
            for (int k = 0; k < 4; k++) {
                buf.write(v >> (8 * k));
            }
            return this;
        }

        Out raw(byte[] data) {
            if (data != null) {
                buf.write(data, 0, data.length);
            }
            return this;
        }

        /** u16 length + UTF-8 (readString, readUtfString). */
        Out str(String s) {
            byte[] d = bytes(s, UTF8);
            return s16(d.length).raw(d);
        }

        /** u8 length + UTF-8. */
        Out sstr(String s) {
            byte[] d = bytes(s, UTF8);
            return b(d.length).raw(d);
        }

        /** u32 length + UTF-8. */
        Out lstr(String s) {
            byte[] d = bytes(s, UTF8);
            return i(d.length).raw(d);
        }

        /** u16 length + UTF-16LE (readText). */
        Out text(String s) {
            byte[] d = bytes(s, UTF16);
            return s16(d.length).raw(d);
        }

        /** Unsigned LEB128 (readVarInt). */
        Out varint(int v) {
            while ((v & ~0x7f) != 0) {
                buf.write((v & 0x7f) | 0x80);
                v >>>= 7;
            }
            buf.write(v);
            return this;
        }

        /** u16 length + bytes. */
        Out blob(byte[] d) {
            return s16(d == null ? 0 : d.length).raw(d);
        }

        byte[] bytes() {
            return buf.toByteArray();
        }

        private static byte[] bytes(String s, Charset cs) {
            return s == null ? new byte[0] : s.getBytes(cs);
        }
    }

    /** A received body being read; reads past the end give zeros and empty strings. */
    static final class In {
        private final byte[] d;
        private int p;

        In(byte[] d) {
            this.d = d;
        }

        int left() {
            return d.length - p;
        }

        private int next() {
            return p < d.length ? d[p++] & 0xff : 0;
        }

        int b() {
            return (byte) next();
        }

        int u16() {
            return next() | (next() << 8);
        }

        int s16() {
            return (short) u16();
        }

        int i() {
            return next() | (next() << 8) | (next() << 16) | (next() << 24);
        }

        byte[] raw(int n) {
            n = Math.max(0, Math.min(n, d.length - p));
            byte[] out = new byte[n];
            System.arraycopy(d, p, out, 0, n);
            p += n;
            return out;
        }

        String str() {
            return new String(raw(u16()), UTF8);
        }

        String sstr() {
            return new String(raw(next()), UTF8);
        }

        String lstr() {
            return new String(raw(i()), UTF8);
        }

        String text() {
            return new String(raw(u16()), UTF16);
        }
    }

    /** A whole frame with the given command and seq. */
    static byte[] frame(int cmd, int seq, byte[] body) {
        Out o = new Out().i(8 + body.length).s16(cmd).s16(0).i(seq).raw(body);
        return o.bytes();
    }
}
