/*
 * Runs queued download tasks on a cached thread pool. add puts a task in the waiting queue, and
 * schedule moves tasks into the running set up to the configured limit. Each download thread
 * streams the response into the task's file and reports through the listener. A task's run counter
 * guards against stale threads: schedule, stop and uninit all bump it, and a thread writes state
 * or bytes only while the counter still equals its own value. The queue, the running set and the
 * counters change under this object's lock. schedule reruns when a download ends, when settings
 * change and when the network monitor calls mScheduler.
 */
package com.tencent.tmdownloader.sdkdownload.downloadservice;

import android.content.Context;

import com.tencent.tmassistantbase.network.NetworkMonitorReceiver;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.sdkdownload.downloadservice.taskmanager.IServiceDownloadTaskManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP engine: downloads each queued task to its file with a GET, going on from the bytes the
 * file already has, as many at once as DownloadSetting allows and, when it says wifi only, only on
 * wifi. It tells its listener of waiting, downloading, progress, success and failure; stops are
 * reported by whoever stops a task.
 */
public class ApkDownloadManager {

    private static final String TAG = "ApkDownloadManager";
    private static final int TIMEOUT_MS = 30000;
    private static final ApkDownloadManager sInstance = new ApkDownloadManager();

    /**
     * Start order is first in, first out; a task is in the queue at most once because add checks
     * contains.
     */
    private final LinkedList<DownloadTask> mWaiting = new LinkedList<>();
    /**
     * Tasks whose thread has not ended, including stopped ones; schedule will not start a task
     * again while it is here.
     */
    private final HashSet<DownloadTask> mRunning = new HashSet<>();
    /**
     * Built once, so the same Runnable is the one handed to the network monitor.
     */
    private final Runnable mScheduler = this::schedule;
    /**
     * Null before init and after uninit; schedule does nothing while it is null.
     */
    private ExecutorService mExecutor;
    /**
     * volatile, because download threads read it without the lock.
     */
    private volatile IServiceDownloadTaskManagerListener mListener;

