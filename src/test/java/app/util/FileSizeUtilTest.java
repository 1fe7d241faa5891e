/*
 * Checks that FileSizeUtil formats byte counts with two decimals and a unit suffix, and that it
 * measures sizes beyond the int range, both for one file and for the folder that holds it.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSizeUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatsEachUnit() {
        // Zero is the one input shown without decimals.
        assertEquals("0B", FileSizeUtil.formatSize(0));
        assertEquals("512.00B", FileSizeUtil.formatSize(512));
        // Units step by 1024: 1536 is 1.5 × 1024, hence 1.50KB.
        assertEquals("1.50KB", FileSizeUtil.formatSize(1536));
        assertEquals("2.00MB", FileSizeUtil.formatSize(2L * 1048576));
        assertEquals("3.00GB", FileSizeUtil.formatSize(3L * 1073741824));
    }

    @Test
    public void measuresAFileOverTwoGigabytes() throws Exception {
        File big = tmp.newFile("big.apk");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength gives the file 3 × 1024³ bytes without writing them, which is past
            // Integer.MAX_VALUE.
            file.setLength(3L * 1073741824);
        }
        assertEquals("3.00GB", FileSizeUtil.getFormattedSize(big.getPath()));
        // The temporary root holds only big.apk, so the folder's total equals the file's size.
        assertEquals("3.00GB", FileSizeUtil.getFormattedSize(tmp.getRoot().getPath()));
    }
}
