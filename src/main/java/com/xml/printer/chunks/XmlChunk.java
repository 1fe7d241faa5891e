/*
 * Represents the whole document. writeBody builds a new string pool from the element tree in two
 * passes and writes it, then writes a resource map with one id for each id'd attribute name, then
 * every top-level element. stringPool is only assigned inside writeBody, so the
 * getRoot().stringPool lookups in TagChunk and ValueChunk need a write to be in progress.
 * Attribute ids and references are resolved through the Context's Resources.getIdentifier, which
 * yields 0 when nothing is found.
 */
package com.xml.printer.chunks;

import android.content.Context;

import com.xml.printer.Encoder;
import com.xml.printer.IntWriter;
import com.xml.printer.ReferenceResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The document: its string pool, the resource map of attribute names and the top-level elements.
 */
public class XmlChunk extends Chunk<XmlChunk.H> {

    public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Namespaces of this form carry a package name after the prefix, and attributeId looks the
     * attribute up in that package.
     */
    static final String RES_NS_PREFIX = "http://schemas.android.com/apk/res/";
    static final String RES_AUTO_NS = "http://schemas.android.com/apk/res-auto";

    public static class H extends Chunk.Header {
        public H() {
            super(0x0003, 8);
        }
    }

    public final List<TagChunk> children = new ArrayList<>();
    public StringPoolChunk stringPool;

    /**
     * "@type/name", "@package:type/name", "?attr" through the context's resources; a bare number
     * ("@7F0B0001") is read in Encoder.Config.defaultReferenceRadix. 0 when unknown.
     */
    public ReferenceResolver referenceResolver = (value, reference) -> {
        // The "+" of "@+id/name" is dropped so that a new-id form resolves like an existing one.
        String ref = reference.startsWith("+") ? reference.substring(1) : reference;
        // Text with no slash is read as a number, unless it is a theme attribute starting with a
        // letter; for example, "@7F0B0001" read in radix 16 gives 0x7F0B0001, while "?colorAccent"
        // is looked up by name.
        if (ref.indexOf('/') < 0 && !(value.type == ValueChunk.TYPE_ATTRIBUTE && ref.matches("[A-Za-z_].*"))) {
            try {
                return (int) Long.parseLong(ref, Encoder.Config.defaultReferenceRadix);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Theme attributes default to type attr; references must name their type themselves, as in
        // "drawable/icon".
        String defType = value.type == ValueChunk.TYPE_ATTRIBUTE ? "attr" : null;
        return context.getResources().getIdentifier(ref, defType, context.getPackageName());
    };

    public XmlChunk(Context context) {
        super(null, context, new H());
    }

    /** Resource id of an attribute name in the android or this package's namespace, else 0. */
    public int attributeId(String namespace, String name) {
        if (ANDROID_NS.equals(namespace)) {
            return context.getResources().getIdentifier(name, "attr", "android");
        }
        if (RES_AUTO_NS.equals(namespace)) {
            return context.getResources().getIdentifier(name, "attr", context.getPackageName());
        }
        if (namespace != null && namespace.startsWith(RES_NS_PREFIX)) {
            return context.getResources().getIdentifier(name, "attr", namespace.substring(RES_NS_PREFIX.length()));
        }
        return 0;
    }

    @Override
    protected void writeBody(IntWriter w) throws IOException {
        // A new pool is built on every write, so strings from an earlier write never carry over.
        stringPool = new StringPoolChunk(this, Encoder.Config.encoding);
        for (TagChunk tag : children) {
            // The first pass runs over all top-level trees before the second begins, so every id'd
            // name in the document precedes every other string.
            tag.collectStrings(stringPool, true);
        }
        for (TagChunk tag : children) {
            tag.collectStrings(stringPool, false);
        }
        stringPool.write(w);
        Header map = new Header(0x0180, 8);
        // The map is 8 header bytes plus 4 per id, and id i belongs to pool string i.
        map.size = 8 + 4 * stringPool.resourceIds.size();
        map.write(w);
        for (int id : stringPool.resourceIds) {
            w.write(id);
        }
        for (TagChunk tag : children) {
            tag.write(w);
        }
    }
}
