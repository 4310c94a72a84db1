/*
 * Computes a packed size from the header's name and extra lengths, flag bit 8 and the type. Type 1
 * adds its data length, taken from ext when the flag is set.
 */
package com.tencent.ysdk.shell;

/**
 * 包大小计算器
 */
public class PacketSizeCalculator {
  public PacketHeader head;
  public byte type;
  public int bodyLength;
  public int bodyOffset;
  RecordHeader ext;

  public int computeSize() {
    int packLength = 0;
    // 30 字节固定头加上两段变长字段；标志位 8 置位时另加 16 字节
    if ((head.flags & 8) == 8) {
      packLength = 30 + head.nameLength + head.extraLength + 16;
      if (type == 1) {
        packLength += ext.end;
      }
    } else {
      // For example, flags 0, name 5, extra 0, type 1 and dataSize 100 give 30+5+0+100 = 135.
      packLength = 30 + head.nameLength + head.extraLength;
      if (type == 1) {
        packLength += head.dataSize;
      }
    }

    if (type == 2) {
      packLength += 8;
    }

    if (type == 3) {
      packLength += 1;
    }

    return packLength;
  }
}
