package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import codec.HexEncoder;

public class XorStreamCipher {
    public static InputStream xorDecrypt(InputStream input, String password)
            throws IOException, NoSuchAlgorithmException {
        byte[] buffer = new byte[1024];
        byte[] dataXor = new byte[1024];
        InputStream is = input;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int pass = 0;
        int len = 0;

        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(XorStreamCipher.digestHex(password));
        password = m.replaceAll("").trim();
        //循环读取
        while ((len = is.read(buffer)) > 0) {
            for (int i = 0; i < len; i++) {
                pass = Integer.parseInt(password);
                dataXor[i] = (byte) (buffer[i] ^ pass);
            }
            baos.write(dataXor, 0, len);
            baos.flush();
        }
        InputStream isNew = new ByteArrayInputStream(baos.toByteArray());
        is.close();

        return isNew;
    }

    public static String digestHex(String content)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String md5Content = new HexEncoder().encode(
                md5.digest(content.getBytes("utf-8")));
        return md5Content;
    }
}
