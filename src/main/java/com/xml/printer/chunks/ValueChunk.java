/*
 * Turns an attribute's text into a typed Res_value when it is constructed. The tests are tried in
 * this order: @null, references and theme attributes, short and long colour forms, booleans,
 * decimal and hex integers, plain floats, and number-with-unit forms. The first test that matches
 * wins, and text that matches none, or is out of range, stays TYPE_STRING. write emits the 8-byte
 * value; a string value writes its index in the root's string pool, so the raw text must already
 * have been pooled. Dimensions and fractions are packed by toComplex, and complexToFloat reverses
 * that packing.
 */
package com.xml.printer.chunks;

import com.xml.printer.IntWriter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An attribute's typed value (Res_value: size 8, 0, data type, data), typed from the XML text:
 * references and theme attributes through the document's ReferenceResolver, colours, booleans,
 * integers, floats, dimensions and fractions; anything else stays a string.
 */
public class ValueChunk extends Chunk<Chunk.Header> {

    public static final int TYPE_REFERENCE = 0x01, TYPE_ATTRIBUTE = 0x02, TYPE_STRING = 0x03,
            TYPE_FLOAT = 0x04, TYPE_DIMENSION = 0x05, TYPE_FRACTION = 0x06, TYPE_INT_DEC = 0x10,
            TYPE_INT_HEX = 0x11, TYPE_INT_BOOLEAN = 0x12, TYPE_INT_COLOR_ARGB8 = 0x1c,
            TYPE_INT_COLOR_RGB8 = 0x1d, TYPE_INT_COLOR_ARGB4 = 0x1e, TYPE_INT_COLOR_RGB4 = 0x1f;

    /**
     * The position in this array is the 4-bit unit code packed into a dimension: px 0, dp 1, sp 2,
     * pt 3, in 4, mm 5.
     */
    static final String[] DIMENSION_UNITS = {"px", "dp", "sp", "pt", "in", "mm"};
    private static final Pattern NUMBER_WITH_UNIT =
            Pattern.compile("(-?\\d*\\.?\\d+)(px|dip|dp|sp|pt|in|mm|%p|%)");

    public final String raw;
    /**
     * type stays TYPE_STRING unless parse chooses another type.
     */
    public int type = TYPE_STRING;
    public int data;

    public ValueChunk(Chunk parent, String raw) {
        super(parent, null, new Header(8, 0));
        this.raw = raw;
        parse();
    }

    private void parse() {
        // Only the trimmed text is typed, but raw, untrimmed, is what a string value stores and
        // looks up in the pool.
        String s = raw.trim();
        try {
            // @null becomes a reference with data 0.
            if (s.equals("@null")) {
                type = TYPE_REFERENCE;
            } else if (s.startsWith("@") || s.startsWith("?")) {
                // The type is set before resolve is called, because the resolver reads value.type
                // to choose between attribute and resource lookup.
                type = s.startsWith("@") ? TYPE_REFERENCE : TYPE_ATTRIBUTE;
                data = getRoot().referenceResolver.resolve(this, s.substring(1));
                // A resolver result of 0 means unresolved, so the value falls back to its text.
                if (data == 0) {
                    type = TYPE_STRING;
                }
            } else if (s.matches("#[0-9a-fA-F]{3,8}") && s.length() != 6 && s.length() != 8) {
                parseColor(s.substring(1));
            } else if (s.equals("true") || s.equals("false")) {
                type = TYPE_INT_BOOLEAN;
                // true is stored with all bits set (-1) and false as 0.
                data = s.equals("true") ? -1 : 0;
            } else if (s.matches("-?\\d+")) {
                // Digits beyond the int range throw NumberFormatException, and the catch keeps
                // such text as a string.
                data = Integer.parseInt(s);
                type = TYPE_INT_DEC;
            } else if (s.matches("0[xX][0-9a-fA-F]{1,8}")) {
                // Up to 8 hex digits are parsed as a long and then narrowed, so 0xFFFFFFFF becomes
                // -1.
                data = (int) Long.parseLong(s.substring(2), 16);
                type = TYPE_INT_HEX;
            } else if (s.matches("-?\\d*\\.\\d+")) {
                // data holds the float's raw IEEE bits.
                data = Float.floatToIntBits(Float.parseFloat(s));
                type = TYPE_FLOAT;
            } else {
                Matcher m = NUMBER_WITH_UNIT.matcher(s);
                if (m.matches()) {
                    // For example, "16dp" passes value 16 and unit "dp".
                    parseWithUnit(Float.parseFloat(m.group(1)), m.group(2));
                }
            }
        } catch (NumberFormatException e) {
            // Out of range for its type: kept as text.
            type = TYPE_STRING;
        }
    }

