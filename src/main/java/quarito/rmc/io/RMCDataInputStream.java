/*
 * Reads fields of a binary record format on top of DataInputStream. It mixes the inherited
 * big-endian readers with little-endian ones (the HF methods), two-byte values padded to four
 * bytes, IPv4 addresses taken from four bytes, and fixed-width zero-padded strings. Each method
 * consumes a fixed number of bytes, so calls must follow the record layout in order.
 */
package quarito.rmc.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

public class RMCDataInputStream extends DataInputStream {
    public RMCDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Big-endian value in the first two bytes of a four-byte slot; the two padding bytes are read
     * and discarded so the stream stays aligned for the next field.
     */
    public short readAlignedShort() throws IOException {
        short s = readShort();
        // ignore the extra 2 bytes
        read();
        read();
        return s;
    }

    public int readAlignedUnsignedShort() throws IOException {
        int s = readUnsignedShort();
        // ignore the extra 2 bytes
        read();
        read();
        return s;
    }

    /**
     * Little-endian: the first byte is the low byte, so bytes 0x34 0x12 give 0x1234, then the two
     * padding bytes are skipped.
     */
    public short readHFAlignedShort() throws IOException {
        short result = 0;
        int c;
        int shift = 0;
        for (int i = 0; i < 2; i++) {
            c = readUnsignedByte();
            result |= (((short) c) << shift);
            shift += 8;
        }
        // ignore the extra 2 bytes
        read();
        read();
        return result;
    }

    /**
     * Little-endian four-byte value built from the low byte upward; bytes 01 00 00 80 give
     * 0x80000001, a negative int.
     */
    public int readHFInt() throws IOException {
        int result = 0;
        int c;
        int shift = 0;
        for (int i = 0; i < 4; i++) {
            c = readUnsignedByte();
            result |= (c << shift);
            shift += 8;
        }
        return result;
    }

    /**
     * The compound OR narrows the int back to short, so bytes FF FF give -1.
     */
    public short readHFShort() throws IOException {
        short result = 0;
        int c;
        int shift = 0;
        for (int i = 0; i < 2; i++) {
            c = readUnsignedByte();
            result |= (((short) c) << shift);
            shift += 8;
        }
        return result;
    }

    /**
     * Accumulating in a long keeps the top bit unsigned: FF FF FF FF gives 4294967295.
     */
    public long readHFUnsignedInt() throws IOException {
        long result = 0;
        int c;
        int shift = 0;
        for (int i = 0; i < 4; i++) {
            c = readUnsignedByte();
            result |= (((long) c) << shift);
            shift += 8;
        }
        return result;
    }

    /**
     * The result stays in an int with range 0 to 65535, so FF FF gives 65535.
     */
    public int readHFUnsignedShort() throws IOException {
        int result = 0;
        int c;
        int shift = 0;
        for (int i = 0; i < 2; i++) {
            c = readUnsignedByte();
            result |= (((short) c) << shift);
            shift += 8;
        }
        return result;
    }

    /**
     * String concatenation evaluates left to right, so the bytes are read in stream order; a
     * literal dotted address is parsed by getByName without a name lookup.
     */
    public InetAddress readInetAddress() throws IOException {
        return InetAddress.getByName(readUnsignedByte() + "." + readUnsignedByte() + "." + readUnsignedByte() + "."
                + readUnsignedByte());
    }

    /**
     * Always consumes exactly length bytes (EOFException if fewer remain) and keeps only those
     * before the first zero byte, decoded with the platform default charset; length 8 with bytes
     * 'a','b',0,... gives "ab".
     */
    public String readString(int length) throws IOException {
        byte[] buffer = new byte[length];
        readFully(buffer);
        int strlen = 0;
        // Get the real length of the string
        while (strlen < length) {
            if (buffer[strlen] != 0)
                strlen++;
            else
                break;
        }
        return new String(buffer, 0, strlen);
    }

    /**
     * Same trimming, but decoded with the named charset; an unknown name throws
     * UnsupportedEncodingException after the bytes are already consumed.
     */
    public String readString(int length, String encoding) throws IOException {
        byte[] buffer = new byte[length];
        readFully(buffer);
        int strlen = 0;
        // Get the real length of the string
        while (strlen < length) {
            if (buffer[strlen] != 0)
                strlen++;
            else
                break;
        }
        return new String(buffer, 0, strlen, encoding);
    }

}
