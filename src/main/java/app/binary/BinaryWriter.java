/*
 * Writes bytes, 16-bit values and 32-bit ints to a wrapped stream in little-endian order, with
 * count tracking how many bytes have gone through writeByte or writeBytes.
 */
package app.binary;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A non thread-safe binary data writer.
 */
public final class BinaryWriter {

    public OutputStream out;
    /**
     * Bytes written so far. Every multi-byte write goes through writeByte, so the count stays
     * exact.
     */
    public int count = 0;

    public BinaryWriter(OutputStream out) {
        this.out = out;
    }

    public final void writeShort(short value) throws IOException {
        writeByte(value & 0xFF);
        writeByte((value >>> 8) & 0xFF);
    }

    /**
     * The lowest byte goes first, so 0x001c0001 is written as 01 00 1c 00, the order
     * BinaryReader.readIntLE reads back.
     */
    public final void writeInt(int value) throws IOException {
        writeByte(value & 0xFF);
        writeByte((value >>> 8) & 0xFF);
        writeByte((value >>> 16) & 0xFF);
        writeByte((value >>> 24) & 0xFF);
    }

    public void close() throws IOException {
        this.out.close();
    }

    /**
     * Writes one UTF-16 code unit as two bytes, low byte first, which is the same layout as
     * writeShort.
     */
    public final void writeChar(char value) throws IOException {
        writeByte(value & 0xFF);
        writeByte((value >>> 8) & 0xFF);
    }

    public final void writeByte(int value) throws IOException {
        this.out.write(value);
        ++this.count;
    }

    public final void writeBytes(byte[] data) throws IOException {
        this.out.write(data,0,data.length);
        this.count += data.length;
    }


    public final void writeIntRange(int[] data,int offset,int length) throws IOException {
        for(int i = offset; i < length;++i) {
            writeInt(data[i]);
        }
    }

    public final void writeInts(int[] data) throws IOException {
        this.writeIntRange(data,0,data.length);
    }
}
