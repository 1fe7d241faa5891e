package codec;

import org.apache.commons.codec.binary.Hex;

/**
 * Bytes to lower-case hex text (the request transport's framing).
 */
public class HexEncoder {

    public String encode(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
