/*
 * Measures a file, or a directory by recursively summing the lengths of all files beneath it. It
 * then formats the total as a two-decimal string in B, KB, MB or GB using 1024-based units.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtil {

    //get formatted file or directory size
    public static String getFormattedSize(String filePath){
        File file = new File(filePath);
        long size = 0;

        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    public static long getDirectorySize(File file) throws IOException {
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size += getDirectorySize(flist[i]);
            } else {
                size += getFileLength(flist[i]);
            }
        }
        return size;
    }

    public static long getFileLength(File file) throws IOException {
        long size = 0;
        // A path that doesn't exist counts as 0 bytes rather than failing.
        if (file.exists()) {
            size = file.length();
        } else {
            size = 0;
        }
        return size;
    }

    public static String formatSize(long size) {
        //1KB = 1024B 1MB = 1024KB

        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeStr = "";
        // Zero is a special case; every other size uses the "#.00" pattern, so 1536 gives
        // 1536/1024 = 1.5, shown as "1.50KB", and 512 gives "512.00B".
        if (size == 0) {
            fileSizeStr = "0B";
        } else if( size < 1024 ) {
            fileSizeStr = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeStr = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeStr = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeStr = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeStr;
    }
}