    public static ApkDownloadManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        NetworkMonitorReceiver.getInstance().addObserver(mScheduler);
    }

    /** Ends every download and forgets the queue, leaving the tasks' saved states for the next start. */
    public synchronized void uninit() {
        for (DownloadTask task : mRunning) {
            // Bumping run makes the thread's next check fail, so it stops writing and reports
            // nothing.
            task.run++;
            disconnect(task);
        }
        mRunning.clear();
        // Cleared without touching task.state: queued tasks keep WAITING and running ones keep
        // DOWNLOADING.
        mWaiting.clear();
        if (mExecutor != null) {
            // shutdown lets submitted threads finish; they see their changed run and end without
            // reports.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    public void setListener(IServiceDownloadTaskManagerListener listener) {
        mListener = listener;
    }

    public synchronized boolean isAllDownloadFinished() {
        return mWaiting.isEmpty() && mRunning.isEmpty();
    }

    public void add(DownloadTask task) {
        synchronized (this) {
            // The state is set before the contains check, so re-adding a queued task only reports
            // WAITING again, without a second entry.
            task.state = TMAssistantDownloadConst.DownloadSDKTaskState_WAITING;
            if (!mWaiting.contains(task)) {
                mWaiting.add(task);
            }
        }
        // Reported outside the lock, so the listener can call back into this manager.
        reportState(task, TMAssistantDownloadConst.DownloadSDKTaskState_WAITING, 0, null);
        // Starts this task right away if a slot is free.
        schedule();
    }

    /** Takes a task out of the queue or ends its download, leaving it in the given state. */
    public synchronized void stop(DownloadTask task, int state) {
        task.state = state;
        // A waiting task leaves the queue. A running one stays in mRunning until its thread ends,
        // and schedule skips it until then.
        task.run++;
        mWaiting.remove(task);
        // No state is reported here; whoever calls stop reports it.
        disconnect(task);
    }

    /** Starts waiting tasks while the settings and the network let it. */
    public synchronized void schedule() {
        if (mExecutor == null) {
            return;
        }
        Context context = GlobalUtil.getInstance().getContext();
        // With wifi-only set, nothing starts without a context or off wifi. Tasks stay queued
        // until a network change or a setting change reruns schedule.
        if (DownloadSetting.getInstance().isDownloadWifiOnly() && (context == null || !NetworkMonitorReceiver.isWifi(context))) {
            return;
        }
        Iterator<DownloadTask> it = mWaiting.iterator();
        // The limit is read again on every pass. For example, a limit of 3 with 2 running starts
        // one task even if five are waiting. A limit of 0 or less starts none.
        while (it.hasNext() && mRunning.size() < DownloadSetting.getInstance().getMaxTaskNum()) {
            final DownloadTask task = it.next();
            if (mRunning.contains(task)) {
                continue; // its stopped download has not ended yet
            }
            it.remove();
            mRunning.add(task);
            // This value identifies the new thread; any later stop or restart makes it stale.
            final int run = ++task.run;
            mExecutor.execute(() -> download(task, run));
        }
    }

    private void download(DownloadTask task, int run) {
        int state = TMAssistantDownloadConst.DownloadSDKTaskState_FAILED;
        int errorCode = TMAssistantDownloadConst.DownloadSDKErrorCode_NETWORK;
        String errorMsg = null;
        HttpURLConnection connection = null;
        try {
            // Fails if stop came between schedule and the start of this thread. The finally block
            // then also sees the changed run and reports nothing.
            if (!setState(task, run, TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING)) {
                return;
            }
            reportState(task, TMAssistantDownloadConst.DownloadSDKTaskState_DOWNLOADING, 0, null);
            File file = new File(task.savePath);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // The bytes already on disk set where to resume. For example, 1,000 bytes in the file
            // asks for Range bytes=1000-.
            long offset = file.length();
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            // Publishing under the lock pairs with stop. Either stop sees the connection and
            // disconnects it, or this check sees the changed run and returns before using it.
            synchronized (this) {
                if (task.run != run) {
                    return;
                }
                task.connection = connection;
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply ignores the Range, so offset 0 also turns off append and the file is
                // rewritten from the start.
                offset = 0; // the server sends the whole file
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other status, for example 416, fails the task with that status as its error
                // code.
                errorCode = code;
                errorMsg = "HTTP " + code + " " + connection.getResponseMessage();
                return;
            }
            long length = connection.getContentLengthLong();
            // The total is the offset plus what is left. For example, offset 1,000 and content
            // length 4,000 give 5,000; an unknown length gives -1.
            task.totalLen = length < 0 ? -1 : offset + length;
            task.receivedLen = offset;
            // Appends only when resuming; otherwise FileOutputStream truncates the file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read, so a stop or uninit is noticed at the next buffer
                    // and nothing of that buffer is written.
                    if (task.run != run) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.receivedLen += n;
                    IServiceDownloadTaskManagerListener listener = mListener;
                    if (listener != null) {
                        // Progress is sent on this download thread after every buffer, which holds
                        // up to 16 KB.
                        listener.OnDownloadProgressChanged(task.clientKey, task.url, task.receivedLen, task.totalLen);
                    }
                }
            }
            // A fileSize from the caller wins over the server's length, and with neither (-1) any
            // length passes. For example, fileSize 0, totalLen 5,000 and 4,990 bytes on disk give
            // 712.
            long expected = task.fileSize > 0 ? task.fileSize : task.totalLen;
            if (expected >= 0 && file.length() != expected) {
                errorCode = TMAssistantDownloadConst.DownloadSDKErrorCode_FILESIZE_CHECK;
                errorMsg = "file size " + file.length() + ", expected " + expected;
                // Deleting makes the next start download from zero instead of resuming a file of
                // the wrong size.
                file.delete();
            } else {
                state = TMAssistantDownloadConst.DownloadSDKTaskState_SUCCEED;
                errorCode = 0;
            }
        } catch (IOException e) {
            // Network and file errors keep state FAILED and code 701, with the exception text as
            // the message.
            errorMsg = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                // Removal here is what lets schedule start a task again after it was stopped and
                // re-added.
                mRunning.remove(task);
            }
            // Only the current run reports its end; a stopped run ends silently.
            if (setState(task, run, state)) {
                TMLog.i(TAG, task.url + " ends in state " + state + ", error " + errorCode + " " + errorMsg);
                reportState(task, state, errorCode, errorMsg);
            }
            // Frees the slot for the next waiting task.
            schedule();
        }
    }

    /**
     * Holds the lock, so the run check and the state write cannot interleave with stop, schedule
     * or uninit.
     */
    private synchronized boolean setState(DownloadTask task, int run, int state) {
        if (task.run != run) {
            return false;
        }
        task.state = state;
        return true;
    }

    /**
     * Ends the task's connection on a thread of its own: a JDK connection's disconnect waits for
     * the next bytes that its reader gets, and the caller is not to wait for them. The download's
     * thread writes nothing more once the task's run has moved on.
     */
    private static void disconnect(DownloadTask task) {
        HttpURLConnection connection = task.connection;
        if (connection != null) {
            new Thread(connection::disconnect, "disconnect").start();
            // Cleared, so a second stop does not disconnect the same connection again.
            task.connection = null;
        }
    }

    private void reportState(DownloadTask task, int state, int errorCode, String errorMsg) {
        // The listener is read once into a local, so a concurrent setListener(null) cannot slip in
        // between the check and the call.
        IServiceDownloadTaskManagerListener listener = mListener;
        if (listener != null) {
            listener.OnDownloadStateChanged(task.clientKey, task.url, state, errorCode, errorMsg);
        }
    }
}
