/*
 * Reads one zip local file header from a stream and keeps its raw bytes, name and extra field
 * together so they can be written back unchanged.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A zip local file header as a patch record carries it: its bytes, name and extra field included. */
public class PacketHeader {
    public int flags;
    public int nameLength;
    public int extraLength;
    /** The compressed size; with flag bit 3 the data descriptor gives it instead. */
    public int dataSize;
    public byte[] bytes;

    static PacketHeader readFrom(DataInputStream in) throws IOException {
        // The fixed part of a local file header is 30 bytes; readFully throws EOFException if the
        // stream ends sooner.
        byte[] fixed = new byte[30];
        in.readFully(fixed);
        ByteBuffer b = ByteBuffer.wrap(fixed).order(ByteOrder.LITTLE_ENDIAN);
        // Zip fields are little-endian, and 0x04034b50 is the local file header signature.
        if (b.getInt(0) != 0x04034b50) {
            throw new IOException("no local file header");
        }
        PacketHeader head = new PacketHeader();
        // Masking makes the 16-bit fields unsigned, so the lengths run from 0 to 65535 and are
        // never negative.
        head.flags = b.getShort(6) & 0xFFFF;
        head.dataSize = b.getInt(18);
        head.nameLength = b.getShort(26) & 0xFFFF;
        head.extraLength = b.getShort(28) & 0xFFFF;
        // For an 8-byte name and a 4-byte extra field the array is 42 bytes, and 12 more are read
        // after the fixed 30.
        head.bytes = new byte[30 + head.nameLength + head.extraLength];
        System.arraycopy(fixed, 0, head.bytes, 0, 30);
        in.readFully(head.bytes, 30, head.nameLength + head.extraLength);
        return head;
    }
}
