package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EndOfCentralDirectoryReader {
	private static int readUnsignedShort(ByteBuffer buffer, int offset) {
		return 0xFFFF & buffer.getShort(offset);
	}

	/**
	 * Returns null for files shorter than 22 bytes, the size of an EOCD record with no comment.
	 * Only the last 22 bytes are read first, so a plain archive costs one small read.
	 */
	static EocdRecord findEocd(RandomAccessFile file) throws IOException {
		if (file.length() < 22L) {
			return null;
		}
		// Try the common case without an archive comment first.
		EocdRecord eocd = findEocdInTail(file, 0);
		if (eocd != null) {
			return eocd;
		}
		// 65535 is the largest comment the 16-bit length field allows, so this second pass covers
		// every legal EOCD position.
		return findEocdInTail(file, 65535);
	}

	private static EocdRecord findEocdInTail(RandomAccessFile file, int maxCommentSize) throws IOException {
		if ((maxCommentSize < 0) || (maxCommentSize > 65535)) {
			throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
		}
		long fileSize = file.length();
		if (fileSize < 22L) {
			return null;
		}
		// The buffer holds the EOCD plus up to maxCommentSize comment bytes, capped at the file
		// size. For example, a 100-byte file with maxCommentSize 65535 gives a 100-byte buffer read
		// from offset 0.
		ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(maxCommentSize, fileSize - 22L) + 22);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		long bufferStart = fileSize - buffer.capacity();
		file.seek(bufferStart);
		file.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());
		int eocdOffset = findEocdOffset(buffer);
		if (eocdOffset == -1) {
			return null;
		}
		((Buffer) buffer).position(eocdOffset);
		ByteBuffer eocdBuffer = buffer.slice();
		eocdBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// eocdOffset is relative to the buffer, so adding bufferStart gives the absolute file offset
		// of the record.
		return EocdRecord.fromBuffer(eocdBuffer, eocdOffset + bufferStart);
	}

	private static void checkLittleEndian(ByteBuffer buffer) {
		if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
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
	private static int findEocdOffset(ByteBuffer buffer) {
		checkLittleEndian(buffer);
		int capacity = buffer.capacity();
		if (capacity < 22) {
			return -1;
		}
		int lastStart = capacity - 22;
		int maxCommentLength = Math.min(lastStart, 65535);
		for (int commentLength = 0;; commentLength++) {
			if (commentLength > maxCommentLength) {
				return -1;
			}
			// A record at start is accepted only if its comment-length field at start + 20 equals
			// commentLength, meaning the comment ends exactly at the buffer end.
			int start = lastStart - commentLength;
			if ((buffer.getInt(start) == 101010256) && (readUnsignedShort(buffer, start + 20) == commentLength)) {
				return start;
			}
		}
	}

	private static long readUnsignedInt(ByteBuffer buffer, int offset) {
		return 0xFFFFFFFFL & buffer.getInt(offset);
	}

	static long getCentralDirectoryOffset(ByteBuffer buffer) {
		checkLittleEndian(buffer);
		// Offsets are relative to the buffer position, so callers pass a buffer positioned at the
		// record start.
		return readUnsignedInt(buffer, 16 + buffer.position());
	}

	static long getCentralDirectorySize(ByteBuffer buffer) {
		checkLittleEndian(buffer);
		return readUnsignedInt(buffer, 12 + buffer.position());
	}
}
