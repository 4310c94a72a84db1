/*
 * Sets up the game at launch and then answers the platform bridge's questions about the game.
 * onCreate runs in a fixed order: touches are barred, the bridge gets this activity, the SDK gets
 * its listeners and screen capturer before start, the login record is read only after start, and
 * the ads come last. Each screen the bridge can ask for (exit, more games, about) is posted with
 * runOnUiThread, so it may be called from any thread.
 */
package com.tallavia.nummerge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tallavia.rhlibs.GDTHelper;
import com.tallavia.rhlibs.IRHAppHanlder;
import com.tallavia.rhlibs.RHPlatformHandler;
import com.tallavia.rhlibs.YSDKCallback;
import com.tallavia.rhlibs.YSDKManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import dev.axmol.lib.AxmolActivity;
import dev.axmol.lib.AxmolGLSurfaceView;

/**
 * The game's activity: starts the platform bridge, the SDK with a guest login and the game's
 * screenshot for its share, and the ads, and answers the game's settings and screens.
 */
public class AppActivity extends AxmolActivity implements IRHAppHanlder {
    private static final String TAG = "AppActivity";
    /**
     * The ad unit ids are passed to GDTHelper in onCreate in the order app, splash, interstitial,
     * reward, banner.
     */
    private static final String GDT_APP_ID = "nummerge_app";
    private static final String GDT_SPLASH_ID = "nummerge_splash";
    private static final String GDT_INTERSTITIAL_ID = "nummerge_interstitial";
    private static final String GDT_REWARD_ID = "nummerge_reward";
    private static final String GDT_BANNER_ID = "nummerge_banner";
    private static final String GAME_AGE = "8+";
    private static final String REGISTRATION_NUM = "";
    /**
     * The publisher name that showMoreGame searches for in the store.
     */
    private static final String DEVELOPER = "Tallavia";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Play waits for the login: YSDKCallback lifts this on a successful one.
        AxmolGLSurfaceView.isForbidTouch = true;
        // This activity is passed twice: once as the Activity and once as the IRHAppHanlder whose
        // flags, texts and screens the bridge asks for.
        RHPlatformHandler.init(this, this);
        YSDKManager.init(this);
        YSDKApi.init();
        YSDKCallback callback = new YSDKCallback();
        YSDKApi.setUserListener(callback);
        YSDKApi.setAntiAddictListener(callback);
        YSDKApi.setScreenCapturer(this::captureScreen);
        YSDKApi.start();
        // A kept login comes back through the SDK's auto-login; a guest login only without one.
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        // A nonzero ret in the filled record means no usable kept login was found.
        if (record.ret != 0) {
            YSDKApi.login(ePlatform.Guest);
        }
        // The ads are set up only after the login has been asked for or resumed.
        RHPlatformHandler.initAds(new GDTHelper(this, GDT_APP_ID, GDT_SPLASH_ID, GDT_INTERSTITIAL_ID, GDT_REWARD_ID, GDT_BANNER_ID));
        Log.i(TAG, "game started");
    }

    /** The game's screen, for the SDK's screenshot share: its content view drawn into a bitmap. */
    private Bitmap captureScreen() {
        View content = findViewById(android.R.id.content);
        // The bitmap takes the content view's current size. Before layout that size is 0, and
        // createBitmap throws IllegalArgumentException for a zero width or height.
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the whole view tree into the bitmap through the canvas. ARGB_8888 uses 4
        // bytes a pixel, so a 1080x1920 screen takes 8,294,400 bytes, about 8.3 MB.
        content.draw(new Canvas(screen));
        return screen;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK reads a wakeup from the intent in front when the game resumes.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the SDK unfiltered, after the base class has seen
        // it.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isGameEnable(String packageName) {
        // Returns true only when the package is installed and not disabled. An unknown package
        // name throws NameNotFoundException, which is caught and read as false.
        try {
            return getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * All four screen flags answer true, so the splash scene and the rate, more-game and about
     * buttons are all shown.
     */
    @Override
    public boolean isShowSplashScene() {
        return true;
    }

    @Override
    public boolean isShowRateGameBtn() {
        return true;
    }

    @Override
    public boolean isShowMoreGameBtn() {
        return true;
    }

    @Override
    public boolean isShowAboutBtn() {
        return true;
    }

    @Override
    public String getGameAgeStr() {
        return GAME_AGE;
    }

    @Override
    public String getRegistrationNum() {
        return REGISTRATION_NUM;
    }

    @Override
    public String getGameTitleStr() {
        // The title is read through getString, so it follows the device locale's resources.
        return getString(R.string.app_name);
    }

    @Override
    public void showExitView() {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(R.string.quit_msg)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // The SDK is told that the play session ends before the activity finishes.
                    // Cancel has a null listener, which only dismisses the dialog.
                    YSDKApi.setAntiAddictGameEnd();
                    finish();
                })
                .show());
    }

    @Override
    public void showMoreGame() {
        runOnUiThread(() -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void showAbout() {
        // Shows the app name as title and the subtitle as message, with one OK button that only
        // dismisses.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.app_subtitle)
                .setPositiveButton(R.string.str_ok, null)
                .show());
    }
}
