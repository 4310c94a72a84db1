/*
 * Tests the floating icon window shown after the guest login, working directly on the views in the
 * activity's window manager. windows lists those views. icon and menu pick out the icon and the
 * menu group, which is known by an IconItemView as its first child. at reads a view's
 * WindowManager.LayoutParams, whose x and y are its place on the screen. touch, drag and tap
 * dispatch made-up MotionEvents straight to the icon. browser and page find the SDK browser dialog
 * and its WebView. The tests treat edge 0 as left, 1 as right and 2 as top.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tallavia.nummerge.AppActivity;
import com.tallavia.nummerge.GameHost;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.backend.SdkBackend;

/** The floating window as the game shows it after its guest login: the icon, its moves, its menu and pages. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    static List<View> windows(Activity game) {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    static FloatingIconView icon(Activity game) {
        for (View view : windows(game)) {
            if (view instanceof FloatingIconView) {
                return (FloatingIconView) view;
            }
        }
        return null;
    }

    static ViewGroup menu(Activity game) {
        for (View view : windows(game)) {
            // getChildAt(0) is null for an empty group, so a group with no items never counts as
            // the menu.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof IconItemView) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    /** Waits for the game's icon. */
    static FloatingIconView gameIcon(Activity game) {
        GameHost.await("icon", () -> icon(game) != null);
        // Gives the icon's pending main-looper work 300 ms before a test reads its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return icon(game);
    }

    static WindowManager.LayoutParams at(View icon) {
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    static void touch(View icon, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, and metaState is 0. x and y are taken
        // as the event's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        icon.dispatchTouchEvent(event);
        // After dispatch the event goes back to the pool and must not be used again.
        event.recycle();
    }

    static void drag(View icon, int fromX, int fromY, int toX, int toY) {
        touch(icon, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The drag moves through the midpoint before the target; e.g. a drag from x 120 to 220
        // passes x 170.
        touch(icon, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(icon, MotionEvent.ACTION_MOVE, toX, toY);
        touch(icon, MotionEvent.ACTION_UP, toX, toY);
    }

    static void tap(View icon) {
        // A down and an up at the same point with no move between, so the icon sees a tap and not
        // a drag.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 200);
        touch(icon, MotionEvent.ACTION_UP, 10, 200);
    }

    /** The SDK browser screen that shows, and its page. */
    static Dialog browser() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_content")) != null) {
                return dialog;
            }
        }
        return null;
    }

    static WebView page(Dialog browser) {
        // The WebView is taken as the first child of the browser's content container; the cast
        // throws if another view is there.
        return (WebView) ((ViewGroup) browser.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_content"))).getChildAt(0);
    }

    @Test
    public void theIconFollowsADragSnapsToTheNearerEdgeAndHalfHidesWhenIdle() {
        Activity game = GameHost.launch().get();
        FloatingIconView icon = gameIcon(game);
        int screenWidth = ViewUtils.getScreenWidth(game);
        // The icon starts at the left edge, at x 0.
        assertEquals(0, at(icon).x);

        touch(icon, MotionEvent.ACTION_DOWN, 10, 200);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 220);
        // The touch moved from x 10 to 60, so the icon follows by the same 50 pixels: 0 + 50 = 50.
        assertEquals(50, at(icon).x);
        touch(icon, MotionEvent.ACTION_MOVE, screenWidth - 90, 220);
        touch(icon, MotionEvent.ACTION_UP, screenWidth - 90, 220);
        // Releasing near the right side snaps the icon flush to that edge, at screenWidth minus
        // its width.
        assertEquals(screenWidth - icon.getIconWidth(), at(icon).x);
        assertEquals(1, icon.getEdge());
        assertEquals(View.VISIBLE, icon.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redl")).getVisibility());

        // After six idle seconds the icon half hides: half its width sits past the screen edge, at
        // alpha 0.35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(screenWidth - icon.getIconWidth() / 2, at(icon).x);
        assertEquals(0.35f, icon.getAlpha(), 0.01f);

        // A new touch brings it fully back on screen at full alpha.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 200);
        assertEquals(screenWidth - icon.getIconWidth(), at(icon).x);
        assertEquals(1f, icon.getAlpha(), 0.01f);
    }

    @Test
    public void withNotchSupportTheIconKeepsClearOfTheCutout() {
        Activity game = GameHost.launch().get();
        YSDKApi.setNotchSupport(true);
        ShadowDisplay display = Shadow.extract(game.getWindowManager().getDefaultDisplay());
        // The cutout has a top inset of 80, with its bounding rectangle at x 110 to 210 and y 0 to
        // 80.
        display.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(110, 0, 210, 80), null, null));
        FloatingIconView icon = gameIcon(game);
        int y = at(icon).y;

        drag(icon, 120, y + 10, 220, 20);
        assertEquals(2, icon.getEdge());
        assertEquals(80, at(icon).y);
        // At the top edge the icon is pushed down to y 80, below the cutout's inset. Its x is 0
        // plus the drag's 220 - 120 = 100.
        assertEquals(100, at(icon).x);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeASideNotchIsKeptClearOfOnBothSides() {
        Activity game = GameHost.launch().get();
        YSDKApi.setNotchSupport(true);
        ShadowDisplay display = Shadow.extract(game.getWindowManager().getDefaultDisplay());
        // In landscape the cutout is on the left: inset 80, bounding rectangle x 0 to 80, y 100 to
        // 200.
        display.setDisplayCutout(new DisplayCutout(Insets.of(80, 0, 0, 0), new Rect(0, 100, 80, 200), null, null, null));
        FloatingIconView icon = gameIcon(game);
        int y = at(icon).y;

        drag(icon, 40, y + 10, 10, y + 40);
        assertEquals(0, icon.getEdge());
        // Snapping left stops at x 80, just right of the inset, and not at 0.
        assertEquals(80, at(icon).x);
        // One idle second lets the first snap finish before the second drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(icon, 100, y + 10, ViewUtils.getScreenWidth(game) - 20, y + 20);
        assertEquals(1, icon.getEdge());
        // The right side keeps the same 80 pixels clear as the left inset, so the icon sits at
        // screenWidth - 80 - its width.
        assertEquals(ViewUtils.getScreenWidth(game) - 80 - icon.getIconWidth(), at(icon).x);
    }

    @Test
    public void aTapOpensTheMenuWhoseTabOpensItsPageInTheBrowserWhichCloses() throws Exception {
        GameHost.newProcess();
        // Two tabs; only the second, "gift", carries a red mark.
        SdkBackend.setIconTabs(new JSONArray()
                .put(new JSONObject().put("id", "news").put("title", "新闻").put("url", "https://h5.example/news"))
                .put(new JSONObject().put("id", "gift").put("title", "礼包").put("url", "https://h5.example/gift").put("red", true)));
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        FloatingIconView icon = gameIcon(game);
        tap(icon);
        ViewGroup menu = menu(game);
        assertEquals(2, menu.getChildCount());
        // Menu items follow the tab order, so the gift tab is the second child.
        IconItemView gift = (IconItemView) menu.getChildAt(1);
        assertEquals("礼包", gift.title.getText().toString());
        assertEquals(View.VISIBLE, gift.redPoint.getVisibility());

        gift.performClick();
        GameHost.await("gift page", () -> browser() != null);
        // Opening a tab closes the menu.
        assertNull(menu(game));
        String url = shadowOf(page(browser())).getLastLoadedUrl();
        // The page address gets an openid query, and the guest's openid begins with "G".
        assertTrue(url, url.startsWith("https://h5.example/gift?openid=G"));
        // After the red-marked tab is opened, the icon's redr mark is hidden.
        assertEquals(View.INVISIBLE, icon.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_icon_redr")).getVisibility());

        Dialog browser = browser();
        browser.findViewById(ResourceUtil.getId("com_tencent_ysdk_browser_close")).performClick();
        // The idle lets the close finish; the browser must then be gone and its WebView destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(browser.isShowing());
        assertTrue(shadowOf(page(browser)).wasDestroyCalled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(icon);
        // On reopening the menu, the tab last opened shows its selected image.
        assertEquals(View.VISIBLE, menu(game).getChildAt(1).findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_select_img")).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void theMenuOpensWhollyOnTheScreenAtTheTopAndBottomEdges() {
        Activity game = GameHost.launch().get();
        FloatingIconView icon = gameIcon(game);
        // toY 10 drags the icon to the top and 1550 near the bottom, both at x 574 toward the
        // right side.
        for (int toY : new int[] {10, 1550}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drag(icon, at(icon).x + 10, at(icon).y + 10, 574, toY);
            tap(icon);
            shadowOf(Looper.getMainLooper()).idle();
            View menu = menu(game);
            // The menu must lie wholly within the 720x1560 screen at both places.
            assertTrue(at(menu).x >= 0 && at(menu).x + menu.getWidth() <= 720 && at(menu).y + menu.getHeight() <= 1560);
        }
    }

    @Test
    public void afterATabOpensTheIconHalfHidesWhenIdleAgain() {
        Activity game = GameHost.launch().get();
        FloatingIconView icon = gameIcon(game);
        tap(icon);
        menu(game).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Back at the left edge, half hiding puts x at minus half the icon's width.
        assertEquals(-icon.getIconWidth() / 2, at(icon).x);
    }

    @Test
    public void logoutTakesTheIconAwayAndAnEmptyMenuShowsNone() throws Exception {
        Activity game = GameHost.launch().get();
        gameIcon(game);
        YSDKApi.logout();
        // After the idle, logout has taken the icon out of the window manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(icon(game));

        // With an empty tab list, the next login must show no icon, even after two seconds.
        SdkBackend.setIconTabs(new JSONArray());
        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.Guest);
        GameHost.await("login again", () -> YSDKApi.getLoginRecord().ret == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(icon(game));
    }

    @Test
    public void iconPictureDownloadsLeaveNoConnectionOpen() throws Exception {
        GameHost.newProcess();
        String url = SdkBackend.putImage("look.png", ShareTest.png(0xFF00897B));
        // Counts the process's open file descriptors, the entries in Linux's /proc/self/fd, before
        // the downloads.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            ViewUtils.downloadBitmap(url, null);
        }
        // After twenty downloads, fewer than ten new descriptors may be open.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
