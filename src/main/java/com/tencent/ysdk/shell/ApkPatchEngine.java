package com.tencent.ysdk.shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The patch engine: builds the new APK from the installed one and a patch. A patch is a run of
 * records, one per entry of the new APK in file order, then a 0 byte and the new APK's tail (from
 * its central directory on). A record is a type byte, the entry's local header, its data
 * descriptor when flag bit 3 is set, and a body: type 1 the entry's stored data, type 2 the 8-byte
 * offset of the local header in the installed APK whose data it takes (PacketSizeCalculator sizes
 * a record).
 */
public class ApkPatchEngine {
    private static ApkPatchEngine sInstance;
    private final CopyOnWriteArrayList<ApkPatchListener> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized ApkPatchEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ApkPatchEngine();
        }
        return sInstance;
    }

    public void addListener(ApkPatchListener listener) {
        mListeners.addIfAbsent(listener);
    }

    /** Merges on the calling thread; the listeners hear of each record and of the end. */
    public void merge(ApkPatchTask task) {
        ApkPatchTaskInfo info = task.info;
        info.createTime = System.currentTimeMillis();
        File patchFile = new File(info.patchPath);
        try (RandomAccessFile old = new RandomAccessFile(info.oldApkPath, "r");
             DataInputStream patch = new DataInputStream(new BufferedInputStream(new FileInputStream(patchFile)));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(info.newApkPath)))) {
            int total = (int) patchFile.length();
            for (int type; (type = patch.readByte()) != 0; ) {
                PacketSizeCalculator record = new PacketSizeCalculator();
                record.type = (byte) type;
                record.head = PacketHeader.readFrom(patch);
                out.write(record.head.bytes);
                int dataSize = record.head.dataSize;
                if ((record.head.flags & 8) == 8) {
                    record.ext = new RecordHeader();
                    record.ext.readFrom(patch);
                    dataSize = record.ext.end;
                }
                if (type == 1) {
                    copy(patch, out, dataSize);
                } else if (type == 2) {
                    long at = patch.readLong();
                    old.seek(at + 26);
                    int skip = (Short.reverseBytes(old.readShort()) & 0xFFFF) + (Short.reverseBytes(old.readShort()) & 0xFFFF);
                    old.seek(at + 30 + skip);
                    byte[] data = new byte[dataSize];
                    old.readFully(data);
                    out.write(data);
                } else {
                    throw new IOException("unknown record type " + type);
                }
                if (record.ext != null) {
                    out.writeInt(record.ext.count);
                    out.writeInt(ByteSwap.reverseBytesInt(record.ext.start));
                    out.writeInt(ByteSwap.reverseBytesInt(record.ext.end));
                    out.writeInt(ByteSwap.reverseBytesInt(record.ext.length));
                }
                info.successEntryCount++;
                info.successFilePosition += 1 + record.computeSize();
                info.process = (int) (100 * info.successFilePosition / total);
                for (ApkPatchListener listener : mListeners) {
                    listener.onApkPatchProcess(task, (int) info.successFilePosition, total);
                }
            }
            copy(patch, out, -1);
        } catch (IOException e) {
            new File(info.newApkPath).delete();
            end(task, 8, -1, e.toString());
            return;
        }
        end(task, 7, 0, info.newApkPath);
    }

    private void end(ApkPatchTask task, int state, int errorCode, String msg) {
        task.info.status = state;
        for (ApkPatchListener listener : mListeners) {
            listener.onApkPatchState(task, state, errorCode, msg);
        }
    }

    /** Copies count bytes, or all that is left when count is -1. */
    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[16384];
        for (long left = count; left != 0; ) {
            int n = in.read(buffer, 0, (int) (left < 0 ? buffer.length : Math.min(buffer.length, left)));
            if (n < 0) {
                if (left < 0) {
                    return;
                }
                throw new EOFException("patch ends early");
            }
            out.write(buffer, 0, n);
            if (left > 0) {
                left -= n;
            }
        }
    }
}
