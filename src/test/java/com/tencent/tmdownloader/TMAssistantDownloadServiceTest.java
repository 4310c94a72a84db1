/*
 * Runs download tasks end to end. setUp starts a local HttpServer on a free port and creates
 * TMAssistantDownloadService. It registers the service's binder for bind requests and initializes
 * the SDK client. Tests register a Recorder, start tasks by URL and poll with await until the
 * listener reports a state. The server logs every path and Range header in requests, which shows
 * whether a resumed download asks only for the missing bytes. tearDown releases held responses,
 * then stops the SDK, the service and the server in that order.
 */
package com.tencent.tmdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmdownloader.sdkdownload.TMDownloadSDKImpl;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The download jobs through TMSDKDownload (TMDownloadSDKImpl), its clients and the bound
 * TMAssistantDownloadService, against files served on 127.0.0.1 by the server below: any *.bin
 * path serves FILE (ranges too); a /slow*.bin path holds back its second half until `release`.
 */
@RunWith(RobolectricTestRunner.class)
public class TMAssistantDownloadServiceTest {

    /**
     * 200000 random bytes from a fixed seed, the same on every run, so downloaded files can be
     * compared byte for byte.
     */
    private static final byte[] FILE = new byte[200000];
    static {
        new Random(7).nextBytes(FILE);
    }
    /**
     * 100000: the point where a /slow response pauses, and where a paused or cut download resumes.
     */
    private static final int HALF = FILE.length / 2;

