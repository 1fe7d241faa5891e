/*
 * Tests ZipOutUtil's copy helpers and ZipRebuilder against a three-entry archive built in a
 * temporary folder. One copy excludes the signature entry while recording the listener calls in
 * order; another checks that copying an entry closes the stream read from the source. The
 * rebuilder replaces, skips and copies entries, and even without a source it still leaves a valid,
 * empty zip behind.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.manager.farmer.utils.ZipOutUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipCopyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File source() throws Exception {
        File zip = tmp.newFile("source.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            ZipOutUtil.writeEntry(zos, "AndroidManifest.xml", "manifest".getBytes());
            ZipOutUtil.writeEntry(zos, "META-INF/CERT.SF", "signature".getBytes());
            // A larger all-zero entry checks that bulk content survives a copy byte for byte.
            ZipOutUtil.writeEntry(zos, "classes.dex", new byte[30000]);
        }
        return zip;
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        // Yields null when the entry is absent; otherwise it reads the whole entry.
        return zip.getEntry(name) == null ? null : IOUtils.toByteArray(zip.getInputStream(zip.getEntry(name)));
    }

    @Test
    public void copyLeavesExcludedEntryOutAndReportsProgress() throws Exception {
        File out = tmp.newFile("out.zip");
        List<String> steps = new ArrayList<>();
        // The test never closes the output before reading it back, so copyZipExcluding must finish
        // the zip itself, or the read at the end would fail.
        ZipOutUtil.copyZipExcluding(new ZipFile(source()), new ZipOutputStream(new FileOutputStream(out)),
                Collections.singletonList("META-INF/CERT.SF"), new ZipOutUtil.ProgressListener() {
                    public void onStep(ZipOutUtil.Step step) {
                        steps.add(step.name());
                    }

                    public void onProgress(int entryPos, int count) {
                        steps.add(entryPos + "/" + count);
                    }
                });
        // The trace is one progress call with 0 of 3, then START and COPY_FILE, two progress calls
        // whose second argument is now 0, then OUTPUT and FINISH.
        assertEquals(Arrays.asList("0/3", "START", "COPY_FILE", "0/0", "1/0", "OUTPUT", "FINISH"), steps);
        try (ZipFile copy = new ZipFile(out)) {
            // Two of the three entries remain, because CERT.SF was excluded.
            assertEquals(2, copy.size());
            assertArrayEquals("manifest".getBytes(), read(copy, "AndroidManifest.xml"));
            assertArrayEquals(new byte[30000], read(copy, "classes.dex"));
        }
    }

    @Test
    public void copyEntryClosesTheEntryStream() throws Exception {
        List<String> closed = new ArrayList<>();
        // The anonymous subclass wraps each entry stream so that closing it records the entry's
        // name.
        ZipFile zip = new ZipFile(source()) {
            @Override
            public java.io.InputStream getInputStream(java.util.zip.ZipEntry entry) throws java.io.IOException {
                return new java.io.FilterInputStream(super.getInputStream(entry)) {
                    @Override
                    public void close() throws java.io.IOException {
                        closed.add(entry.getName());
                        super.close();
                    }
                };
            }
        };
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp.newFile("one.zip")))) {
            ZipOutUtil.copyEntry(zos, zip.getEntry("classes.dex"), zip);
        }
        zip.close();
        // Exactly one close, for classes.dex, shows that copyEntry closes the stream it opened.
        assertEquals(Collections.singletonList("classes.dex"), closed);
    }

    @Test
    public void rebuilderReplacesSkipsAndCopiesTheRest() throws Exception {
        File out = new File(tmp.getRoot(), "rebuilt.zip");
        ZipRebuilder rebuilder = new ZipRebuilder(out.getPath()).withSource(new ZipFile(source()));
        // skippedNames is filled directly; names in it are left out of the rebuilt zip.
        rebuilder.skippedNames.add("META-INF/CERT.SF");
        // An added entry that shares a source entry's name replaces it: the output keeps two
        // entries, with the new bytes.
        rebuilder.addEntry("AndroidManifest.xml", "changed".getBytes());
        rebuilder.finish();
        try (ZipFile copy = new ZipFile(out)) {
            assertEquals(2, copy.size());
            assertArrayEquals("changed".getBytes(), read(copy, "AndroidManifest.xml"));
            assertNull(copy.getEntry("META-INF/CERT.SF"));
            assertArrayEquals(new byte[30000], read(copy, "classes.dex"));
        }
    }

    @Test
    public void rebuilderWithoutSourceStillClosesItsOutput() throws Exception {
        File out = new File(tmp.getRoot(), "empty.zip");
        // finish throws FileNotFoundException without a source, yet the output still opens as a
        // zip with no entries, so it was closed on that path too.
        assertThrows(FileNotFoundException.class, new ZipRebuilder(out.getPath())::finish);
        try (ZipFile copy = new ZipFile(out)) {
            assertEquals(0, copy.size());
        }
    }
}
