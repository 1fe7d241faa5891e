/*
 * Writes bytes, shorts, chars and ints to a stream in little-endian order and counts in pos the
 * bytes written so far.
 */
package com.xml.printer;

import java.io.IOException;
import java.io.OutputStream;

public class IntWriter {

	public OutputStream os;
	/**
	 * Shorts honour bigEndian, but ints throw NotImplementedException when it is set.
	 */
	public boolean bigEndian = false;

	public int pos = 0;

	public IntWriter(OutputStream stream) {
		os = stream;
	}

	public void close() throws IOException {
		os.close();
	}

	public int getPos() {
		return pos;
	}

	public void write(byte b) throws IOException {
		os.write(b);
		++pos;
	}

	public void writePlaceHolder(int size, String message) throws IOException {
		// Writes size zero bytes, which leaves room that callers can fill in later.
		os.write(new byte[size]);
		pos += size;
	}

	public void write(short value) throws IOException {
		if (!bigEndian) {
			// Little-endian order puts the low byte first: 0x1234 is written as 34 12.
			os.write(value & 0x00FF);
			os.write((value >>> 8) & 0x00FF);
		} else {
			os.write((value >>> 8) & 0x00FF);
			os.write(value & 0x00FF);
		}
		pos += 2;
	}

	public void write(char value) throws IOException {
		// The cast keeps the char's 16 bits unchanged.
		write((short) value);
	}

	public void write(int value) throws IOException {
		if (bigEndian) {
			throw new NotImplementedException();
		} else {
			// 0x01020304 is written as 04 03 02 01; the unsigned shift keeps negative values from
			// carrying sign bits.
			os.write(value & 0xFF);
			value >>>= 8;
			os.write(value & 0xFF);
			value >>>= 8;
			os.write(value & 0xFF);
			value >>>= 8;
			os.write(value & 0xFF);
		}

		pos += 4;
	}
}
