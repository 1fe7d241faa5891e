package com.xml.printer.chunks;

import android.content.Context;

import com.xml.printer.IntWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One chunk of Android binary XML: an 8-byte header (type, header size, total size) and a body.
 */
public abstract class Chunk<H extends Chunk.Header> {

    /** The fixed part of a chunk header; size is filled in when the chunk is written. */
    public static class Header {
        public final short type;
        public final short headerSize;
        public int size;

        public Header(int type, int headerSize) {
            this.type = (short) type;
            this.headerSize = (short) headerSize;
        }

        public void write(IntWriter w) throws IOException {
            w.write(type);
            w.write(headerSize);
            w.write(size);
        }
    }

    public final H header;
    protected final Chunk parent;
    protected final Context context;

    protected Chunk(Chunk parent, Context context, H header) {
        this.parent = parent;
        this.context = parent != null ? parent.context : context;
        this.header = header;
    }

    public Chunk getParent() {
        return parent;
    }

    /** The document this chunk belongs to. */
    public XmlChunk getRoot() {
        Chunk c = this;
        while (!(c instanceof XmlChunk)) {
            c = c.parent;
        }
        return (XmlChunk) c;
    }

    /** Writes the header with the size of the body that writeBody gives, then the body. */
    public void write(IntWriter w) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeBody(new IntWriter(bytes));
        header.size = 8 + bytes.size();
        header.write(w);
        writeRaw(w, bytes.toByteArray());
    }

    /** Everything after the 8-byte header, the rest of the header included. */
    protected abstract void writeBody(IntWriter w) throws IOException;

    protected static void writeRaw(IntWriter w, byte[] data) throws IOException {
        w.os.write(data);
        w.pos += data.length;
    }
}
