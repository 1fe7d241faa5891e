/*
 * Turns an Android binary XML document into indented XML text. decode walks the chunks in order
 * while keeping the string pool, a map from namespace URI to prefix, and the declarations not yet
 * written. It builds the whole text and then writes it once to out. Start-element chunks write the
 * tag and its attributes, end-element chunks close them, text chunks write escaped text, and other
 * chunk types are skipped by their size. string, name and value resolve pool indexes.
 */
package com.xml.printer;

import app.binary.BinaryReader;
import app.stringpool.StringPool;

import com.xml.printer.chunks.ValueChunk;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Prints Android binary XML as XML text (UTF-8) to {@link #out}.
 */
public class AXMLPrinter {

    /** Where decode prints; callers point it at their own stream. */
    public static PrintStream out = System.out;

    /** Decodes the binary XML file args[0] to out. */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Usage: AXMLPrinter <binary xml file>");
            return;
        }
        // try-with-resources closes the file even when decode throws.
        try (InputStream in = new FileInputStream(args[0])) {
            decode(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void decode(InputStream input) throws IOException {
        // Reads the whole input into memory as little-endian, the byte order of the format; the
        // absolute gets below never move the buffer position.
        ByteBuffer b = ByteBuffer.wrap(IOUtils.toByteArray(input)).order(ByteOrder.LITTLE_ENDIAN);
        // The 8-byte header must be present before its type, header size and total size can be
        // read.
        if (b.remaining() < 8 || b.getShort(0) != 0x0003) {
            throw new IOException("Not a binary XML document");
        }
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        StringPool pool = null;
        Map<String, String> prefixes = new HashMap<>();
        List<String> declared = new ArrayList<>();
        int depth = 0;
        boolean open = false;
        // Caps the header's document size at the bytes actually read, so a truncated file ends the
        // loop instead of reading past the buffer.
        int end = Math.min(b.getInt(4), b.limit());
        // The first chunk starts after the document header, whose length is stored at offset 2.
        for (int pos = b.getShort(2); pos + 8 <= end; ) {
            int type = b.getShort(pos) & 0xffff;
            // body is where the chunk's own fields begin, past its header, whose length is stored
            // at offset 2 of the chunk.
            int body = pos + (b.getShort(pos + 2) & 0xffff);
            int size = b.getInt(pos + 4);
            // A size below 8 would stall or reverse the walk, and one past end would read outside
            // the document, so both abort.
            if (size < 8 || pos + size > end) {
                throw new IOException("Bad chunk size " + size + " at " + pos);
            }
            if (type == 0x0001) {
                // Parsed from the pool's own byte range; any string reference met before a pool
                // chunk throws in string.
                pool = StringPool.read(new BinaryReader(new ByteArrayInputStream(b.array(), pos, size)));
            } else if (type == 0x0100) {
                String prefix = string(pool, b.getInt(body));
                String uri = string(pool, b.getInt(body + 4));
                // Keyed by URI, because names refer to their namespace by the URI's pool index.
                prefixes.put(uri, prefix);
                // The declaration waits until the next start tag, which writes it.
                declared.add(" xmlns:" + prefix + "=\"" + escape(uri) + "\"");
            } else if (type == 0x0102 || type == 0x0103 || type == 0x0104) {
                // open marks a start tag whose closing bracket is still pending, and this chunk
                // decides how it ends. Example: start a then end a gives <a />, while start a then
                // start b gives <a> with <b on the next line.
                if (open) {
                    text.append(type == 0x0103 ? " />\n" : ">\n");
                }
                if (type == 0x0103) {
                    // depth drops before indenting, so the closing tag lines up with its start
                    // tag.
                    depth--;
                    // An element already closed with /> needs no closing tag.
                    if (!open) {
                        indent(text, depth).append("</").append(name(pool, prefixes, b.getInt(body), b.getInt(body + 4))).append(">\n");
                    }
                    open = false;
                } else if (type == 0x0104) {
                    indent(text, depth).append(escape(string(pool, b.getInt(body)))).append('\n');
                    open = false;
                } else {
                    indent(text, depth).append('<').append(name(pool, prefixes, b.getInt(body), b.getInt(body + 4)));
                    for (String ns : declared) {
                        text.append(ns);
                    }
                    declared.clear();
                    // The attribute start is relative to body, and attrSize is the stride between
                    // entries. Within an entry the namespace is at 0, the name at 4, the raw value
                    // at 8, the value type at 15 and the data at 16.
                    int attrStart = body + (b.getShort(body + 8) & 0xffff);
                    int attrSize = b.getShort(body + 10) & 0xffff;
                    int count = b.getShort(body + 12) & 0xffff;
                    for (int i = 0; i < count; i++) {
                        int a = attrStart + i * attrSize;
                        text.append(' ').append(name(pool, prefixes, b.getInt(a), b.getInt(a + 4))).append("=\"")
                                .append(escape(value(pool, b.getInt(a + 8), b.get(a + 15) & 0xff, b.getInt(a + 16))))
                                .append('"');
                    }
                    depth++;
                    open = true;
                }
            }
            pos += size;
        }
        // Written only after the whole document parsed, so an IOException leaves out untouched.
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static StringBuilder indent(StringBuilder text, int depth) {
        for (int i = 0; i < depth; i++) {
            text.append("    ");
        }
        return text;
    }

    private static String string(StringPool pool, int index) throws IOException {
        // A null pool means no string pool chunk came before this reference.
        if (pool == null || index >= pool.getStringCount()) {
            throw new IOException("String index " + index + " outside the string pool");
        }
        return pool.getString(index);
    }

    private static String name(StringPool pool, Map<String, String> prefixes, int ns, int name) throws IOException {
        // A negative namespace index means no namespace, and a URI with no declared prefix also
        // gives a bare name.
        String prefix = ns < 0 ? null : prefixes.get(string(pool, ns));
        return prefix == null ? string(pool, name) : prefix + ":" + string(pool, name);
    }

    /** An attribute value as XML text: its raw string when it has one, else its typed value. */
    static String value(StringPool pool, int raw, int type, int data) throws IOException {
        // A raw string takes precedence over the typed data.
        if (raw >= 0) {
            return string(pool, raw);
        }
        switch (type) {
            case ValueChunk.TYPE_STRING:
                return string(pool, data);
            case ValueChunk.TYPE_REFERENCE:
                // A reference of 0 prints as @null; any other prints as its 8-digit hex resource
                // id.
                return data == 0 ? "@null" : String.format("@%08X", data);
            case ValueChunk.TYPE_ATTRIBUTE:
                return String.format("?%08X", data);
            case ValueChunk.TYPE_FLOAT:
                return String.valueOf(Float.intBitsToFloat(data));
            case ValueChunk.TYPE_DIMENSION:
                // data & 7 picks the unit suffix, so units 0 to 5 print px, dp, sp, pt, in and mm,
                // and 6 or 7 print none.
                return ValueChunk.complexToFloat(data) + new String[] {"px", "dp", "sp", "pt", "in", "mm", "", ""}[data & 7];
            case ValueChunk.TYPE_FRACTION:
                // The value times 100 is written as a percent, with %p when the low bits are 1.
                return ValueChunk.complexToFloat(data) * 100 + ((data & 0xf) == 1 ? "%p" : "%");
            case ValueChunk.TYPE_INT_DEC:
                return String.valueOf(data);
            case ValueChunk.TYPE_INT_HEX:
                return "0x" + Integer.toHexString(data);
            case ValueChunk.TYPE_INT_BOOLEAN:
                return data != 0 ? "true" : "false";
            case ValueChunk.TYPE_INT_COLOR_RGB8:
            case ValueChunk.TYPE_INT_COLOR_RGB4:
                // RGB types keep only the low 24 bits and print six hex digits; the ARGB types
                // below print all eight.
                return String.format("#%06X", data & 0xffffff);
            case ValueChunk.TYPE_INT_COLOR_ARGB8:
            case ValueChunk.TYPE_INT_COLOR_ARGB4:
                return String.format("#%08X", data);
            default:
                // Unknown types print their data and type in hex instead of failing.
                return String.format("0x%08X (type 0x%02X)", data, type);
        }
    }

    private static String escape(String s) {
        // & is replaced first so that entities added afterwards are not escaped again: "<" becomes
        // &lt;, not &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
