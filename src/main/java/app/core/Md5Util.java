package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hex(String src) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(src)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(src.getBytes());
            String md5Str = new String();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte myBs : bs) {
                String tmp = Integer.toHexString(myBs & 0xFF);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                stringBuilder.append(tmp);
            }
            md5Str = stringBuilder.toString();
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
