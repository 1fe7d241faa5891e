/*
 * Checks that AxmlUtils encodes XML text into Android binary XML and prints it back, whether it
 * starts from strings, bytes or files and with either string-pool encoding. It also checks that
 * Android's own XmlBlock parser reads the encoded bytes with the right typed values. A second test
 * checks that IntWriter counts a placeholder's bytes in its position.
 */
package com.xml.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;

import com.xml.printer.chunks.StringPoolChunk;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AxmlUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The android namespace; obtainStyledAttributes below only finds attributes encoded in it.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * A single document covering a namespace, plain attributes, an int, strings, a resource
     * reference, a boolean, a float, a color, a dimension and an escaped plain value.
     */
    static final String DOC = "<manifest xmlns:android=\"" + ANDROID + "\" package=\"com.demo.app\"\n"
            + "    android:versionCode=\"3\" android:versionName=\"1.2.0\">\n"
            + "  <application android:label=\"@string/app_name\" android:enabled=\"true\">\n"
            + "    <activity android:name=\".Main\"/>\n"
            + "  </application>\n"
            + "  <item android:alpha=\"0.5\" android:textColor=\"#FF0000\" android:layout_width=\"12dp\" note=\"a &lt; b\"/>\n"
            + "</manifest>\n";

    @Test
    public void encodedDocumentReadsBackAsTextAndThroughAndroidsParser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The resource id of app_name. The encoder resolves @string/app_name to it, so the printed
        // text shows it as @ followed by eight hex digits.
        int appName = context.getResources().getIdentifier("string/app_name", null, context.getPackageName());
        byte[] binary = AxmlUtils.encode(DOC);

        String text = AxmlUtils.decode(binary);
        // The printer writes values from their typed form and in its own attribute order, so 12dp
        // comes back as 12.0dp and the attributes differ in order from the source.
        assertTrue(text, text.contains("<manifest xmlns:android=\"" + ANDROID + "\" android:versionCode=\"3\""
                + " android:versionName=\"1.2.0\" package=\"com.demo.app\">"));
        assertTrue(text, text.contains(String.format("<application android:label=\"@%08X\" android:enabled=\"true\">", appName)));
        assertTrue(text, text.contains("<activity android:name=\".Main\" />\n    </application>"));
        assertTrue(text, text.contains("<item android:textColor=\"#FF0000\" android:layout_width=\"12.0dp\""
                + " android:alpha=\"0.5\" note=\"a &lt; b\" />\n</manifest>"));
        // the printed text encodes to the same document
        assertEquals(text, AxmlUtils.decode(AxmlUtils.encodeString(text)));

        // files: text file to binary file, printed back through AXMLPrinter.main
        File xml = tmp.newFile("doc.xml");
        FileUtils.writeStringToFile(xml, DOC, "UTF-8");
        File axml = new File(tmp.getRoot(), "doc.axml");
        AxmlUtils.encode(xml.getPath(), axml.getPath());
        // the text file is closed once encoded: no open descriptor of this process points at it
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Reads /proc/self/fd, so this check needs Linux; no open descriptor's target may be
            // the text file.
            assertNotEquals(xml.getCanonicalPath(), fd.getCanonicalPath());
        }
        assertEquals(text, new String(AxmlUtils.decode(axml.getPath()), "UTF-8"));
        // a UTF-8 string pool prints the same
        Encoder.Config.encoding = StringPoolChunk.Encoding.UTF8;
        try {
            assertEquals(text, AxmlUtils.decode(AxmlUtils.encodeByte(DOC.getBytes("UTF-8"))));
        } finally {
            Encoder.Config.encoding = StringPoolChunk.Encoding.UNICODE;
        }
        try {
            // Plain text bytes are refused with an IOException rather than misread.
            AxmlUtils.decode(DOC.getBytes("UTF-8"));
            fail();
        } catch (IOException e) {
            assertEquals("Not a binary XML document", e.getMessage());
        }

        // Android's parser reads the same bytes that decode printed.
        XmlResourceParser parser = new XmlBlock(binary).newParser();
        int tags = 0;
        // Only start tags are counted: manifest, application, activity and item make 4.
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            tags++;
            if (parser.getName().equals("manifest")) {
                assertEquals("com.demo.app", parser.getAttributeValue(null, "package"));
                assertEquals(3, parser.getAttributeIntValue(ANDROID, "versionCode", 0));
            } else if (parser.getName().equals("application")) {
                // Resolving label through obtainStyledAttributes shows that the reference became a
                // real resource id.
                TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), new int[] {android.R.attr.label});
                assertEquals(context.getString(appName), a.getString(0));
                a.recycle();
            } else if (parser.getName().equals("item")) {
                TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), new int[] {
                        android.R.attr.textColor, android.R.attr.layout_width, android.R.attr.alpha});
                assertEquals(0xFFFF0000, a.getColor(0, 0));
                // 12dp resolves to 12 times the screen density, in pixels.
                assertEquals(12 * context.getResources().getDisplayMetrics().density, a.getDimension(1, 0), 0.001);
                assertEquals(0.5f, a.getFloat(2, 0), 0.0001);
                // The escaped &lt; is stored unescaped, as a plain string.
                assertEquals("a < b", parser.getAttributeValue(null, "note"));
                a.recycle();
            }
        }
        assertEquals(4, tags);
    }

    @Test
    public void placeHolderCountsTowardsThePosition() throws Exception {
        IntWriter w = new IntWriter(new java.io.ByteArrayOutputStream());
        w.write(1);
        w.writePlaceHolder(8, "size");
        w.write((short) 2);
        // An int takes 4 bytes, the placeholder 8 and the short 2, so the position is 4 + 8 + 2 =
        // 14.
        assertEquals(14, w.getPos());
    }
}
