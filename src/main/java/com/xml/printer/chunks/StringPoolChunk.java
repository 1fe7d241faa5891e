package com.xml.printer.chunks;

import app.binary.BinaryWriter;
import app.stringpool.StringPool;

import com.xml.printer.IntWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The document's string pool. Attribute names that have a resource id come first, one entry per
 * (name, id), in the order of the resource map; every other string follows once.
 */
public class StringPoolChunk extends Chunk<Chunk.Header> {

    public enum Encoding {
        UNICODE, UTF8
    }

    public Encoding encoding;
    public final List<String> strings = new ArrayList<>();
    public final List<Integer> resourceIds = new ArrayList<>();
    private final Map<String, Integer> index = new HashMap<>();

    public StringPoolChunk(Chunk parent, Encoding encoding) {
        super(parent, null, new Header(0x0001, 0x1c));
        this.encoding = encoding;
    }

    /** Adds an attribute name with its resource id; must be called before any add(String). */
    public int addAttributeName(String name, int id) {
        String key = name + '\0' + id;
        Integer i = index.get(key);
        if (i == null) {
            i = strings.size();
            strings.add(name);
            resourceIds.add(id);
            index.put(key, i);
        }
        return i;
    }

    /** Index of the string, added when new; null gives -1 (no string). */
    public int add(String s) {
        if (s == null) {
            return -1;
        }
        Integer i = index.get(s);
        if (i == null) {
            i = strings.size();
            strings.add(s);
            index.put(s, i);
        }
        return i;
    }

    public int indexOf(String s) {
        Integer i = s == null ? null : index.get(s);
        return i == null ? -1 : i;
    }

    public int indexOf(String name, int id) {
        Integer i = index.get(name + '\0' + id);
        return i == null ? -1 : i;
    }

    @Override
    public void write(IntWriter w) throws IOException {
        // app.stringpool writes the whole chunk, its header included.
        StringPool pool = new StringPool();
        pool.utf8 = encoding == Encoding.UTF8;
        pool.flags = pool.utf8 ? 0x100 : 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pool.write(strings.toArray(new String[0]), new BinaryWriter(bytes));
        writeRaw(w, bytes.toByteArray());
    }

    @Override
    protected void writeBody(IntWriter w) {
    }
}
