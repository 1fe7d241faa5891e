/*
 * Checks the ciphers and digest helpers. It covers AES round trips with the default and explicit
 * key, MD5 of "abc", XOR with a password both ways, and AES failures raised as
 * IllegalArgumentException with the cause kept.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.core.AesUtil;
import app.core.Md5Util;

import java.io.ByteArrayInputStream;

import javax.crypto.BadPaddingException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class CipherTest {

    @Test
    public void aesRoundTripsAndMd5MatchesKnownDigest() {
        String secret = AesCipher.encryptWithDefault("卡密 ABC-123");
        assertNotEquals("卡密 ABC-123", secret);
        assertEquals("卡密 ABC-123", AesCipher.decryptWithDefault(secret));
        assertEquals("卡密 ABC-123", AesCipher.decrypt(AesCipher.key, AesCipher.encrypt(AesCipher.key, "卡密 ABC-123")));
        // "abc" has a standard published MD5 digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
        assertEquals("", Md5Util.md5Hex(""));
    }

    @Test
    public void xorWithAPasswordRoundTrips() throws Exception {
        byte[] data = "卡密 ABC-123".getBytes("utf-8");
        byte[] xored = IOUtils.toByteArray(XorCipher.xorWithKey(new ByteArrayInputStream(data), "secret"));
        // In UTF-8, 卡 and 密 take three bytes each and the space one, so byte 7 is 'A'. It must
        // come out as 'A' XOR 13.
        assertEquals('A' ^ 13, xored[7]);
        // xorWithKeyCopy with the same password restores the original bytes.
        assertArrayEquals(data, IOUtils.toByteArray(XorCipher.xorWithKeyCopy(new ByteArrayInputStream(xored), "secret")));
    }

    @Test
    public void aesFailureReachesTheCallerWithItsCause() {
        String secret = AesUtil.encrypt("{\"Type\":1}");
        // A wrong 16-character key makes decryption fail. The failure must arrive as
        // IllegalArgumentException wrapping BadPaddingException.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> AesUtil.decrypt("0123456789abcdef", secret)).getCause() instanceof BadPaddingException);
        // "abc" is not valid ciphertext, and that also surfaces as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AesCipher.decrypt(AesCipher.key, "abc"));
        assertThrows(IllegalArgumentException.class, () -> AesUtil.encrypt("short", "x"));
    }
}
