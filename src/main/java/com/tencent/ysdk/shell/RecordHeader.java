/*
 * Reads a record header from a stream. count is kept in stream byte order, while start, end and
 * length are byte-swapped through ByteSwap. longFormat must be set before readFrom, because it
 * decides whether end and length are read as 4-byte or 8-byte fields.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordHeader {
    public int count;
    public int start;
    public boolean longFormat = false;
    public int end, length;

    public void readFrom(DataInputStream dis) throws IOException {
        count = dis.readInt();
        start = ByteSwap.reverseBytesInt(dis.readInt());
        if (!longFormat) {
            end = ByteSwap.reverseBytesInt(dis.readInt());
            length = ByteSwap.reverseBytesInt(dis.readInt());
        } else {
            // In long format end and length are 8-byte values.
            end = (int) ByteSwap.reverseBytesLong(dis.readLong());
            length = (int) ByteSwap.reverseBytesLong(dis.readLong());
        }
    }
}
