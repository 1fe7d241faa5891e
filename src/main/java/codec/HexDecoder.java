package codec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex text (either case) back to bytes.
 */
public class HexDecoder {

    public byte[] decode(String hex) throws DecoderException {
        return Hex.decodeHex(hex.trim());
    }
}
