/*
 * Parses and rebuilds a binary string pool chunk made of seven header ints, a table of string
 * offsets, an optional style table, length-prefixed strings in UTF-8 or UTF-16LE, and an optional
 * trailing area kept as raw ints. read consumes the chunk through a BinaryReader, checks header
 * values and each string's bounds, then decodes the strings. write lays out a given string array,
 * reusing the flags, styles and trailing ints kept by read, and emits it through a BinaryWriter.
 * readLengthPair and encodeLength share one one-or-two-byte length format.
 */
package app.stringpool;

import app.binary.BinaryReader;
import app.binary.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;

/**
 * A pool of strings stored in a binary file
 */
public class StringPool {
    /**
     * Both decoders are shared by every decodeString call, and UTF-16 entries are decoded as
     * little-endian.
     */
    public static final CharsetDecoder utf16Decoder = Charset.forName("UTF-16LE").newDecoder();
    public static final CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();

    public String[] strings;
    public boolean utf8;
    public int[] styles;
    public int styleCount;
    public int flags;
    public int stylesStart;
    public int dataSize;
    public int[] extra;

    /**
     * Returns {value, bytes used}. With the high bit clear, the byte itself is the value (0 to
     * 127). Otherwise its low 7 bits are the high byte of a 15-bit value, so 0x81 0x2C gives 300
     * in 2 bytes. The caller must ensure the bytes exist, as checkLengthPair does.
     */
    public static int[] readLengthPair(final byte[] data,int offset) {
        int[] result;

        if ((data[offset] & 0x80) == 0) {
            result = new int[2];
            result[0] = data[offset] & 0x7F;
            result[1] = 1;
        } else {
            result = new int[2];
            result[0] = ((data[offset] & 0x7F) << 8) | (data[offset + 1] & 0xFF);
            result[1] = 2;
        }

        return result;
    }

    /**
     * Does the inverse of readLengthPair: 5 becomes the single byte 0x05, and 300 becomes 0x81
     * 0x2C.
     */
    public static byte[] encodeLength(int length) {
        if ((length & 0x7F) == length) {
            return new byte[] { (byte) length };
        } else {
            return new byte[] { (byte) ((length >>> 8) | 0x80), (byte) (length & 0xFF) };
        }
    }

    public static StringPool read(BinaryReader reader) throws IOException {
        reader.expectInt(0x001c0001, 0);
        StringPool pool = new StringPool();
        final int chunkSize = reader.readIntLE();
        final int stringCount = reader.readIntLE();
        pool.styleCount = reader.readIntLE();
        pool.flags = reader.readIntLE();
        final int stringsStart = reader.readIntLE();
        pool.stylesStart = reader.readIntLE();
        // The header is seven 4-byte ints, so a chunk needs at least 28 bytes. The offset and
        // style tables take 4 bytes per entry and must fit in what remains, so a 60-byte chunk
        // allows 8 entries. The sum is taken as a long so large counts cannot overflow.
        if (chunkSize < 7 * 4 || stringCount < 0 || pool.styleCount < 0
                || (long) stringCount + pool.styleCount > (chunkSize - 7 * 4) / 4) {
            throw new IOException("Invalid string pool header: chunk size " + chunkSize
                    + ", string count " + stringCount + ", style count " + pool.styleCount);
        }
        if (stringsStart < 0 || stringsStart > chunkSize || pool.stylesStart < 0 || pool.stylesStart > chunkSize) {
            throw new IOException("Invalid string pool header: strings start " + stringsStart
                    + ", styles start " + pool.stylesStart + ", chunk size " + chunkSize);
        }
        // Flag bit 0x100 selects UTF-8 entries, and otherwise entries are UTF-16.
        pool.utf8 = ((pool.flags & 0x100) != 0);
        final int[] offsets = reader.readIntArray(stringCount);
        if (pool.styleCount != 0) {
            pool.styles = reader.readIntArray(pool.styleCount);
        }
        // The string data is read straight after the tables and runs to the style area, or to the
        // chunk end when stylesStart is 0.
        final int dataSize = (pool.stylesStart == 0 ? chunkSize : pool.stylesStart) - stringsStart;
        if (dataSize < 0) {
            throw new IOException("Invalid string pool data size: " + dataSize);
        }
        final byte[] data = new byte[dataSize];
        reader.readFully(data);
        pool.dataSize = data.length;
        // Bytes from stylesStart to the chunk end are kept as whole ints in extra, and 1 to 3
        // leftover bytes are read and dropped. A 10-byte area gives 2 ints and discards 2 bytes.
        if (pool.stylesStart != 0) {
            final int size = chunkSize - pool.stylesStart;
            pool.extra = reader.readIntArray(size / 4);
            int extraSize = size % 4;
            if (extraSize >= 1) {
                while (extraSize-- > 0) {
                    reader.readByte();
                }
            }
        }

        pool.strings = new String[offsets.length];
        int stringIndex = 0;
        for (final int offset : offsets) {
            int start = offset;
            int length;
            int[] lengthPair;
            // UTF-16 entries start with a 2-byte count of code units, so a count of 5 means 10
            // data bytes after the prefix.
            if (!pool.utf8) {
                checkRange(data, start, 2);
                length = readShortLE(data, start) * 2;
                start += 2;
            } else {
                // UTF-8 entries carry two length fields, a character count and then a byte count.
                // Only the byte count sizes the slice.
                checkLengthPair(data, start);
                lengthPair = readLengthPair(data, start);
                start += lengthPair[1];
                checkLengthPair(data, start);
                lengthPair= readLengthPair(data, start);
                start += lengthPair[1];
                length = lengthPair[0];
            }
            checkRange(data, start, length);
            // A malformed entry decodes to null and is stored as null.
            final String string = decodeString(start,length,pool.utf8,data);
            pool.strings[stringIndex++] = string;
        }

        return pool;
    }

