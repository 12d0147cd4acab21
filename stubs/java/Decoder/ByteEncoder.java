package Decoder;

import java.util.Base64;

/**
 * Stand-in for the byte-to-text encoder of the "Decoder" package (a copy of sun.misc's
 * CharacterEncoder / BASE64Encoder, not served by any registry). It writes Base64 in lines of 57
 * input bytes (76 characters), each full line ending with '\n', as sun.misc's encoder does; the
 * last, partial line gets no line end.
 */
public class ByteEncoder {

    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] bytes) {
        Base64.Encoder encoder = Base64.getEncoder();
        StringBuilder builder = new StringBuilder();
        for (int start = 0; start < bytes.length; start += BYTES_PER_LINE) {
            int end = Math.min(start + BYTES_PER_LINE, bytes.length);
            byte[] line = new byte[end - start];
            System.arraycopy(bytes, start, line, 0, line.length);
            builder.append(encoder.encodeToString(line));
            if (line.length == BYTES_PER_LINE) {
                builder.append('\n');
            }
        }
        return builder.toString();
    }
}
