package Decoder;

/**
 * Stand-in for Decoder.BASE64Encoder (see ByteEncoder): the Base64 encoder that the code names
 * by its own name.
 */
public class BASE64Encoder extends ByteEncoder {
}
