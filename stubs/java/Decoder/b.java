package Decoder;

/**
 * Stand-in for Decoder.b, the obfuscated name under which the code also calls the Base64 encoder:
 * a(bytes) is encode(bytes).
 */
public class b extends BASE64Encoder {

    public String a(byte[] bytes) {
        return encode(bytes);
    }
}
