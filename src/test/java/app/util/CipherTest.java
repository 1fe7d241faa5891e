package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.core.Md5Util;

import org.junit.Test;

public class CipherTest {

    @Test
    public void aesRoundTripsAndMd5MatchesKnownDigest() {
        String secret = AesCipher.encryptWithDefault("卡密 ABC-123");
        assertNotEquals("卡密 ABC-123", secret);
        assertEquals("卡密 ABC-123", AesCipher.decryptWithDefault(secret));
        assertEquals("卡密 ABC-123", AesCipher.decrypt(AesCipher.key, AesCipher.encrypt(AesCipher.key, "卡密 ABC-123")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
        assertEquals("", Md5Util.md5Hex(""));
    }
}