    /**
     * Scans linearly and returns the first matching index, or -1 for null input or no match.
     */
    public int indexOf(String value) {
        if(value == null) {
            return -1;
        }
        for (int i = 0; i < strings.length; i++) {
            if (value.equals(getString(i))) {
                return i;
            }
        }
        return -1;
    }

    public void copyTo(List<String> list) {
        final int count = this.getStringCount();
        for (int i = 0; i < count; i++) {
            list.add(getString(i));
        }
    }

    /**
     * Serializes the given strings rather than the strings field, using this pool's utf8, flags,
     * styleCount, styles, stylesStart and extra. The body is built in memory first because the
     * chunk size written before it depends on its length.
     */
    public void write(String[] strings,BinaryWriter writer) throws IOException {

        ByteArrayOutputStream stringPoolHeaderBytes = new ByteArrayOutputStream();
        BinaryWriter stringPoolHeader = new BinaryWriter(stringPoolHeaderBytes);

        int[] offsets = new int[strings.length];

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        BinaryWriter data = new BinaryWriter(byteStream);
        int offset = 0;
        if (this.utf8) {
            for (int i = 0, length = strings.length; i < length; i++) {
                final String str = strings[i];
                offsets[i] = offset;
                // Each UTF-8 entry is the char count, the byte count, the bytes, then a zero byte.
                // "héllo" has 5 chars and 6 bytes, giving 05 06, six bytes and 00, which is 9
                // bytes in all.
                byte[] charLength = encodeLength(str.toCharArray().length);
                data.writeBytes(charLength);
                offset += charLength.length;
                byte[] bytes = str.getBytes("UTF-8");
                byte[] byteLength = encodeLength(bytes.length);
                data.writeBytes(byteLength);
                offset += byteLength.length;
                data.writeBytes(bytes);
                offset += bytes.length;
                data.writeByte(0x0);
                offset += 1;
            }
        } else {
            for (int i = 0, length = strings.length; i < length; i++) {
                final String str = strings[i];
                final char[] chars = str.toCharArray();
                offsets[i] = offset;
                data.writeShort((short) chars.length);
                for (char c : chars) {
                    data.writeChar(c);
                }
                // string terminator
                data.writeShort((short) 0x0000);
                // Each entry is the length prefix, two bytes per char and the 2-byte terminator,
                // so "abc" takes 2 + 6 + 2 = 10 bytes.
                offset += (chars.length * 2) + 4;
            }
        }

        // pad byte stream to 4 bytes
        int dataImageSize = byteStream.size();
        int paddingSize = dataImageSize % 4;
        // For example, a 10-byte data block gets 2 zero bytes to reach 12.
        if (paddingSize != 0) {
            for (int i = 0; i < 4 - paddingSize; i++) byteStream.write(0);
            dataImageSize += 4 - paddingSize;
        }
        final byte[] dataImage = byteStream.toByteArray();

        stringPoolHeader.writeInt(strings.length);
        stringPoolHeader.writeInt(styleCount);
        stringPoolHeader.writeInt(flags);

        // The value is 28 header bytes plus 4 per offset and style entry, so 3 strings and no
        // styles give 40.
        final int stringsStart = 7 * 4 + (strings.length + styleCount) * 4;
        stringPoolHeader.writeInt(stringsStart);
        // The style data follows the string data.
        stringPoolHeader.writeInt(this.stylesStart == 0 ? 0 : stringsStart + dataImageSize);
        stringPoolHeader.writeInts(offsets);
        if (styleCount != 0) {
            for (final int style : styles) {
                stringPoolHeader.writeInt(style);
            }
        }

        stringPoolHeader.writeBytes(dataImage);

        if (this.extra != null) {
            stringPoolHeader.writeInts(this.extra);
        }

        // The marker and total size are written first, so the in-memory body starts at the string
        // count. The size includes those 8 bytes.
        writer.writeInt(0x001c0001);
        final byte[] stringPoolHeaderData = stringPoolHeaderBytes.toByteArray();
        stringPoolHeaderBytes.close();
        stringPoolHeader.close();
        writer.writeInt(8 + stringPoolHeaderData.length);
        writer.writeBytes(stringPoolHeaderData);
    }

    public String getString(int index) {
        // A negative index yields null, and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        return (index < 0) ? null : strings[index];
    }

    public int getStringCount() {
        return strings.length;
    }

    public static String decodeString(int start, int length, boolean utf8, byte[] data) {
        try {
            return (utf8?utf8Decoder:utf16Decoder).decode(ByteBuffer.wrap(data, start, length)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    private static void checkRange(byte[] data, int start, int length) throws IOException {
        // Comparing start with data.length - length avoids the int overflow that start + length
        // could hit with large offsets.
        if (start < 0 || length < 0 || start > data.length - length) {
            throw new IOException("String pool entry out of bounds: offset " + start + ", length " + length);
        }
    }

    private static void checkLengthPair(byte[] data, int start) throws IOException {
        checkRange(data, start, 1);
        // The first check guarantees data[start] exists before its high bit decides whether a
        // second byte is needed.
        checkRange(data, start, (data[start] & 0x80) == 0 ? 1 : 2);
    }

    public static int readShortLE(final byte[] data,int offset) {
        // For example, bytes 05 00 give 5, and the result is never negative.
        return ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }
}
