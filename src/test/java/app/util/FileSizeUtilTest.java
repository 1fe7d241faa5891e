package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeUtilTest {

    @Test
    public void formatsEachUnit() {
        assertEquals("0B", FileSizeUtil.formatSize(0));
        assertEquals("512.00B", FileSizeUtil.formatSize(512));
        assertEquals("1.50KB", FileSizeUtil.formatSize(1536));
        assertEquals("2.00MB", FileSizeUtil.formatSize(2L * 1048576));
        assertEquals("3.00GB", FileSizeUtil.formatSize(3L * 1073741824));
    }
}
