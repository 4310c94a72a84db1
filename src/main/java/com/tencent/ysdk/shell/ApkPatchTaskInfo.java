/*
 * Holds the state of one incremental-upgrade task: the old package, patch and new package paths,
 * the algorithm code, the status, and counters for resuming an interrupted run. All fields are
 * public and mutable, so other code reads and updates them directly. `toString` gives a multi-line
 * dump for logging and adds the resume counters only for certain algorithm codes.
 */
package com.tencent.ysdk.shell;

/**
 * Title:定义增量升级一个任务对象<br>
 * Description:定义增量升级一个任务对象
 */

public class ApkPatchTaskInfo {
    /**
     * 旧版安装包全路径
     */
    public String oldApkPath;
    /**
     * 新版安装包全路径
     */
    public String newApkPath;
    /**
     * 补丁文件全路径
     */
    public String patchPath;

    /**
     * 该次升级,任务创建的时间
     */
    public long createTime;

    /**
     * 算法
     */
    public short algorithm;

    /**
     * 增量升级的任务状态
     */
    public volatile int status;


    /**
     * 进度
     */
    public int progress = 0;

    /**
     * 任务中断时已经成功处理到新包的entry数目，用于比对已经处理的新包的进度
     */
    public long successEntryCount = 0;
    /**
     * 任务中断时已经成功处理了的新补丁包中的位置，用于判断是否已经处理完新补丁包
     */
    public long successFilePosition = 0;
    /**
     * 写入新文件中目前写到的位置
     */
    public int bspatchNewPointer = 0;
    /**
     * 读取旧文件中目前写到的位置
     */
    public int bspatchOldPointer = 0;
    /**
     * 读取补丁文件中的总共读取到的字节大小(计算进度时用到)
     */
    public int bspatchReadedBytes = 0;
    /**
     * 压缩释放，表示已经成功处理了的输入字节个数
     */
    public int successInflateCount = 0;
    /**
     * 压缩方面，表示已经成功写入硬盘上的输出字节个数（未刷新）
     */
    public int successDeflateCount = 0;

    /**
     * Leaves every field at its Java default (null paths, zero counters), so the caller must
     * assign the fields it needs afterwards.
     */
    public ApkPatchTaskInfo() {

    }

    /**
     * The arguments come in the order old, patch, new, which differs from the order the fields are
     * declared, so passing the new path second puts it in `patchPath`. `createTime`, `status` and
     * every counter stay at zero.
     */
    public ApkPatchTaskInfo(String oldPath, String patchPath, String newPath, short algo) {
        oldApkPath = oldPath;
        this.patchPath = patchPath;
        newApkPath = newPath;
        algorithm = algo;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("ApkPatchTaskInfo {");
        buf.append("\n oldApkPath: ").append(oldApkPath);
        buf.append("\n patchPath: ").append(patchPath);
        buf.append("\n newApkPath: ").append(newApkPath);
        buf.append("\n alorithm: ").append(algorithm);
        buf.append("\n status: ").append(status);
        buf.append("\n createTime: ").append(createTime);
        buf.append("\n successEntryCount: ").append(successEntryCount);
        buf.append("\n successFilePosition: ").append(successFilePosition);
        // The pointer and inflate/deflate counters, and the progress value, are printed only when
        // the algorithm equals 64 or 128. For any other code the dump ends after
        // `successFilePosition`.
        if (algorithm == 64
                || algorithm == 128) {
            buf.append("\n process: ").append(progress);
            buf.append("\n bspatchNewPointer: ").append(bspatchNewPointer);
            buf.append("\n bspatchOldPointer: ").append(bspatchOldPointer);
            buf.append("\n bspatchReadedBytes: ").append(bspatchReadedBytes);
            buf.append("\n successInflateCount: ").append(successInflateCount);
            buf.append("\n successDeflateCount: ").append(successDeflateCount);
        }
        buf.append("\n}");

        return buf.toString();
    }
}
