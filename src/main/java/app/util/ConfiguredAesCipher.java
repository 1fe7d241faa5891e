package app.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.HexDecoder;
import codec.HexEncoder;

public class ConfiguredAesCipher {
    /**
     * Default key, read from UserStore once when the class is first loaded.
     */
    public static String key = UserStore.getCipherKey();

    /**
     * Expects hex ciphertext; any failure reaches the caller as an IllegalArgumentException with its
     * cause. Trim removes surrounding whitespace from the plaintext.
     */
    public static String decrypt(String key, String data) {
        byte[] bytes = null;
        try {
            Key k = toKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, k);
            bytes = cipher.doFinal(new HexDecoder().decode(data));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return new String(bytes).trim();
    }

    /**
     * Uses the platform default charset for the plaintext; a failure reaches the caller as an
     * IllegalArgumentException with its cause.
     */
    public static String encrypt(String key, String data) {
        byte[] bytes = null;
        try {
            Key k = toKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            bytes = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return new HexEncoder().encode(bytes);
    }

    /**
     * Key bytes come straight from the string, so the string must encode to 16, 24 or 32 bytes for
     * AES.
     */
    public static Key toKey(String key) {
        try {
            return new SecretKeySpec(key.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static String decryptWithDefault(String data) {
        return decrypt(key, data);
    }

    public static String encryptWithDefault(String data) {
        return encrypt(key, data);
    }
}
