/*
 * Launches the game and checks the started SDK's answers from its settings, the manifest
 * self-check, and what calls made before init log. The logged helper scans Robolectric's captured
 * log lines under one tag for a fragment.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.ConfigChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK's start as the game does it, and what its API answers from the settings. */
@RunWith(RobolectricTestRunner.class)
public class YSDKInnerApiTest {
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void theStartedSdkAnswersFromItsSettings() {
        GameHost.launch();
        assertTrue(SdkContext.getInstance().isInitialized() && SdkContext.getInstance().isStarted());
        assertEquals("1.0.0", YSDKApi.getVersion());
        assertEquals("nummerge_default", YSDKApi.getChannelId());
        // The OAID answers the empty string in this setup.
        assertEquals("", YSDKApi.getOAID());
        assertEquals(Build.MODEL, YSDKApi.getDeviceModel());
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "9.0.1";
        // Adding a package to the shadow package manager is enough for isPlatformInstalled to see
        // QQ and for its version name to be reported.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        assertTrue(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("9.0.1", YSDKApi.getPlatformAppVersion(ePlatform.QQ));
        // WX stays uninstalled, so only the QQ package counts.
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.WX));
    }

    @Test
    public void withTipsOnTheSelfCheckReportsWhatTheManifestLacks() {
        GameHost.launch();
        // The checker's message text is matched exactly as it writes it, while no permission or
        // APMidasPayProxyActivity error may appear.
        assertTrue(ConfigChecker.getErrors().contains(
                "AndroidMainfest: activity: com.tencent.midas.wx.APMidasWXPayActivityhas not been declared in AndroidMainfest.xml !"));
        assertFalse(ConfigChecker.getErrors().stream().anyMatch(e -> e.startsWith("Missing Android Permission")));
        assertFalse(ConfigChecker.getErrors().stream().anyMatch(e -> e.contains("APMidasPayProxyActivity")));
    }

    @Test
    public void callsBeforeInitShowTheOrderHintAndAFailingTargetGivesTheDefault() {
        // A new process without a launch leaves the SDK uninitialized, so reportEvent logs the
        // order hint under YSDK_TIPS.
        GameHost.newProcess();
        YSDKApi.reportEvent("early", null, false);
        assertTrue(logged("YSDK_TIPS", "在调用reportEvent之前需要先调用YSDKApi.init()和YSDKApi.start()"));
        // Before init, isPlatformInstalled answers false, and its failing call is logged as a
        // NullPointerException under YSDK_ERROR and as invoke fail under YSDKDynamicUtil.
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertTrue(logged("YSDK_ERROR", "NullPointerException"));
        assertTrue(logged("YSDKDynamicUtil", "invoke fail"));
    }
}
