/*
 * An immutable pair of the record's buffer and its absolute offset in the file. fromBuffer is the
 * package-level way to build one, and the caller passes a slice already set to little-endian
 * order.
 */
package com.tencent.ysdk.shell;

import java.nio.ByteBuffer;

/** A zip's end-of-central-directory record: its bytes to the file's end (little endian) and its offset. */
public class EocdRecord {
    public final ByteBuffer buffer;
    public final long offset;

    private EocdRecord(ByteBuffer buffer, long offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    static EocdRecord fromBuffer(ByteBuffer slicedLE, long absOffset) {
        return new EocdRecord(slicedLE, absOffset);
    }
}
