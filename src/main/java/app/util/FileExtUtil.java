package app.util;

/**
 * File name extensions.
 */
public class FileExtUtil {

    /** The text after the last dot of the path's last segment, or "" when it has none. */
    public static String getFileExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
