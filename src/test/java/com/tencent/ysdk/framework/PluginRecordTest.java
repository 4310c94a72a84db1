/*
 * Checks whether the game's start loads a plugin from the preload record or stays on the shell
 * API. record writes the record: version, allowed host range and the path of an empty APK file.
 * startGame then launches the game. Each test reads the result from the init provider's
 * isLoadPlugin and from the plugin manager's loaded version, which is -1 when nothing was loaded.
 * One test also calls load directly after changing the record, with no restart.
 */
package com.tencent.ysdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Which API the SDK's calls take, from the preload plugin record, as the game starts. */
@RunWith(RobolectricTestRunner.class)
public class PluginRecordTest {
    /**
     * The record lives in the "sp_preload_plugin" preferences. commit() writes it synchronously,
     * so it is on disk before the game reads it at start. The APK is created empty; it exists only
     * so the stored path names a real file.
     */
    private static void record(int version, int minHost, int maxHost) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "core.apk");
        apk.createNewFile();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        sp.edit().putInt(PluginFileInfo.KEY_VERSION_CODE, version).putInt(PluginFileInfo.KEY_MIN_HOST_VERSION, minHost)
                .putInt(PluginFileInfo.KEY_MAX_HOST_VERSION, maxHost).putString(PluginFileInfo.KEY_FILE_PATH, apk.getPath()).commit();
    }

    private static void startGame() {
        GameHost.launch();
        // A non-null context shows the launch ran the init provider before the plugin checks
        // below.
        assertNotNull(YSDKInitProvider.getApplicationContext());
    }

    @Test
    public void withoutARecordTheShellApiIsTaken() {
        startGame();
        assertFalse(YSDKInitProvider.isLoadPlugin());
        assertEquals(-1, PluginManager.getInstance().getLoadedPluginVersion());
    }

    @Test
    public void aRecordOutsideTheHostRangeIsNotLoaded() throws Exception {
        int host = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
        // With host version H, the range H+1..H+3 lies wholly above the host. The second record,
        // H-2..H-1, lies wholly below it, so both sides of the range check are tried.
        record(2, host + 1, host + 3);
        startGame();
        assertFalse(YSDKInitProvider.isLoadPlugin());
        assertFalse(PluginManager.getInstance().load(RuntimeEnvironment.getApplication()));
        record(2, host - 2, host - 1);
        assertFalse(PluginManager.getInstance().load(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theBuiltInVersionIsNotLoadedFromFile() throws Exception {
        int host = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
        // The range H..H admits the host exactly, so only the version, equal to the built-in one,
        // can keep this record from loading.
        record(PluginManager.LOCAL_PLUGIN_VERSION, host, host);
        startGame();
        assertFalse(YSDKInitProvider.isLoadPlugin());
        assertEquals(-1, PluginManager.getInstance().getLoadedPluginVersion());
    }
}
