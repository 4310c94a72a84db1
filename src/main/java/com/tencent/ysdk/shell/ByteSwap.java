/*
 * Reverses the byte order of 16-, 32- and 64-bit values by masking each byte and shifting it to
 * its mirrored position, e.g. 0x1234 becomes 0x3412.
 */
package com.tencent.ysdk.shell;

public class ByteSwap {
  public static short reverseBytesShort(short s) {
    return (short) ((s & 0xFF) << 8 | (s >> 8) & 0xFF);
  }

  public static int reverseBytesInt(int i) {
    return (i & 0xFF) << 24 | ((i >> 8) & 0xFF) << 16 | ((i >> 16) & 0xFF) << 8 | ((i >> 24) & 0xFF);
  }

  public static long reverseBytesLong(long l) {
    return (l & 0xFF) << 56 | ((l >> 8) & 0xFF) << 48 | ((l >> 16) & 0xFF) << 40
        | ((l >> 24) & 0xFF) << 32 | ((l >> 32) & 0xFF) << 24 | ((l >> 40) & 0xFF) << 16
        | ((l >> 48) & 0xFF) << 8 | ((l >> 56) & 0xFF);
  }
}