    private void parseColor(String hex) {
        long v = Long.parseLong(hex, 16);
        if (hex.length() <= 4) {
            // #RGB and #ARGB: each digit doubled; a missing alpha is opaque.
            long wide = 0;
            for (int i = 0; i < hex.length(); i++) {
                long d = (v >> (4 * (hex.length() - 1 - i))) & 0xf;
                wide = (wide << 8) | (d << 4) | d;
            }
            v = wide;
        }
        // Only the 3- and 6-digit forms lack alpha, and they get 0xff.
        boolean alpha = hex.length() == 4 || hex.length() == 8;
        data = (int) (alpha ? v : v | 0xff000000L);
        type = hex.length() == 3 ? TYPE_INT_COLOR_RGB4 : hex.length() == 4 ? TYPE_INT_COLOR_ARGB4
                : hex.length() == 6 ? TYPE_INT_COLOR_RGB8 : TYPE_INT_COLOR_ARGB8;
    }

    private void parseWithUnit(float value, String unit) {
        if (unit.startsWith("%")) {
            type = TYPE_FRACTION;
            // "50%" gives 0.5 with unit code 0, and "50%p" gives 0.5 with unit code 1.
            data = toComplex(value / 100, unit.equals("%p") ? 1 : 0);
        } else {
            type = TYPE_DIMENSION;
            String u = unit.equals("dip") ? "dp" : unit;
            int code = 0;
            // The loop always finds a match, because the regex admits only units in the array,
            // once dip is mapped to dp.
            while (!DIMENSION_UNITS[code].equals(u)) {
                code++;
            }
            data = toComplex(value, code);
        }
    }

    /**
     * Android's complex number: a 24-bit mantissa, a radix choosing 0, 7, 15 or 23 fraction bits,
     * and a 4-bit unit.
     */
    static int toComplex(float value, int unit) {
        float a = Math.abs(value);
        // The radix keeps the most fraction bits that still fit the integer part into the signed
        // 24-bit mantissa; for 16dp, 16 < 256 gives radix 2 and shift 15, the mantissa is 16 ×
        // 32768 = 0x80000, and the result is 0x08000021.
        int radix = a < 1 ? 3 : a < (1 << 8) ? 2 : a < (1 << 16) ? 1 : 0;
        int shift = radix == 3 ? 23 : radix == 2 ? 15 : radix == 1 ? 7 : 0;
        long mantissa = Math.round(value * (double) (1L << shift));
        // A mantissa of 1 << 23 would read back as negative in 24 bits, so the value is redone
        // with fewer fraction bits.
        if (radix == 3 && Math.abs(mantissa) >= (1 << 23)) {
            // rounds up to 1.0: one bit less of fraction
            radix = 2;
            mantissa = Math.round(value * (double) (1L << 15));
        }
        // Masking to 24 bits keeps a negative mantissa in two's complement, and the arithmetic
        // shift in complexToFloat restores its sign.
        return (int) ((mantissa & 0xffffff) << 8) | (radix << 4) | unit;
    }

    /** Inverse of toComplex, without the unit. */
    public static float complexToFloat(int complex) {
        int radix = (complex >> 4) & 3;
        int shift = radix == 3 ? 23 : radix == 2 ? 15 : radix == 1 ? 7 : 0;
        return (complex >> 8) / (float) (1L << shift);
    }

    @Override
    public void write(IntWriter w) throws IOException {
        w.write((short) 8);
        w.write((byte) 0);
        w.write((byte) type);
        // String values write their pool index, and every other type writes its parsed data.
        w.write(type == TYPE_STRING ? getRoot().stringPool.indexOf(raw) : data);
    }

    @Override
    protected void writeBody(IntWriter w) {
    }
}
