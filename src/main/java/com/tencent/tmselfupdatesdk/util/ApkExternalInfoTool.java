/*
 * Copies the old APK's archive comment onto the new APK. It finds each file's
 * end-of-central-directory record with ApkDigests.findEocd and rewrites the new record's tail in
 * place.
 */
package com.tencent.tmselfupdatesdk.util;

import com.tencent.ysdk.shell.EocdRecord;
import com.tencent.ysdk.shell.ApkDigests;

import java.io.IOException;
import java.io.RandomAccessFile;

/** What an APK carries outside its entries: the archive comment, which holds the channel id. */
public class ApkExternalInfoTool {

    /** Gives the new APK the old one's archive comment; false when either is no archive. */
    public static boolean writeOldCommentToNewFile(String oldApk, String newApk) throws IOException {
        try (RandomAccessFile oldFile = new RandomAccessFile(oldApk, "r"); RandomAccessFile newFile = new RandomAccessFile(newApk, "rw")) {
            EocdRecord oldEocd = ApkDigests.findEocd(oldFile);
            EocdRecord newEocd = ApkDigests.findEocd(newFile);
            if (oldEocd == null || newEocd == null) {
                return false;
            }
            // The ZIP record keeps the comment length at byte 20 and the comment at byte 22.
            // Masking with 0xFFFF keeps a length such as 40000 from going negative.
            int length = oldEocd.buffer.getShort(20) & 0xFFFF;
            newFile.seek(newEocd.offset + 20);
            newFile.write(length & 0xFF);
            newFile.write(length >> 8);
            newFile.write(oldEocd.buffer.array(), oldEocd.buffer.arrayOffset() + 22, length);
            // Truncates so the file ends right after the copied comment, whether it is longer or
            // shorter than the new APK's own.
            newFile.setLength(newEocd.offset + 22 + length);
            return true;
        }
    }
}
