/*
 * Builds one element of the binary XML tree from a pull parser sitting on a START_TAG, and links
 * itself into its parent tag's children, or the document's if there is no parent tag, while it is
 * being constructed. Strings are gathered by collectStrings in two passes, so that attribute names
 * with a resource id come before all other strings in the pool. write only looks strings up by
 * index, so collectStrings must have run over the whole tree before any write. write emits the
 * namespace starts, the start tag (measured by the base class through writeBody), the children,
 * the end tag, and the namespace ends in reverse order.
 */
package com.xml.printer.chunks;

import com.xml.printer.IntWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * One element, read from the parser at its START_TAG. It writes the namespaces it declares, its
 * start tag with attributes, its child elements, its end tag and the namespace ends.
 */
public class TagChunk extends Chunk<TagChunk.H> {

    /**
     * Start-tag header: type 0x0102, with a header size of 0x10 that covers the 8-byte chunk
     * header plus the line number and the comment index.
     */
    public static class H extends Chunk.Header {
        public int lineNumber;

        public H() {
            super(0x0102, 0x10);
        }
    }

    /** An attribute: namespace URI (null for none), name, resource id of the name (0 if none). */
    public static class Attribute {
        public String namespace;
        public String name;
        public int resourceId;
        public ValueChunk value;
    }

    public final String namespace;
    public final String name;
    /**
     * Each entry is {prefix, uri} for a namespace declared on this element itself, not one
     * inherited from an ancestor.
     */
    public final List<String[]> namespaces = new ArrayList<>();
    public final List<Attribute> attributes = new ArrayList<>();
    public final List<TagChunk> children = new ArrayList<>();

