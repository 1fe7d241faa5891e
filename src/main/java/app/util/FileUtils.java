/*
 * Static file helpers built around readStreamBytes, which reads a whole stream into memory and
 * closes it; readFileText and copyFile use it. Failure handling differs by method: writeFile and
 * readStreamBytes throw, readFileText and fileMd5 return "", copyFile returns false, and
 * deleteFile reports nothing.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The external cache when there is one, else the internal cache.
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks, and n is how many bytes this read filled, so only that prefix is
        // written.
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closes the caller's stream even when reading fails, so whoever passes a stream in
            // gives up ownership of it.
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * UTF-8 text of the file; "" when it is missing or unreadable.
     */
    public static String readFileText(String path) {
        try {
            // The UTF-8 decode can throw UnsupportedEncodingException, which is an IOException, so
            // it also ends in "".
            return new String(readStreamBytes(new FileInputStream(path)), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file with the text, creating its folder first.
     */
    public static void writeFile(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
            // below throws instead.
            file.getParentFile().mkdirs();
        }
        // Opening without append truncates an existing file before anything is written.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * False when the copy failed.
     */
    public static boolean copyFile(String from, String to) {
        try {
            byte[] bytes = readStreamBytes(new FileInputStream(from));
            // getAbsoluteFile gives a bare name such as "x.txt" a parent folder, so getParentFile
            // is not null here.
            new File(to).getAbsoluteFile().getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(to);
            out.write(bytes);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are removed first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The delete() result is ignored, so an entry that cannot be removed stays without notice.
        file.delete();
    }

    /**
     * Lower-case hex MD5 of the file's bytes; "" when it cannot be read.
     */
    public static String fileMd5(String path) {
        try {
            InputStream in = new FileInputStream(path);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // b & 0xFF turns the signed byte into 0–255, so %02x prints two digits: byte -1
                // becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Also reached for a missing file or an unavailable MD5 algorithm, since the catch
            // takes every Exception.
            return "";
        }
    }
}
