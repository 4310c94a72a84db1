/*
 * Computes the APK fingerprints the update server compares, using the ZIP layout directly. Each
 * public method opens the file itself and locates the end-of-central-directory record through
 * EndOfCentralDirectoryReader. The per-entry methods both go through entries, which walks the
 * central directory once per call. Their LinkedHashMaps keep the central directory's order.
 */
package com.tencent.ysdk.shell;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Digests of an installed APK for the update server: the MD5 of the file up to its
 * end-of-central-directory record (the channel comment after it does not count), and per entry
 * the MD5 of its stored data and the offset of its local header. An unreadable file gives "" or
 * empty maps.
 */
public class ApkDigests {

    public static EocdRecord findEocd(RandomAccessFile file) throws IOException {
        return EndOfCentralDirectoryReader.findEocd(file);
    }

    /** The cut-EOCD MD5. */
    public static String cutEocdMd5(String apk) {
        // Two handles are opened on the same file. The RandomAccessFile only locates the EOCD,
        // while the stream reads from byte 0, so the seek findEocd does has no effect on what gets
        // hashed.
        try (RandomAccessFile file = new RandomAccessFile(apk, "r"); InputStream in = new FileInputStream(apk)) {
            EocdRecord eocd = findEocd(file);
            if (eocd == null) {
                return "";
            }
            MessageDigest md5 = md5();
            byte[] buffer = new byte[16384];
            // Hashes exactly eocd.offset bytes. A read may return fewer bytes than asked for, so
            // the loop counts down by what actually arrived. For example, an EOCD at 40000 takes
            // reads of 16384, 16384 and 7232 bytes. A file that ends early gives an empty string.
            for (long left = eocd.offset; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    return "";
                }
                md5.update(buffer, 0, n);
                left -= n;
            }
            return hex(md5.digest());
        } catch (IOException e) {
            return "";
        }
    }

    /** Entry name to the MD5 of its stored (compressed) data. */
    public static Map<String, String> entryMd5s(String apk) {
        Map<String, String> md5s = new LinkedHashMap<>();
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            for (Map.Entry<String, long[]> entry : entries(file).entrySet()) {
                long offset = entry.getValue()[0];
                // In the ZIP local header, the file name length is at byte 26 and the extra field
                // length at byte 28, both little-endian. RandomAccessFile.readShort is big-endian,
                // hence reverseBytes, and the mask keeps each value unsigned.
                file.seek(offset + 26);
                int skip = Short.reverseBytes(file.readShort()) & 0xFFFF;
                skip += Short.reverseBytes(file.readShort()) & 0xFFFF;
                byte[] data = new byte[(int) entry.getValue()[1]];
                // The data starts after the 30-byte fixed header plus the name and extra field. It
                // is read using the central directory's compressed size, so a deflated entry is
                // hashed on its compressed bytes, not its content.
                file.seek(offset + 30 + skip);
                file.readFully(data);
                md5s.put(entry.getKey(), hex(md5().digest(data)));
            }
        } catch (IOException e) {
            // A single unreadable entry empties the whole map, so callers get either every entry
            // or none.
            md5s.clear();
        }
        return md5s;
    }

    /** Entry name to the offset of its local header. */
    public static Map<String, Integer> entryOffsets(String apk) {
        Map<String, Integer> offsets = new LinkedHashMap<>();
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            for (Map.Entry<String, long[]> entry : entries(file).entrySet()) {
                offsets.put(entry.getKey(), (int) entry.getValue()[0]);
            }
        } catch (IOException e) {
            offsets.clear();
        }
        return offsets;
    }

    /** From the central directory: entry name to {local header offset, compressed size}. */
    private static Map<String, long[]> entries(RandomAccessFile file) throws IOException {
        EocdRecord eocd = findEocd(file);
        if (eocd == null) {
            throw new IOException("no zip");
        }
        // The central directory's size and offset both come from the EOCD buffer, and the
        // directory is read into memory in one piece.
        byte[] cd = new byte[(int) EndOfCentralDirectoryReader.getCentralDirectorySize(eocd.buffer)];
        file.seek(EndOfCentralDirectoryReader.getCentralDirectoryOffset(eocd.buffer));
        file.readFully(cd);
        ByteBuffer buffer = ByteBuffer.wrap(cd).order(ByteOrder.LITTLE_ENDIAN);
        Map<String, long[]> entries = new LinkedHashMap<>();
        // Walks central directory headers by their signature 0x02014b50, and reads one only when
        // its 46-byte fixed part fits. The walk stops at the end of the buffer or at the first
        // bytes that are not a header.
        for (int at = 0; at + 46 <= cd.length && buffer.getInt(at) == 0x02014b50; ) {
            int nameLength = buffer.getShort(at + 28) & 0xFFFF;
            String name = new String(cd, at + 46, nameLength, StandardCharsets.UTF_8);
            // Keeps the local header offset (byte 42) and the compressed size (byte 20), both
            // masked to unsigned. A repeated name gets the later values but keeps its first place
            // in the order.
            entries.put(name, new long[]{buffer.getInt(at + 42) & 0xFFFFFFFFL, buffer.getInt(at + 20) & 0xFFFFFFFFL});
            // The next header follows this one's fixed part, name, extra field and comment. For
            // example, a 20-byte name with no extra field or comment moves at forward by 66.
            at += 46 + nameLength + (buffer.getShort(at + 30) & 0xFFFF) + (buffer.getShort(at + 32) & 0xFFFF);
        }
        return entries;
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen;
            // it is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // %02x turns each byte, negative ones included, into two lowercase hex digits, so an
            // MD5 gives 32 characters.
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
