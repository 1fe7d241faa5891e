/*
 * Writes a new zip at outputPath that holds the entries added through addEntry, plus every source
 * entry that was neither already written nor listed in skippedNames. Calls must come in order:
 * construct, which opens the output file, then withSource, then any addEntry calls, then finish.
 * finish copies the remaining source entries and closes both archives.
 */
package app.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip包的创建和重写工具类,主要用于修改已有的Zip文件;添加、修改、替换文件的操作
 */
public class ZipRebuilder {


    public String outputPath;

    public List<String> writtenNames = new ArrayList<>();
    public List<String> skippedNames = new ArrayList<>();

    public ZipFile sourceZip;
    public List<String> sourceNames = new ArrayList<>();

    public ZipOutputStream zipStream;

    public ZipRebuilder(String output) throws FileNotFoundException {
        outputPath = output;
        zipStream = new ZipOutputStream(new FileOutputStream(output));
    }

    /**
     * 添加一个入口
     * @param name 入口名称
     * @param data 入口的数据byte[]
     * @throws IOException ex
     */
    public void addEntry(String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        zipStream.putNextEntry(entry);
        zipStream.write(data);
        zipStream.closeEntry();
        // Recording the name makes finish skip the source entry with the same name, so an added
        // entry replaces it; adding one name twice makes ZipOutputStream reject the duplicate.
        writtenNames.add(name);
    }

    public ZipRebuilder withSource(ZipFile source) {
        sourceZip = source;
        collectEntryNames(source);
        return this;
    }

    public void finish() throws IOException {
        // closes the output and the source (when set) however the copy ends
        try (ZipOutputStream output = zipStream; ZipFile input = sourceZip) {
            // A null source is allowed as a try-with-resources resource and is simply not closed;
            // the output stream is still closed as this exception propagates.
            if (sourceZip == null) {
                throw new FileNotFoundException("the input file not found!");
            }

            for (String name : sourceNames) {
                if (skippedNames.contains(name))
                    continue;
                if (writtenNames.contains(name))
                    continue;
                ZipEntry source = sourceZip.getEntry(name);
                byte[] content = FileUtils.readStreamBytes(sourceZip.getInputStream(source));
                // The new entry carries only the name, so copied content is written with the
                // output stream's default settings, not the source entry's other metadata.
                ZipEntry entry = new ZipEntry(name);
                zipStream.putNextEntry(entry);
                zipStream.write(content);
                zipStream.closeEntry();
            }
        }
    }


    public final void collectEntryNames(ZipFile source) {
        Enumeration<? extends ZipEntry> es = source.entries();
        while (es.hasMoreElements()) {
            ZipEntry entry = es.nextElement();
            String name = entry.getName();
            sourceNames.add(name);
        }
    }
}