    /**
     * One countDown releases every held /slow response, both current and later ones.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Copy-on-write because server threads add to the list while the test thread reads it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The field is final, so one sdk object is used across the service restarts within a test.
     */
    private final TMDownloadSDKImpl sdk = TMSDKDownload.get();
    private HttpServer server;
    private String base;
    private Application app;
    private ServiceController<TMAssistantDownloadService> service;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; base records the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool keeps a held /slow response from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "dl");
        startService();
    }

    @After
    public void tearDown() {
        // Released first, so a server thread still waiting in serve can return before the server
        // stops.
        release.countDown();
        sdk.destroy();
        service.destroy();
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        // Each request is logged as its path then its Range value, which is null when absent, as
        // in "/app.bin null".
        requests.add(path + " " + range);
        if (!path.endsWith(".bin")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Stripping every non-digit turns "bytes=100000-" into 100000, the first byte to send.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // A range request gets 206 with the remaining length; any other request gets 200 with the
        // full length.
        ex.sendResponseHeaders(range == null ? 200 : 206, FILE.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            // A slow response sends bytes up to HALF and flushes them so the client sees them. It
            // then waits for release for at most 10 s and sends the rest.
            if (path.startsWith("/slow") && from < HALF) {
                out.write(FILE, from, HALF - from);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                from = HALF;
            }
            out.write(FILE, from, FILE.length - from);
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** As the system does it: the service comes up, and the host's client binds to it. */
    private void startService() {
        // The service is only created. Its onBind result is registered with the shadow
        // application, so the SDK's bindService receives this binder directly.
        service = Robolectric.buildService(TMAssistantDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TMAssistantDownloadService.class), service.get().onBind(new Intent()));
        sdk.initDownloader(app);
        // idle() runs the main-thread work queued by binding before a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // This loop counts real time, not looper time: 10 s of 10 ms sleeps with an idle() each
        // round, since downloads run on other threads.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Task extras carry the package name and the expected file size; the mismatch test shows that
     * a wrong size makes the task fail.
     */
    private static Bundle extra(String packageName, long fileSize) {
        Bundle bundle = new Bundle();
        bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, packageName);
        bundle.putLong(TMAssistantDownloadConst.PARAM_FILE_SIZE, fileSize);
        return bundle;
    }

    /** What one client's listener is told: "url state errorCode" lines and the last progress per URL. */
    static class Recorder implements IDownloadStateListener {
        final List<String> states = new CopyOnWriteArrayList<>();
        final Map<String, Long> received = new ConcurrentHashMap<>();

        @Override
        public void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg) {
            // Each state is kept as "url state errorCode" so that told can match it exactly.
            states.add(url + " " + state + " " + errorCode);
        }

        @Override
        public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
            received.put(url, receiveDataLen);
        }

        @Override
        public void onDownloadSDKServiceInvalid() {
        }

        boolean told(String url, int state, int errorCode) {
            return states.contains(url + " " + state + " " + errorCode);
        }
    }

    private Recorder recorder() {
        Recorder recorder = new Recorder();
        assertTrue(sdk.registerDownloadStateListener(recorder));
        return recorder;
    }

    @Test
    public void downloadsWholeFileReportingProgressAndStateThenAnswersDone() throws Exception {
        Recorder recorder = recorder();
        String url = base + "/app.bin";
        String path = new File(dir, "app.apk").getPath();
        assertTrue(dir.mkdirs());
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3}); // a stale file is not resumed
        // 0 means the task was accepted; the states that follow are exactly 1, 2, then 4.
        assertEquals(0, sdk.startDownloadTask(url, path, extra("com.example.app", FILE.length)));
        await(() -> recorder.told(url, 4, 0));

        assertEquals(List.of(url + " 1 0", url + " 2 0", url + " 4 0"), recorder.states);
        assertEquals(FILE.length, (long) recorder.received.get(url));
        // The saved file equals FILE exactly, so the three stale bytes were replaced, not
        // extended.
        assertArrayEquals(FILE, Files.readAllBytes(new File(path).toPath()));
        TMAssistantDownloadTaskInfo info = sdk.getDownloadTaskState(url);
        assertEquals(4, info.mState);
        assertEquals(path, info.mSavePath);
        assertEquals("com.example.app", info.packageName);
        assertTrue(sdk.isAllDownloadFinished());
        // Starting a finished URL again returns 4, even with null extras.
        assertEquals(4, sdk.startDownloadTask(url, path, null));

        // the task and its client key outlast the service
        sdk.destroy();
        service.destroy();
        // After a full restart of the SDK and the service, the finished task is still known: it
        // answers 4 and is the one row in queryDownloadInfo.
        startService();
        assertEquals(4, sdk.startDownloadTask(url, path, null));
        try (Cursor cursor = sdk.queryDownloadInfo()) {
            assertEquals(1, cursor.getCount());
        }
        // Only the first download reached the server; both later starts were answered from the
        // stored task.
        assertEquals(1, requests.size());
    }

    @Test
    public void pauseThenResumeContinuesFromWhereItStopped() throws Exception {
        Recorder recorder = recorder();
        String url = base + "/slow.bin";
        assertEquals(0, sdk.startDownloadTask(url, dir.getPath(), "slow.apk", null));
        // Waits until exactly the first half has arrived, while the server holds back the rest.
        await(() -> recorder.received.getOrDefault(url, 0L) == HALF);
        sdk.pauseDownloadTask(url);
        idle();
        assertTrue(recorder.told(url, 3, 0));
        assertEquals(3, sdk.getDownloadTaskState(url).mState);
        File file = new File(dir, "slow.apk");
        // The paused file holds exactly the first half on disk.
        assertEquals(HALF, file.length());

        // Release lets the first, held response finish. The resumed request starts at HALF, so it
        // is never held.
        release.countDown();
        assertEquals(0, sdk.startDownloadTask(url, dir.getPath(), "slow.apk", null));
        await(() -> recorder.told(url, 4, 0));
        // The second request must ask for bytes from HALF onward, i.e. "/slow.bin bytes=100000-".
        assertEquals("/slow.bin bytes=" + HALF + "-", requests.get(1));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadCutByServiceStopGoesOnAfterRestart() throws Exception {
        Recorder recorder = recorder();
        String url = base + "/slow.bin";
        assertEquals(0, sdk.startDownloadTask(url, dir.getPath(), "cut.apk", null));
        await(() -> recorder.received.getOrDefault(url, 0L) == HALF);
        // The SDK and the service stop while the server holds the second half; release only comes
        // after both are gone.
        sdk.destroy();
        service.destroy();
        release.countDown();

        startService();
        Recorder after = recorder();
        // this first call brings the stopped task back; it may have ended (4) before the call is answered
        assertTrue(List.of(0, 4).contains(sdk.startDownloadTask(url, dir.getPath(), "cut.apk", null)));
        await(() -> after.told(url, 4, 0));
        // The restarted task resumes from HALF instead of starting over.
        assertEquals("/slow.bin bytes=" + HALF + "-", requests.get(1));
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "cut.apk").toPath()));
    }

    @Test
    public void cancelRemovesTaskAndFile() throws Exception {
        Recorder recorder = recorder();
        String url = base + "/slow.bin";
        // With no save path the SDK chooses one, which is read back through mSavePath.
        assertEquals(0, sdk.startDownloadTask(url, null, null));
        await(() -> recorder.received.getOrDefault(url, 0L) == HALF);
        String path = sdk.getDownloadTaskState(url).mSavePath;
        assertTrue(new File(path).exists());

        sdk.cancelDownloadTask(url);
        idle();
        // Cancel reports state 6, drops the task and deletes the partial file.
        assertTrue(recorder.told(url, 6, 0));
        assertNull(sdk.getDownloadTaskState(url));
        assertFalse(new File(path).exists());
        release.countDown();
        // isAllDownloadFinished throws the checked InterruptedException, which a BooleanSupplier
        // can't throw, so it is rethrown as an AssertionError.
        await(() -> {
            try {
                return sdk.isAllDownloadFinished();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void badUrlAndSizeMismatchFailWithTheirCodes() throws Exception {
        Recorder recorder = recorder();
        assertEquals(3, sdk.startDownloadTask("ftp://127.0.0.1/app.bin", null, null));
        String missing = base + "/missing";
        // A path without .bin is accepted with 0, and the task later fails with the server's 404
        // as its error code.
        assertEquals(0, sdk.startDownloadTask(missing, null, null));
        String url = base + "/app.bin";
        String path = new File(dir, "short.apk").getPath();
        // The expected size is one byte more than what is served, so the task fails with error 712
        // and its file is removed.
        assertEquals(0, sdk.startDownloadTask(url, path, extra(null, FILE.length + 1)));

        await(() -> recorder.told(missing, 5, 404) && recorder.told(url, 5, 712));
        assertEquals(5, sdk.getDownloadTaskState(url).mState);
        assertFalse(new File(path).exists());
    }

    @Test
    public void eachClientKeyGetsOnlyItsOwnCallbacks() throws Exception {
        // A second client key, "other", set up beside the host's client.
        sdk.initDownloaderInternal(app, "other");
        idle();
        Recorder host = recorder();
        Recorder other = new Recorder();
        assertTrue(sdk.registerDownloadStateListenerInternal("other", other));
        String hostUrl = base + "/host.bin";
        String otherUrl = base + "/other.bin";
        assertEquals(0, sdk.startDownloadTask(hostUrl, null, null));
        assertEquals(0, sdk.startDownloadTaskInternal("other", otherUrl, null, null));
        await(() -> host.told(hostUrl, 4, 0) && other.told(otherUrl, 4, 0));

        // Each listener sees only its own URL's states, and the other key can't see the host's
        // task.
        assertTrue(host.states.stream().allMatch(s -> s.startsWith(hostUrl + " ")));
        assertTrue(other.states.stream().allMatch(s -> s.startsWith(otherUrl + " ")));
        assertNull(sdk.getDownloadTaskStateInternal("other", hostUrl));
        // Unregistering succeeds once; a second call for the same listener returns false.
        assertTrue(sdk.unRegisterDownloadTaskListener(host));
        assertFalse(sdk.unRegisterDownloadTaskListener(host));
    }

    @Test
    public void maxTaskNumAndWifiOnlyTakeEffect() throws Exception {
        Recorder recorder = recorder();
        try {
            // With one task allowed, the second task stays at state 1 while the first is held at
            // HALF.
            sdk.setDownloadSDKMaxTaskNum(1);
            String first = base + "/slow1.bin";
            String second = base + "/slow2.bin";
            sdk.startDownloadTask(first, null, null);
            sdk.startDownloadTask(second, null, null);
            await(() -> recorder.received.getOrDefault(first, 0L) == HALF);
            assertEquals(1, sdk.getDownloadTaskState(second).mState);
            assertFalse(sdk.isAllDownloadFinished());
            // Releasing the first task lets it end, after which the queued second task runs to
            // completion.
            release.countDown();
            await(() -> recorder.told(first, 4, 0) && recorder.told(second, 4, 0));

            sdk.setDownloadSDKWifiOnly(true);
            String third = base + "/third.bin";
            sdk.startDownloadTask(third, null, null);
            // With WiFi-only on and no WiFi, the new task stays at 1. The 200 ms sleep gives it
            // time to start if it were going to.
            Thread.sleep(200);
            idle();
            assertEquals(1, sdk.getDownloadTaskState(third).mState);
            // A connected WiFi network plus a CONNECTIVITY_ACTION broadcast lets the waiting task
            // start.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> recorder.told(third, 4, 0));
        } finally {
            // finally sets the SDK back to 3 tasks with WiFi-only off, even when an assertion
            // fails.
            sdk.setDownloadSDKMaxTaskNum(3);
            sdk.setDownloadSDKWifiOnly(false);
        }
    }
}
