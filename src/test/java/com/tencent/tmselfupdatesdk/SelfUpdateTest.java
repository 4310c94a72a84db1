/*
 * Drives the SDK's self-update, app-update, hot-patch and store-app calls end to end under
 * Robolectric, against an update server and SDK backend that the test controls through static
 * calls. It then checks what reaches the listener, the server and the installer. setUp gives each
 * test a fresh GameHost process and binds the download service to its real binder. It also writes
 * an old APK, carrying a channel comment, where the package manager says the game is installed.
 * Tests start the game activity, put a version on the server, call the SDK and poll shared lists
 * with GameHost.await. tearDown lets pending work run out, then destroys the download singleton
 * and the service, so the next test starts without them.
 */
package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmdownloader.TMAssistantDownloadService;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.tmselfupdatesdk.patch.CallbackInvocationHandler;
import com.tencent.tmselfupdatesdk.patch.GetHotSdkUpdateEngine;
import com.tencent.tmselfupdatesdk.patch.PatchInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.ApkPatchTaskInfo;
import com.tencent.ysdk.shell.SwitchManager;
import com.tencent.ysdk.shell.ApkPatchListener;
import com.tencent.ysdk.shell.ApkPatchEngine;
import com.tencent.ysdk.shell.ApkPatchTask;
import com.tencent.ysdk.shell.ApkDigests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import stub.backend.SdkBackend;
import stub.update.UpdateServer;

