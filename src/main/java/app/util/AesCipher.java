/*
 * Encrypts strings with AES (ECB mode, PKCS5 padding) into hex text and decrypts such hex back to
 * strings. The key is built from the key string's bytes by toKey. The WithDefault variants pass
 * the static key field. Any failure in encrypt or decrypt is printed and rethrown as an
 * IllegalArgumentException that wraps the cause.
 */
package app.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.HexDecoder;
import codec.HexEncoder;

public class AesCipher {
    /**
     * Mutable default key read at each call of decryptWithDefault and encryptWithDefault.
     */
    public static String key = "AES_KEY_16_BYTES";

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
        // Decoded with the platform default charset, the same charset encrypt uses; trim also
        // removes padding spaces a caller may have added.
        return new String(bytes).trim();
    }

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

    public static Key toKey(String key) {
        try {
            // AES accepts only 16-, 24- or 32-byte keys, so a key string of another byte length
            // fails later in Cipher.init.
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
