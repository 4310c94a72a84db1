package com.tencent.ysdk.shell;

/**
 * Size bookkeeping for one record: a header, its name and extra fields.
 */
public class PacketInfo {
    public byte type;
    public int length;
    public PacketHeader data;
    public RecordHeader record;


    public int totalSize() {
        int total = 0;
        // fixed 30-byte header plus the two variable-length fields; flag bit 3 adds 16 more bytes
        if ((data.flags & 8) == 8) {
            // With nameLength 8 and extraLength 0 this gives 55, and 39 without the flag.
            total = 30 + data.nameLength + data.extraLength + 17;
        } else {
            total = 30 + data.nameLength + data.extraLength + 1;
        }
        return total;
    }
}
