package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EndOfCentralDirectoryReader {
	private static int readUnsignedShort(ByteBuffer paramByteBuffer, int paramInt) {
		return 0xFFFF & paramByteBuffer.getShort(paramInt);
	}

	/**
	 * Returns null for files shorter than 22 bytes, the size of an EOCD record with no comment.
	 * Only the last 22 bytes are read first, so a plain archive costs one small read.
	 */
	static EocdRecord findEocd(RandomAccessFile paramRandomAccessFile) throws IOException {
		if (paramRandomAccessFile.length() < 22L) {
			return null;
		}
		// Try the common case without an archive comment first.
		EocdRecord localEocdRecord = findEocdInTail(paramRandomAccessFile, 0);
		if (localEocdRecord != null) {
			return localEocdRecord;
		}
		// 65535 is the largest comment the 16-bit length field allows, so this second pass covers
		// every legal EOCD position.
		return findEocdInTail(paramRandomAccessFile, 65535);
	}

	private static EocdRecord findEocdInTail(RandomAccessFile paramRandomAccessFile, int paramInt) throws IOException {
		if ((paramInt < 0) || (paramInt > 65535)) {
			throw new IllegalArgumentException("maxCommentSize: " + paramInt);
		}
		long l1 = paramRandomAccessFile.length();
		if (l1 < 22L) {
			return null;
		}
		// The buffer holds the EOCD plus up to paramInt comment bytes, capped at the file size.
		// For example, a 100-byte file with paramInt 65535 gives a 100-byte buffer read from
		// offset 0.
		ByteBuffer localByteBuffer = ByteBuffer.allocate((int) Math.min(paramInt, l1 - 22L) + 22);
		localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		long l2 = l1 - localByteBuffer.capacity();
		paramRandomAccessFile.seek(l2);
		paramRandomAccessFile.readFully(localByteBuffer.array(), localByteBuffer.arrayOffset(), localByteBuffer.capacity());
		int i = findEocdOffset(localByteBuffer);
		if (i == -1) {
			return null;
		}
		((Buffer) localByteBuffer).position(i);
		ByteBuffer localByteBuffer2 = localByteBuffer.slice();
		localByteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
		// i is relative to the buffer, so adding l2 gives the absolute file offset of the record.
		return EocdRecord.fromBuffer(localByteBuffer2, i + l2);
	}

	private static void checkLittleEndian(ByteBuffer paramByteBuffer) {
		if (paramByteBuffer.order() != ByteOrder.LITTLE_ENDIAN) {
			throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
		}
	}

	// The ZIP64 end of central directory locator sits 20 bytes before the EOCD record.
	public static boolean hasZip64Locator( final RandomAccessFile raf, final long eoffset ) throws IOException {
         final long offset = eoffset - 20;
         if (offset < 0) {
              return false;
        }
        raf.seek(offset);
       // readInt is big-endian, so the constant is written in file byte order, unlike the
       // little-endian buffer reads.
       return raf.readInt() == 0x504b0607;
 }

	// Scans backwards for the EOCD signature whose comment length matches its distance to the end.
	private static int findEocdOffset(ByteBuffer paramByteBuffer) {
		checkLittleEndian(paramByteBuffer);
		int i = paramByteBuffer.capacity();
		if (i < 22) {
			return -1;
		}
		int j = i - 22;
		int k = Math.min(j, 65535);
		for (int m = 0;; m++) {
			if (m > k) {
				return -1;
			}
			// m is the candidate comment length. A record at n is accepted only if its
			// comment-length field at n + 20 equals m, meaning the comment ends exactly at the
			// buffer end.
			int n = j - m;
			if ((paramByteBuffer.getInt(n) == 101010256) && (readUnsignedShort(paramByteBuffer, n + 20) == m)) {
				return n;
			}
		}
	}

	private static long readUnsignedInt(ByteBuffer paramByteBuffer, int paramInt) {
		return 0xFFFFFFFFL & paramByteBuffer.getInt(paramInt);
	}

	static long getCentralDirectoryOffset(ByteBuffer paramByteBuffer) {
		checkLittleEndian(paramByteBuffer);
		// Offsets are relative to the buffer position, so callers pass a buffer positioned at the
		// record start.
		return 0x0 | readUnsignedInt(paramByteBuffer, 16 + paramByteBuffer.position());
	}

	static long getCentralDirectorySize(ByteBuffer paramByteBuffer) {
		checkLittleEndian(paramByteBuffer);
		return 0x0 | readUnsignedInt(paramByteBuffer, 12 + paramByteBuffer.position());
	}
}
