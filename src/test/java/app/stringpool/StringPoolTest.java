/*
 * Checks that StringPool round-trips through write and read. Strings come back in order in both
 * UTF-16 and UTF-8, indexOf finds them, and style data survives a rewrite with longer strings. An
 * entry that fails to decode reads as null without stopping indexOf. write() serialises a string
 * array using a pool's own settings, read() parses the bytes back, and list() flattens a pool
 * through copyTo.
 */
package app.stringpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.binary.BinaryReader;
import app.binary.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringPoolTest {

    /** One style on string 0: span "b" (string 1) over chars 0..3, then the end markers. */
    static final int[] SPANS = {1, 0, 3, -1, -1, -1};

    static byte[] write(StringPool pool, String... strings) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output combines the pool's settings (encoding, flags, styles) with the given
        // strings, so a pool that was read back can be written again with new ones.
        pool.write(strings, new BinaryWriter(out));
        return out.toByteArray();
    }

    static StringPool read(byte[] data) throws Exception {
        return StringPool.read(new BinaryReader(new ByteArrayInputStream(data)));
    }

    @Test
    public void styledPoolReadsChangesAndReadsBackInBothEncodings() throws Exception {
        // false covers UTF-16 and true covers UTF-8; flags is set to match utf8 in each pass.
        for (boolean utf8 : new boolean[] {false, true}) {
            StringPool styled = new StringPool();
            styled.utf8 = utf8;
            styled.flags = utf8 ? 0x100 : 0;
            // Declares one style, with styles and stylesStart describing it and SPANS as its span
            // data.
            styled.styleCount = 1;
            styled.styles = new int[] {0};
            styled.stylesStart = 1;
            styled.extra = SPANS;
            StringPool pool = read(write(styled, "bold text", "b", "中文"));
            assertEquals(Arrays.asList("bold text", "b", "中文"), list(pool));
            assertEquals(2, pool.indexOf("中文"));
            // A string absent from the pool gives -1.
            assertEquals(-1, pool.indexOf("missing"));

            // longer strings and one more: the style data must still be found after them
            StringPool changed = read(write(pool, "bold text, now longer", "b", "中文", "新的"));
            assertEquals(Arrays.asList("bold text, now longer", "b", "中文", "新的"), list(changed));
            // The rewritten pool must keep the encoding, the style offsets and the span data it
            // was read with.
            assertEquals(utf8, changed.utf8);
            assertArrayEquals(new int[] {0}, changed.styles);
            assertArrayEquals(SPANS, changed.extra);
        }
    }

    @Test
    public void indexOfSearchesPastAnEntryThatFailedToDecode() throws Exception {
        StringPool utf8 = new StringPool();
        utf8.utf8 = true;
        utf8.flags = 0x100;
        byte[] data = write(utf8, "\u00e9", "b");
        // the first byte of "\u00e9", after the 36-byte header and its two length bytes
        data[38] = (byte) 0xFF;
        // 0xFF never occurs in valid UTF-8, so string 0 reads back as null.
        StringPool pool = read(data);
        assertNull(pool.getString(0));
        // indexOf must step over the null entry and still find "b" at 1.
        assertEquals(1, pool.indexOf("b"));
    }

    static List<String> list(StringPool pool) {
        List<String> strings = new ArrayList<>();
        // copyTo appends the pool's strings to the list in pool order.
        pool.copyTo(strings);
        return strings;
    }
}
