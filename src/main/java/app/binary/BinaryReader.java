/*
 * Reads little-endian ints, single bytes and byte blocks from a wrapped stream. Each read or skip
 * adds its byte count to position, so callers can tell how far into the input they are. The 8-byte
 * buffer is reused by every readIntLE call.
 */
package app.binary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A non thread-safe binary data reader.
 */
public final class BinaryReader {

    public final DataInputStream input;
    public final byte[] buffer;
    /**
     * Bytes consumed so far, starting at 0 and advanced by the read and skip methods.
     */
    public int position;

    public BinaryReader(InputStream in) {
        this.input = new DataInputStream(in);
        this.buffer = new byte[8];
        this.position = 0;
    }

    public void close() throws IOException {
        input.close();
    }

    public int getPosition() {
        return position;
    }

    public final byte readByte() throws IOException {
        position += 1;
        return input.readByte();
    }

    public final int readIntLE() throws IOException {
        input.readFully(buffer, 0, 4);
        position += 4;
        // The bytes are combined least significant first, so 01 00 1c 00 gives 0x001c0001. The top
        // byte needs no 0xFF mask because its sign bits shift out past bit 31.
        return (this.buffer[3] << 24) | ((this.buffer[2] & 0x0FF) << 16) | ((this.buffer[1] & 0x0FF) << 8) | (this.buffer[0] & 0x0FF);
    }

    public void skipInt() throws IOException {
        skipBytes(4);
    }

    public int[] readIntArray(int size) throws IOException {
        int[] data = new int[size];

        for (int i = 0; i < size; ++i) {
            data[i] = readIntLE();
        }

        return data;
    }

    public final int skipBytes(int n) throws IOException {
        position += n;
        return input.skipBytes(n);
    }

    /**
     * If the first int equals alternate, it is skipped and the next int must equal expected.
     * Because -1 is passed as the new alternate, a -1 at that point is skipped as well.
     */
    public void expectInt(int expected, int alternate) throws IOException {
        final int v = readIntLE();

        if (v == alternate) {
            expectInt(expected, -1);
        } else if (v != expected) {
            throw new IOException(String.format("Expected: 0x%08x, got: 0x%08x", expected, v));
        }
    }

    public int read(byte[] bytes, int start, int length) throws IOException {
        int bytesRead = input.read(bytes, start, length);
        position += bytesRead;
        return bytesRead;
    }

    public final void readFully(byte[] data) throws IOException {
        input.readFully(data, 0, data.length);
        position += data.length;
    }
}
