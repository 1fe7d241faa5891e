/*
 * Scrambles or restores a stream by XOR-ing every byte with one key derived from a password.
 * Because XOR undoes itself, the same call with the same password both encodes and decodes. The
 * whole input is read into memory, the input stream is closed, and the result comes back as a new
 * in-memory stream. xorWithKeyCopy runs the same steps as xorWithKey.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import codec.HexEncoder;

public class XorCipher {

    public static InputStream xorWithKey(InputStream ins, String pwd) throws IOException, NoSuchAlgorithmException {
        byte[] indata = new byte[1024];
        byte[] outdata = new byte[1024];

        ByteArrayOutputStream fb = new ByteArrayOutputStream();
        byte[] re;

        String regEx = "[^0-9]";
        Pattern pattern = Pattern.compile(regEx);
        // The key is the decimal number made from the digit characters of the password's MD5 hex
        // string; intValue keeps only its low 32 bits.
        Matcher m = pattern.matcher(md5Hex(pwd));
        pwd = m.replaceAll("").trim();
        int key = new BigInteger(pwd).intValue();

        while (true) {
            int len = ins.read(indata);
            if (len <= 0) {
                break;
            } else {
                for (int i = 0 ; i < len ; i ++) {
                    // After the byte cast only the key's low 8 bits take effect: a key of 300
                    // (0x12C) acts as 0x2C, so input byte 0x41 becomes 0x6D.
                    outdata[i] = (byte) (indata[i] ^ key);
                }
                fb.write(outdata,0, len);
                fb.flush();
            }
        }
        re = fb.toByteArray();
        InputStream in = new ByteArrayInputStream(re);
        ins.close();
        return in;
    }

    public static InputStream xorWithKeyCopy(InputStream ins, String pwd) throws IOException, NoSuchAlgorithmException {
        byte[] indata = new byte[1024];
        byte[] outdata = new byte[1024];

        ByteArrayOutputStream fb = new ByteArrayOutputStream();
        byte[] re;

        String regEx = "[^0-9]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher m = pattern.matcher(md5Hex(pwd));
        pwd = m.replaceAll("").trim();
        int key = new BigInteger(pwd).intValue();

        while (true) {
            int len = ins.read(indata);
            if (len <= 0) {
                break;
            } else {
                for (int i = 0 ; i < len ; i ++) {
                    outdata[i] = (byte) (indata[i] ^ key);
                }
                fb.write(outdata,0, len);
                fb.flush();
            }
        }
        re = fb.toByteArray();
        InputStream in;
        in = new ByteArrayInputStream(re);
        ins.close();
        return in;
    }

    public static String md5Hex(String var) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The password is hashed as UTF-8 bytes, so the same text gives the same key whatever the
        // platform's default charset.
        byte[] result = md5.digest(var.getBytes("utf-8"));
        return new HexEncoder().encode(result);
    }
}