/**
 * The self-update jobs against the update server stand-in: the check, the digest upload, the
 * update by the whole APK or by a patch merged with the installed APK, the SDK's start, the
 * hot-patch check and the app-store calls. The installed game is an APK made from the build's own
 * resources, with a channel comment; the newer one has one entry more.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * Package of the game under test: the key for the server's app entry and for the package
     * manager's entry whose source dir setUp rewrites.
     */
    private static final String HOST = "com.tallavia.nummerge";
    /**
     * ZIP comment of the installed APK, 15 bytes long; the digest test and the whole-APK test both
     * count on that length.
     */
    private static final String CHANNEL = "channel=store_a";
    /**
     * MIME type that picks the install intent out of all the activities the app starts.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Handed to every initSelfUpdate through sdk(), so each test reads what the SDK reported
     * through this one field.
     */
    private final Recorder self = new Recorder();
    private Application app;
    private ServiceController<TMAssistantDownloadService> service;
    private byte[] oldApk;
    private byte[] newApk;
    /**
     * Written in setUp and named as the game's source dir, so the digests and the patch merge read
     * oldApk from here.
     */
    private File installed;

    /** What a self-update listener is told: the infos, "state code" lines and the last progress. */
    static class Recorder implements ITMSelfUpdateListener {
        /**
         * Copy-on-write lists, because callbacks come from SDK threads while the test thread polls
         * the same lists.
         */
        final List<TMSelfUpdateUpdateInfo> infos = new CopyOnWriteArrayList<>();
        final List<String> states = new CopyOnWriteArrayList<>();
        /**
         * Volatile and overwritten on each report, so received and total always hold the last
         * progress values only.
         */
        volatile long received;
        volatile long total;

        @Override
        public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info) {
            infos.add(info);
        }

        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String reason) {
            // Keeps the state and the error code and drops the reason, so tests compare strings
            // such as "100 0".
            states.add(state + " " + errorCode);
        }

        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            received = receiveDataLen;
            total = totalDataLen;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Called before any SDK object is touched; sdkStartChecksNot… calls it again between runs
        // to start the game over.
        GameHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Built through Robolectric so the service's onCreate runs before its binder is handed
        // out.
        service = Robolectric.buildService(TMAssistantDownloadService.class).create();
        // Makes bindService for this component connect with the binder from onBind of the created
        // instance, so the SDK's binding reaches the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TMAssistantDownloadService.class), service.get().onBind(new Intent()));
        // The old APK has no extra entry and carries the channel comment.
        oldApk = apk(null, CHANNEL);
        // The new APK adds one entry and has an empty comment, so it ends in two zero bytes: the
        // comment length field that the whole-APK test replaces.
        newApk = apk("what the new version adds", "");
        installed = new File(app.getFilesDir(), "installed.apk");
        Files.write(installed.toPath(), oldApk);
        // From here on, code that asks the package manager for the game's APK path reads the file
        // written just above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(HOST).applicationInfo.sourceDir = installed.getPath();
    }

    /** Lets the game's own backend requests end within this test's app, before the next one starts. */
    @After
    public void tearDown() throws InterruptedException {
        // Settles first so background requests still running end within this test's app, before
        // the singletons go away.
        settle();
        TMSDKDownload.get().destroy();
        service.destroy();
    }

    /**
     * Copies every entry of the build's packaged resources with its own method, adds
     * assets/extra.txt when extra is non-null, and sets the comment. put fixes every entry time
     * and the entry order follows the base. So two calls with the same arguments give the same
     * bytes, and old and new differ only in one entry and the comment, which keeps a patch between
     * them small.
     */
    private static byte[] apk(String extra, String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The ZipOutputStream closes at the end of this block, writing the central directory and
        // end record before toByteArray reads the bytes.
        try (ZipFile base = new ZipFile("target/res/resources.ap_"); ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (ZipEntry entry : Collections.list(base.entries())) {
                put(zip, entry.getName(), base.getInputStream(entry).readAllBytes(), entry.getMethod());
            }
            if (extra != null) {
                put(zip, "assets/extra.txt", extra.getBytes(StandardCharsets.UTF_8), ZipEntry.DEFLATED);
            }
            zip.setComment(comment);
        }
        return bytes.toByteArray();
    }

    /** Deflated entries get a data descriptor (flag bit 3), stored ones none. */
    private static void put(ZipOutputStream zip, String name, byte[] data, int method) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A fixed time keeps the output byte-identical from run to run.
        entry.setTime(0);
        entry.setMethod(method);
        // ZipOutputStream needs the size and CRC of a STORED entry before its data, since it
        // writes no data descriptor for it.
        if (method == ZipEntry.STORED) {
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
        }
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 reads the digest as positive, and %032x pads leading zeros, so a digest
        // starting with byte 0x0f still yields 32 lowercase hex digits beginning "0f".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void startGame() {
        // setup() runs create, start and resume, so the game's own startup code runs here,
        // including any self-update check it starts.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private TMAssistantSDKImpl sdk() throws Exception {
        TMAssistantSDKImpl sdk = TMAssistantSDKImpl.get();
        // Initializes the shared instance again each call, with self as the listener and the two
        // trailing arguments null.
        sdk.initSelfUpdate(app, "test", self, null, null);
        return sdk;
    }

    private Intent awaitInstall() {
        List<Intent> started = new ArrayList<>();
        GameHost.await("the install intent", () -> {
            // getNextStartedActivity consumes what it returns, so every intent seen is kept in
            // started across polls.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(intent);
            }
            // Matches on the type alone, so other activities the game starts first don't end the
            // wait.
            return started.stream().anyMatch(intent -> APK_TYPE.equals(intent.getType()));
        });
        return started.stream().filter(intent -> APK_TYPE.equals(intent.getType())).findFirst().get();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds, about a second: each runs the main looper's tasks due within 100 ms, then
        // sleeps so background threads can progress too.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs the app for a second, in which nothing is to reach the update server. */
    private static void quiet() throws InterruptedException {
        settle();
        // requests() lists the names of the server's requests in order, so an empty list means
        // none arrived.
        assertEquals(List.of(), UpdateServer.requests());
    }

    @Test
    public void checkTellsTheListenerTheNewVersionAndItsSize() throws Exception {
        startGame();
        UpdateServer.putApp(HOST, 2, "2.0", "merges faster", newApk);
        sdk().checkSelfUpdate();
        GameHost.await("update info", () -> !self.infos.isEmpty());

        TMSelfUpdateUpdateInfo info = self.infos.get(0);
        // Status 0 with updateMethod 1 here, against updateMethod 0 when the server has nothing
        // newer, as the next test shows.
        assertEquals(0, info.status);
        assertEquals(1, info.updateMethod);
        assertEquals(2, info.versionCode);
        assertEquals("2.0", info.versionName);
        assertEquals(newApk.length, info.newApkSize);
        assertEquals("merges faster", info.newFeature);
    }

    @Test
    public void checkSaysWhenThereIsNoUpdateAndWhenItFailed() throws Exception {
        startGame();
        // The server offers version 1 with the old APK itself, which the test name treats as no
        // update.
        UpdateServer.putApp(HOST, 1, "1.0", "", oldApk);
        TMAssistantSDKImpl sdk = sdk();
        sdk.checkSelfUpdate();
        GameHost.await("update info", () -> self.infos.size() == 1);
        assertEquals(0, self.infos.get(0).status);
        assertEquals(0, self.infos.get(0).updateMethod);

        // With the server stopped, the second check fails and the listener gets a second info with
        // status 1.
        UpdateServer.stop();
        sdk.checkSelfUpdate();
        GameHost.await("failure", () -> self.infos.size() == 2);
        assertEquals(1, self.infos.get(1).status);
    }

    @Test
    public void installedApksDigestsAreUploadedWhenTheServerAsks() throws Exception {
        startGame();
        UpdateServer.putApp(HOST, 2, "2.0", "", newApk);
        sdk().checkSelfUpdate();
        GameHost.await("digests", () -> UpdateServer.digests(HOST) != null);

        ApkFileInfo digests = UpdateServer.digests(HOST);
        // The check comes first and the upload follows on the server's answer, with no other
        // request between.
        assertEquals(List.of("CheckAppUpdate", "UploadApk"), UpdateServer.requests());
        // manifestMd5 covers the APK without its end-of-central-directory record: 22 fixed bytes
        // plus the 15-byte comment, so the last 37 bytes are cut.
        assertEquals(md5(Arrays.copyOf(oldApk, oldApk.length - 22 - CHANNEL.length())), digests.manifestMd5);
        HashSet<String> names = new HashSet<>();
        try (ZipFile zip = new ZipFile(installed)) {
            Collections.list(zip.entries()).forEach(entry -> names.add(entry.getName()));
            byte[] arsc = zip.getInputStream(zip.getEntry("resources.arsc")).readAllBytes();
            assertEquals(md5(arsc), digests.fileInfos.get("resources.arsc").md5);
        }
        // One digest per entry name, no more and no fewer.
        assertEquals(names, digests.fileInfos.keySet());
        ByteBuffer apk = ByteBuffer.wrap(oldApk).order(ByteOrder.LITTLE_ENDIAN);
        int offset = digests.fileInfos.get("resources.arsc").offset;
        // The offset points at the entry's local file header, whose signature reads 0x04034b50 in
        // little-endian order.
        assertEquals(0x04034b50, apk.getInt(offset));
        // The name starts after the 30-byte fixed part of the local header, and "resources.arsc"
        // is 14 bytes long.
        assertEquals("resources.arsc", new String(oldApk, offset + 30, 14, StandardCharsets.UTF_8));
    }

    @Test
    public void updateDownloadsTheWholeApkAndHandsItWithTheChannelToTheInstaller() throws Exception {
        startGame();
        UpdateServer.putApp(HOST, 2, "2.0", "", newApk);
        // No check ran first, so no digests were uploaded and the whole new APK is downloaded.
        sdk().startSelfUpdate(false);

        byte[] got = Files.readAllBytes(new File(awaitInstall().getData().getPath()).toPath());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Expected: the new APK minus its two-byte zero comment length, then 15 as a little-endian
        // 16-bit length (0x0f, 0x00), then the channel bytes. One byte suffices because the length
        // is under 256.
        expected.write(newApk, 0, newApk.length - 2);
        expected.write(new byte[]{(byte) CHANNEL.length(), 0});
        expected.write(CHANNEL.getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected.toByteArray(), got);
        GameHost.await("done", () -> self.states.contains("100 0"));
        // The first state reported is 101, before the 100 0 that ends the run.
        assertEquals("101 0", self.states.get(0));
        // The last progress equals the full APK length, since the whole file came down.
        assertEquals(newApk.length, self.received);
    }

    @Test
    public void updateMergesThePatchWithTheInstalledApkAndInstallsTheResult() throws Exception {
        startGame();
        UpdateServer.putApp(HOST, 2, "2.0", "", newApk);
        TMAssistantSDKImpl sdk = sdk();
        sdk.checkSelfUpdate();
        // Waiting for the upload before starting makes the server answer the update with a patch
        // instead of the whole APK.
        GameHost.await("digests", () -> UpdateServer.digests(HOST) != null);
        sdk.startSelfUpdate(false);

        String path = awaitInstall().getData().getPath();
        // The merged APK is written next to others with a name ending in _<host>_new.apk.
        assertTrue(path, path.endsWith("_" + HOST + "_new.apk"));
        // The merge must rebuild the new APK byte for byte from the installed one and the patch.
        assertArrayEquals(newApk, Files.readAllBytes(new File(path).toPath()));
        GameHost.await("done", () -> self.states.contains("100 7"));
        // total is the patch size from the progress reports, under a quarter of the new APK.
        assertTrue("the patch carries little of the APK", self.total < newApk.length / 4);
    }

    @Test
    public void mergeOfABrokenPatchFailsAndLeavesNoApk() throws Exception {
        List<String> ends = new CopyOnWriteArrayList<>();
        // Registered before any merge, so each state change of both tasks, with its url, lands in
        // ends.
        ApkPatchEngine.getInstance().addListener(new ApkPatchListener() {
            @Override
            public void onApkPatchProcess(ApkPatchTask task, int process, int total) {
            }

            @Override
            public void onApkPatchState(ApkPatchTask task, int state, int errorCode, String msg) {
                ends.add(state + " " + task.url);
            }
        });
        File patch = new File(app.getFilesDir(), "broken.patch");
        File merged = new File(app.getFilesDir(), "merged.apk");
        // The first 40 bytes of the old APK, written behind a single leading byte in each round.
        byte[] firstRecord = Arrays.copyOf(oldApk, 40);
        for (byte type : new byte[]{1, 3}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(type);
            bytes.write(firstRecord);
            Files.write(patch.toPath(), bytes.toByteArray());
            ApkPatchEngine.getInstance().merge(new ApkPatchTask("url" + type, new ApkPatchTaskInfo(installed.getPath(), patch.getPath(), merged.getPath(), (short) 0)));
            // Checked straight after merge returns: no output file is left behind by the failed
            // merge.
            assertFalse(merged.exists());
        }
        // Each task reports exactly one state, 8, and in the order the tasks ran.
        assertEquals(List.of("8 url1", "8 url3"), ends);
    }

    @Test
    public void sdkStartChecksWhenTheGameAsksAndUpdatesTheGame() throws Exception {
        UpdateServer.putApp(HOST, 2, "2.0", "", newApk);
        // Set before startGame, so the game's startup reads this config; awaitInstall then passes
        // only if the start alone checks and updates.
        YSDKApi.setSelfUpdateConfig(true, 99, 21);
        startGame();

        awaitInstall();
        // The game's start sends the check as its first request.
        assertEquals("CheckAppUpdate", UpdateServer.requests().get(0));
    }

    @Test
    public void aSecondStartOfTheSameUpdateInstallsTheApkItHas() throws Exception {
        startGame();
        TMAssistantSDKImpl sdk = sdk();
        for (int start = 0; start < 2; start++) {
            UpdateServer.start(); // forgets the uploaded digests, so the update is the whole APK again
            UpdateServer.putApp(HOST, 2, "2.0", "", newApk);
            // Starts the same update on the same SDK instance, a second time on the second loop.
            sdk.startSelfUpdate(false);
            awaitInstall();
            GameHost.await("digests", () -> UpdateServer.digests(HOST) != null);
        }
        GameHost.await("done", () -> self.states.size() > 2);
        // One 101 from the first run, then a 100 0 for each run; the second run reports no 101.
        assertEquals(List.of("101 0", "100 0", "100 0"), self.states);
    }

    @Test
    public void sdkStartChecksNotWhenTheSwitchIsOffOrTheApiLevelOutOfRange() throws Exception {
        // Sets the backend's ysdk_self_update switch to off for the id 1000000001 before the game
        // starts.
        SdkBackend.setAppSwitch("1000000001", "ysdk_self_update", false);
        startGame();
        // Waits until SwitchManager has read the off switch, so the next run starts with it known.
        GameHost.await("switch off", () -> !SwitchManager.getInstance().isSelfUpdateEnabled());

        settle();
        // Settles before the new process, so the previous run's backend requests end in their own
        // process.
        GameHost.newProcess();
        YSDKApi.setSelfUpdateConfig(true, 99, 21);
        startGame();
        // With the switch read as off, a second of running sends nothing to the update server
        // despite the enabling config.
        quiet();
        // Once the switch reads as on, only the middle config argument changes, from 99 to 34, and
        // the next run must still stay quiet.
        GameHost.await("switch on", () -> SwitchManager.getInstance().isSelfUpdateEnabled());
        settle();
        GameHost.newProcess();
        YSDKApi.setSelfUpdateConfig(true, 34, 21);
        startGame();
        quiet();
    }

    @Test
    public void hotPatchCheckAnswersItsCallback() throws Exception {
        startGame();
        SdkInfo newer = new SdkInfo();
        newer.name = "selfUpdate";
        // Same name and version as current below, so the server has nothing newer for a client
        // already on 3090.
        newer.versionCode = 3090;
        UpdateServer.putHotPatch(newer, new byte[]{1, 2, 3});
        List<Object> results = new CopyOnWriteArrayList<>();
        // Plain object with no interface; the proxy's CallbackInvocationHandler is given it, and
        // the test relies on the callback's calls reaching these two methods.
        Object raw = new Object() {
            public void onRequestSucceed(GetHotSdkUpdateResponse response) {
                results.add(response);
            }

            public void onRequestFailed(int errorCode) {
                results.add(errorCode);
            }
        };
        GetHotSdkUpdateEngine engine = new GetHotSdkUpdateEngine();
        engine.registerGetSdkInfoCallback((GetHotSdkUpdateEngine.GetHotSdkUpdateCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GetHotSdkUpdateEngine.GetHotSdkUpdateCallback.class}, new CallbackInvocationHandler(raw)));

        PatchInfo current = new PatchInfo();
        current.sdkName = "selfUpdate";
        current.versionCode = 3090;
        // No current patch info: the answer offers the 3090 patch and its download URL.
        engine.sendRequest((PatchInfo) null);
        GameHost.await("answer", () -> results.size() == 1);
        // Already on 3090: the answer carries no sdkInfo.
        engine.sendRequest(current);
        GameHost.await("answer", () -> results.size() == 2);
        // With hasReverted set, the same 3090 patch is offered again.
        current.hasReverted = true;
        engine.sendRequest(current);
        GameHost.await("answer", () -> results.size() == 3);
        // With the server stopped, the callback gets onRequestFailed with -1.
        UpdateServer.stop();
        engine.sendRequest((PatchInfo) null);
        GameHost.await("answer", () -> results.size() == 4);

        GetHotSdkUpdateResponse base = (GetHotSdkUpdateResponse) results.get(0);
        assertEquals(3090, base.sdkInfo.versionCode);
        assertTrue(base.downloadUrl.endsWith("/file/selfUpdate-3090.sdkpatch"));
        assertNull(((GetHotSdkUpdateResponse) results.get(1)).sdkInfo);
        assertEquals(3090, ((GetHotSdkUpdateResponse) results.get(2)).sdkInfo.versionCode);
        assertEquals(-1, results.get(3));
    }

    @Test
    public void storeCallsOpenTheStoreAppWhichIsNotInstalled() throws Exception {
        startGame();
        TMAssistantSDKImpl sdk = sdk();
        // With the store app not installed, these four calls answer 0, 0, false and null.
        assertEquals(0, sdk.checkYYBInstallState());
        assertEquals(0, sdk.initTMAssistantCallYYBApi(app));
        assertFalse(sdk.isYYBSupportFileDownload());
        assertNull(sdk.getYYBDownloadTaskState("http://127.0.0.1/app.apk"));
        // Drains the activities the game started itself, so the next two reads are the SDK's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the game's own
        }
        TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
        param.taskPackageName = HOST;
        sdk.startToAppDetail(app, param, false, true, 3);
        sdk.startToWebView(app, "https://store.example/page");

        // getNextStartedActivity hands back the latest start first, so the web page comes before
        // the detail page.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", page.getPackage());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", detail.getPackage());
        // The detail intent opens the game's market details and carries the last argument, 3, as
        // reportScene.
        assertEquals("market://details?id=" + HOST, detail.getDataString());
        assertEquals(3, detail.getIntExtra("reportScene", 0));
        assertEquals("https://store.example/page", page.getDataString());
    }

    @Test
    public void storeAppsApkIsPreDownloadedFromTheUpdateServerAndInstalledWhenAsked() throws Exception {
        startGame();
        PackageInfo store = new PackageInfo();
        store.packageName = TMYYBDownload.YYB_PACKAGE;
        store.versionCode = 1;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.sourceDir = "/nonexistent.apk"; // no digests: the whole APK each time
        // Installs the store app at version 1 while the server offers version 2.
        shadowOf(app.getPackageManager()).installPackage(store);
        UpdateServer.putApp(TMYYBDownload.YYB_PACKAGE, 2, "2.0", "", newApk);
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        TMAssistantSDKImpl sdk = TMAssistantSDKImpl.get();
        // The fourth argument collects the answers of checkYYBDownloaded, polled below until one
        // is true.
        sdk.initSelfUpdate(app, "test", self, answers::add, null);
        sdk.startPreDownloadYYB(false);
        GameHost.await("the download", () -> {
            sdk.checkYYBDownloaded();
            return answers.contains(true);
        });
        sdk.startYYBInstallIfDownloaded();
        File apk = new File(awaitInstall().getData().getPath());
        // Cuts the downloaded file to one byte, so the forced pre-download must fetch the whole
        // APK again.
        Files.write(apk.toPath(), new byte[1]);
        sdk.startPreDownloadYYB(true);
        GameHost.await("the download again", () -> apk.length() == newApk.length);

        sdk.cancelYYBDownload();
        sdk.checkYYBDownloaded();
        sdk.startYYBInstallIfDownloaded();
        // After the cancel, the check answers false and the install starts no activity.
        assertEquals(false, answers.get(answers.size() - 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // One check per pre-download and no UploadApk, since the store app's source dir does not
        // exist.
        assertEquals(List.of("CheckAppUpdate", "CheckAppUpdate"), UpdateServer.requests());
    }

    @Test
    public void digestsFindTheEndRecordOfAnEmptyZipAndBehindTheLongestComment() throws Exception {
        // An empty ZIP is only its 22-byte end record plus comment, so cutting the record leaves
        // nothing. A 65535-character comment, the largest the 16-bit length allows, makes the
        // search reach 65557 bytes back.
        for (int comment : new int[]{0, 65535}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setComment("c".repeat(comment));
            }
            File file = new File(app.getFilesDir(), "c" + comment + ".zip");
            Files.write(file.toPath(), bytes.toByteArray());
            assertEquals(md5(new byte[0]), ApkDigests.cutEocdMd5(file.getPath()));
        }
    }

    @Test
    public void anUnreadableApkDoesNotStopTheOthersDigests() throws Exception {
        startGame();
        for (String name : new String[]{"com.example.broken", "com.example.good"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 1;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The broken app's source dir names a file that doesn't exist, and the good one shares
            // the installed APK.
            info.applicationInfo.sourceDir = name.endsWith("good") ? installed.getPath() : "/nonexistent.apk";
            shadowOf(app.getPackageManager()).installPackage(info);
            UpdateServer.putApp(name, 2, "2.0", "", newApk);
        }
        List<ArrayList<?>> updates = new CopyOnWriteArrayList<>();
        ITMAppUpdateListener listener = new ITMAppUpdateListener() {
            @Override
            public void onUpdateInfoReceived(ArrayList infos) {
                updates.add(infos);
            }

            @Override
            public void onCheckUpdateFailed(String error) {
            }

            @Override
            public void onDownloadAppStateChanged(String packageName, int state, int errorCode, String reason) {
            }

            @Override
            public void onDownloadAppProgressChanged(String packageName, long receiveDataLen, long totalDataLen) {
            }
        };
        TMAssistantSDKImpl sdk = sdk();
        sdk.registerAppUpdateListener(listener);
        ArrayList<TMAppUpdateInfo> apps = new ArrayList<>();
        for (String name : new String[]{"com.example.broken", "com.example.good"}) {
            apps.add(new TMAppUpdateInfo());
            apps.get(apps.size() - 1).packageName = name;
        }
        sdk.checkAppUpdate(apps);

        GameHost.await("digests", () -> UpdateServer.digests("com.example.good") != null);
        // The broken app's failure only skips its own upload; the good app's digests still arrive.
        assertNull(UpdateServer.digests("com.example.broken"));
        assertEquals(2, updates.get(0).size());
        // The update list keeps both apps in request order, and the good one gets updateMethod 1.
        assertEquals(1, ((TMAppUpdateInfo) updates.get(0).get(1)).updateMethod);
    }

    @Test
    public void updateOfNoneOrAnUnknownMethodEndsInDoneAndFailedStates() throws Exception {
        startGame();
        TMAssistantSDKImpl sdk = sdk();
        // Methods 0 and 5; the listener's states come in the same order, one per call.
        for (int method : new int[]{0, 5}) {
            TMAppUpdateInfo info = new TMAppUpdateInfo();
            info.packageName = HOST;
            info.updateMethod = method;
            sdk.startAppUpdate(new ArrayList<>(List.of(info)));
        }
        GameHost.await("states", () -> self.states.size() == 2);
        assertEquals(List.of("100 -15", "102 -20"), self.states);
    }

    /** The app as built without the SDK download module: its classes, less TMSDKDownload. */
    @Test
    public void destroyWithoutTheDownloadModuleEndsQuietly() throws Exception {
        ClassLoader sandbox = getClass().getClassLoader();
        // Defines every com.tencent class anew from the same class files and leaves all other
        // classes to the parent. So impl and the classes it reaches get their own static state,
        // and TMSDKDownload cannot load at all.
        ClassLoader build = new ClassLoader(sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.tencent.")) {
                    return super.loadClass(name, resolve);
                }
                // Holds the per-name lock and reuses a class already defined here, since defining
                // the same name twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream in = sandbox.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        // A missing class file and TMSDKDownload are both reported as not found.
                        if (in == null || name.equals(TMSDKDownload.class.getName())) {
                            throw new ClassNotFoundException(name);
                        }
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        Class<?> impl = build.loadClass(TMAssistantSDKImpl.class.getName());
        // Any exception from get or destroy comes back wrapped by invoke and fails the test, so
        // passing means destroy ends without the download module.
        impl.getMethod("destroy").invoke(impl.getMethod("get").invoke(null));
    }
}