    public TagChunk(Chunk parent, XmlPullParser in) throws org.xmlpull.v1.XmlPullParserException {
        super(parent, null, new H());
        header.lineNumber = in.getLineNumber();
        namespace = emptyToNull(in.getNamespace());
        name = in.getName();
        int depth = in.getDepth();
        // getNamespaceCount(depth) counts every declaration in scope at this depth, so the range
        // starting at the previous depth's count picks out only this element's own declarations;
        // for example, if 1 namespace was in scope at depth 1 and this depth-2 element declares
        // one more, the loop runs once with i = 1.
        for (int i = in.getNamespaceCount(depth - 1); i < in.getNamespaceCount(depth); i++) {
            namespaces.add(new String[] {in.getNamespacePrefix(i), in.getNamespaceUri(i)});
        }
        // getRoot follows parent links up to the XmlChunk, so the parent chain passed in must end
        // in the document.
        XmlChunk root = getRoot();
        for (int i = 0; i < in.getAttributeCount(); i++) {
            Attribute a = new Attribute();
            a.namespace = emptyToNull(in.getAttributeNamespace(i));
            a.name = in.getAttributeName(i);
            // A resourceId of 0 means the name is not in a resource namespace or was not found;
            // such names are pooled as plain strings.
            a.resourceId = root.attributeId(a.namespace, a.name);
            // ValueChunk types the text immediately and may resolve references through the root's
            // resolver.
            a.value = new ValueChunk(this, in.getAttributeValue(i));
            attributes.add(a);
        }
        // Android looks attributes up in ascending resource id order; names without an id follow.
        attributes.sort((a, b) -> Long.compare(a.resourceId == 0 ? Long.MAX_VALUE : a.resourceId & 0xffffffffL,
                b.resourceId == 0 ? Long.MAX_VALUE : b.resourceId & 0xffffffffL));
        // Elements are appended in parse order, and that order is the order they are later written
        // in.
        if (parent instanceof TagChunk) {
            ((TagChunk) parent).children.add(this);
        } else {
            root.children.add(this);
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** Adds this subtree's strings: the id'd attribute names first, the rest in a second pass. */
    void collectStrings(StringPoolChunk pool, boolean attributeNames) {
        // The first pass adds only names that have an id, through addAttributeName, which keys on
        // name and id together, so these names take the lowest pool indexes in the same order as
        // the resource map ids.
        if (attributeNames) {
            for (Attribute a : attributes) {
                if (a.resourceId != 0) {
                    pool.addAttributeName(a.name, a.resourceId);
                }
            }
        } else {
            for (String[] ns : namespaces) {
                pool.add(ns[0]);
                pool.add(ns[1]);
            }
            pool.add(namespace);
            pool.add(name);
            for (Attribute a : attributes) {
                pool.add(a.namespace);
                // Names with an id were already pooled under their (name, id) key; a plain add
                // here would create a second, separate entry for the same name.
                if (a.resourceId == 0) {
                    pool.add(a.name);
                }
                // Only string values need the text in the pool; for other types the value travels
                // in data.
                if (a.value.type == ValueChunk.TYPE_STRING) {
                    pool.add(a.value.raw);
                }
            }
        }
        // Recursing inside the same pass puts every id'd name in the whole subtree ahead of any
        // string from the second pass.
        for (TagChunk child : children) {
            child.collectStrings(pool, attributeNames);
        }
    }

    @Override
    public void write(IntWriter w) throws IOException {
        // stringPool is assigned by XmlChunk.writeBody before it writes any tag.
        StringPoolChunk pool = getRoot().stringPool;
        for (String[] ns : namespaces) {
            writeNode(w, 0x0100, pool.indexOf(ns[0]), pool.indexOf(ns[1]));
        }
        // The base class buffers writeBody to learn the size, then writes the header followed by
        // the body.
        super.write(w);
        for (TagChunk child : children) {
            child.write(w);
        }
        writeNode(w, 0x0103, pool.indexOf(namespace), pool.indexOf(name));
        // Namespace ends are written in reverse order of their starts, so the declarations close
        // innermost first.
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            writeNode(w, 0x0101, pool.indexOf(namespaces.get(i)[0]), pool.indexOf(namespaces.get(i)[1]));
        }
    }

    /** A namespace or end-tag node: line number, no comment, two string indexes. */
    private void writeNode(IntWriter w, int type, int first, int second) throws IOException {
        // The fixed size 0x18 is the 8-byte header plus line number, comment index and two string
        // indexes, 4 bytes each.
        Header h = new Header(type, 0x10);
        h.size = 0x18;
        h.write(w);
        w.write(header.lineNumber);
        // -1 is the string index for "no comment".
        w.write(-1);
        w.write(first);
        w.write(second);
    }

    @Override
    protected void writeBody(IntWriter w) throws IOException {
        StringPoolChunk pool = getRoot().stringPool;
        w.write(header.lineNumber);
        w.write(-1);
        w.write(pool.indexOf(namespace));
        w.write(pool.indexOf(name));
        // Attribute start and attribute size are both 0x14: the element extension is 20 bytes (two
        // ints and six shorts), and each attribute is 20 bytes (three ints plus the 8-byte typed
        // value).
        w.write((short) 0x14);
        w.write((short) 0x14);
        w.write((short) attributes.size());
        // These indexes are 1-based, and 0 means the attribute is absent; they count positions
        // after the sort, so an android:id sorted into position 2 gives idIndex 3.
        short idIndex = 0, classIndex = 0, styleIndex = 0;
        for (short i = 0; i < attributes.size(); i++) {
            Attribute a = attributes.get(i);
            if (a.namespace == null && a.name.equals("class")) {
                classIndex = (short) (i + 1);
            } else if (a.namespace == null && a.name.equals("style")) {
                styleIndex = (short) (i + 1);
            } else if (a.name.equals("id") && XmlChunk.ANDROID_NS.equals(a.namespace)) {
                idIndex = (short) (i + 1);
            }
        }
        w.write(idIndex);
        w.write(classIndex);
        w.write(styleIndex);
        for (Attribute a : attributes) {
            w.write(pool.indexOf(a.namespace));
            // An id'd name is looked up by its (name, id) key, so the index points into the front
            // block of the pool that lines up with the resource map.
            w.write(a.resourceId != 0 ? pool.indexOf(a.name, a.resourceId) : pool.indexOf(a.name));
            // The raw value index is the pool index for string values and -1 for every other type.
            w.write(a.value.type == ValueChunk.TYPE_STRING ? pool.indexOf(a.value.raw) : -1);
            a.value.write(w);
        }
    }
}
