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
            StringBuilder stringBuilder = new StringBuilder();
            for (byte myBs : bs) {
                String tmp = Integer.toHexString(myBs & 0xFF);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                stringBuilder.append(tmp);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
