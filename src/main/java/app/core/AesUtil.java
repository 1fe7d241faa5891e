package app.core;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.HexDecoder;
import codec.HexEncoder;

public class AesUtil {

    public static String DEFAULT_KEY = "AES_KEY_16_BYTES";

    public static String decrypt(String s) {
        return AesUtil.decrypt(DEFAULT_KEY, s);
    }

    public static String encrypt(String s) {
        return AesUtil.encrypt(DEFAULT_KEY, s);
    }

    public static String decrypt(String key, String hexString) {
        byte[] data = null;
        try {
            Key k = makeKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, k);
            data = new HexDecoder().decode(hexString);
            data = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return new String(data).trim();
    }

    public static String encrypt(String key, String s) {
        byte[] data = null;
        try {
            Key k = makeKey(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            data = s.getBytes();
            data = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        return new HexEncoder().encode(data);
    }

    public static Key makeKey(String str) {
        Key k;
        try {
            k = new SecretKeySpec(str.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return k;
    }
}
