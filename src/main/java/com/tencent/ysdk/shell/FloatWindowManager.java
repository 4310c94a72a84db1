/*
 * All view work runs on the main thread; hide, setToast and showToast re-post themselves there
 * when called from another thread. A successful login starts requestConfig, whose reply fills the
 * tabs, icon looks and durations and then calls show, which rebuilds the icon from scratch. Drag
 * callbacks move the window through moveIcon. The idle Runnable, restarted by start, leads to the
 * half-hide in onIconHide, and onIconTouch restores the position saved in settled. The toast is
 * one kept ToastConfig with at most one view.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating window on the game's activity. After a login it asks the backend for the icon
 * config and shows the icon in the activity's own window manager, so no overlay permission is
 * needed. The icon follows a drag; let go, it snaps to the nearer edge, clear of a notch, and once
 * idle for its show time it half-hides there until touched. A tap opens the menu of tabs; a tab
 * opens its H5 page in the SDK browser, but the "capture" tab shares the game's screenshot and the
 * "share" tab its link. Without a login the window is hidden. The message box's
 * float toast shows by the icon, or on the page in front while the icon is held hidden for it.
 */
public class FloatWindowManager extends BaseModule implements InnerLoginListener, IconTouchHandler.TouchCallback,
        SlideCallback, TimerCallback {
    /** The browser screen that the tabs' pages open in. */
    public static final int PAGE_TYPE = 2;
    private static final String TAG = "YSDK_FLOAT_WINDOW";
    /**
     * Fallback idle time, used when the icon reports no positive show duration.
     */
    private static final int IDLE_SECONDS = 5;
    /**
     * Built when the class loads; the constructor is private, so this is the only instance.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();

    /**
     * Bound to the main looper, so the idle and toast timers run on the UI thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tab objects from the config, in menu order; openTab changes their "red" flag in place.
     */
    private final List<JSONObject> tabs = new ArrayList<>();
    /**
     * Show seconds for each key from the config; an empty object makes getShowDuration return 0.
     */
    private JSONObject durations = new JSONObject();
    private IconConfig defaultConfig;
    private IconConfig activeConfig;
    private Activity activity;
    private IconViewTouchStrategy strategy;
    private FloatingIconView icon;
    private WindowManager.LayoutParams params;
    private LinearLayout menu;
    /**
     * Index of the last opened tab, drawn as selected in the menu; show resets it to -1.
     */
    private int selected = -1;
    /**
     * True while the icon sits pushed half past its edge; it keeps onIconHide from pushing it
     * twice.
     */
    private boolean halfHidden;
    /**
     * The position from before the half-hide, which a touch restores.
     */
    private final Point settled = new Point();
    /**
     * Set when a config arrives; hide does not clear it.
     */
    private boolean ready;
    /**
     * The hold set by setHidden; it blocks show until onResume clears it.
     */
    private boolean hidden;
    private boolean closeConfirm;
    private ToastConfig toast;
    private FloatToastView.OnToastClickListener toastListener;
    private FloatToastView toastView;
    /**
     * Activity whose window manager holds toastView; it can differ from activity when the icon is
     * held hidden.
     */
    private Activity toastPage;
    private final Runnable toastEnd = new Runnable() {
        @Override
        public void run() {
            // Runs on the countdown or on a tap. It removes the view and drops the config, so the
            // same toast does not show again on a later show.
            removeToast();
            toast = null;
        }
    };
    /**
     * Posted by start and removed by cancel, hide and openMenu; the null check covers a run after
     * the icon is gone.
     */
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (icon != null) {
                icon.hideIconDelayed(false, icon);
            }
        }
    };

    public static FloatWindowManager getInstance() {
        return instance;
    }

    private FloatWindowManager() {
        moduleName = "floatWindow";
    }

    @Override
    public void init() {
        super.init();
        // Registers for login results, so OnLoginNotify drives the config fetch and the hiding.
        UserLoginManager.addLoginListener(this);
    }

    @Override
    public void onResume(Activity activity) {
        BrowserManager.onResume();
        // Only a hold is undone here: returning to the game clears it and rebuilds the icon.
        if (hidden) {
            hidden = false;
            show();
        }
    }

    @Override
    public void onPause(Activity activity) {
        BrowserManager.onPause();
    }

    @Override
    public void onDestroy() {
        // Takes the icon and menu off the activity's window before the activity goes away.
        hide();
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (ret.ret == 0) {
            requestConfig(ret);
        } else if (UserLoginManager.getInstance().getLoginRet().ret != 0) {
            hide();
        }
    }

    private void requestConfig(UserLoginRet ret) {
        try {
            // JSONObject.put can throw a checked JSONException, hence the try around the request.
            JSONObject body = new JSONObject().put("openid", ret.open_id).put("platform", ret.platform);
            RequestDispatcher.getInstance().dispatch(new JsonRequest("/icon/config", body,
                    new ResponseCallback<JsonRequest.Response>() {
                        @Override
                        public void onResponse(JsonRequest.Response response) {
                            // The login is checked again when the reply comes, since the player
                            // may have logged out while the request ran.
                            if (response.ret == 0 && UserLoginManager.getInstance().getLoginRet().ret == 0) {
                                applyConfig(response.json);
                            } else {
                                Logger.warn(TAG, "no icon: config " + response.ret + " " + response.msg + ", or logged out since");
                            }
                        }
                    }));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void applyConfig(JSONObject config) {
        // A new config replaces the old one instead of merging with it, so the old tabs go first.
        tabs.clear();
        JSONArray list = config.optJSONArray("tabs");
        for (int i = 0; list != null && i < list.length(); i++) {
            tabs.add(list.optJSONObject(i));
        }
        JSONObject look = config.optJSONObject("icon");
        look = look == null ? new JSONObject() : look;
        // A missing look becomes null, and FloatingIconView receives it as null.
        defaultConfig = look.has("default") ? new IconConfig(look.optJSONObject("default")) : null;
        activeConfig = look.has("active") ? new IconConfig(look.optJSONObject("active")) : null;
        durations = look.has("durations") ? look.optJSONObject("durations") : new JSONObject();
        // optInt gives 0 for a missing width or height.
        SizeConfig.getInstance().setIconSize(look.optInt("width"), look.optInt("height"));
        closeConfirm = look.optBoolean("close_confirm");
        // Set before show, so isReady and isHiddenByConfig reflect the config even when show
        // returns early for lack of tabs or an activity.
        ready = true;
        FrameCache.getInstance().fetch(activeConfig);
        show();
        // Applied after show because show creates a new icon; info set on the old icon would be
        // lost.
        if (icon != null && look.has("info")) {
            icon.setIconInfo(new IconInfo(look.optJSONObject("info")));
        }
    }

    private void show() {
        Activity game = SdkContext.getInstance().getActivity();
        // No tabs means no icon at all; hidden means a message-box window holds it.
        if (game == null || tabs.isEmpty() || hidden) {
            Logger.warn(TAG, "no game activity, no tabs or held hidden: icon not shown");
            return;
        }
        // Removes any previous icon and menu first, so only one icon window exists.
        hide();
        activity = game;
        selected = -1;
        strategy = new IconViewTouchStrategy(game, this);
        strategy.setNotchSupported(SdkContext.getInstance().isNotchSupport());
        strategy.addNotchRegion(new CutoutIconViewInterceptor(SdkContext.getInstance()));
        icon = new FloatingIconView(game, strategy, defaultConfig, activeConfig);
        icon.setSlideCallback(this);
        icon.setTimerCallback(this);
        params = windowParams();
        // The icon starts on the left edge, a third of the way down; a 2400 px tall screen gives y
        // 800.
        params.y = ViewUtils.getScreenHeight(game) / 3;
        strategy.setLayoutParams(params);
        // Added to the activity's own window as TYPE_APPLICATION, which needs no overlay
        // permission but lasts only as long as that activity's window.
        game.getWindowManager().addView(icon, params);
        icon.setEdge(0);
        icon.setRedDotVisible(hasRedTab());
        icon.showDelayed();
        // A toast that was kept while no icon was up now shows beside it.
        showToast();
    }

    private static WindowManager.LayoutParams windowParams() {
        // Not focusable, so keys and input stay with the game. FLAG_LAYOUT_NO_LIMITS lets the
        // half-hidden icon sit partly off screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y pixel offsets from the screen's top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        return lp;
    }

    /** Takes the icon and its menu off the game's activity; may be called from any thread. */
    public void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Views must be removed on the UI thread, so a call from another thread is re-posted
            // there.
            TaskExecutor.getInstance().runOnMainThread(this::hide);
            return;
        }
        closeMenu();
        handler.removeCallbacks(idle);
        if (icon != null) {
            icon.stopAnimations();
            // removeViewImmediate detaches the view at once, so the addView that follows in show
            // does not meet the old view.
            activity.getWindowManager().removeViewImmediate(icon);
            icon = null;
        }
        // Reset so the next icon does not start out half-hidden.
        halfHidden = false;
    }

    private boolean hasRedTab() {
        for (JSONObject tab : tabs) {
            if (tab.optBoolean("red")) {
                return true;
            }
        }
        return false;
    }

    private void moveIcon(int x, int y) {
        params.x = x;
        params.y = y;
        // icon, activity and params must already be set; callers run only while the icon is
        // showing.
        activity.getWindowManager().updateViewLayout(icon, params);
    }

    @Override
    public void onDown() {
        // The touch itself brings a half-hidden icon back (onIconTouch) and stops its idle timer.
    }

    @Override
    public void onClick(View view) {
        // A tap with the menu open closes it and restarts the idle timer; otherwise it opens the
        // menu, which stops the timer.
        if (menu != null) {
            closeMenu();
            start(icon.getEdge(), icon);
        } else {
            openMenu();
        }
    }

    @Override
    public void onMove(int x, int y) {
        // A drag closes any open menu, so it is not left beside the icon's old spot.
        closeMenu();
        moveIcon(x, y);
    }

    /** Snaps the icon to the edge it was let go nearest to, inside the safe rect and clear of a notch. */
    @Override
    public void onMoveEnd(int x, int y, int edge) {
        Rect limit = strategy.getSafeRect();
        // An empty safe rect falls back to the full screen size for the right and bottom edges;
        // left and top still come from the rect.
        int right = limit.isEmpty() ? ViewUtils.getScreenWidth(activity) : limit.right;
        int bottom = limit.isEmpty() ? ViewUtils.getScreenHeight(activity) : limit.bottom;
        Point point = new Point(x, y);
        // Example: let go at (700, 500) nearest the right edge on a 1080 px wide screen with a 150
        // px icon gives x 930, and y stays 500.
        if (edge == 0) {
            point.x = limit.left;
        } else if (edge == 1) {
            point.x = right - icon.getIconWidth();
        } else if (edge == 2) {
            point.y = limit.top;
        } else {
            point.y = bottom - icon.getIconHeight();
        }
        // The notch adjustment runs after the snap and can move the point again.
        strategy.adjustPositionWithNotch(icon.getIconView(), point);
        moveIcon(point.x, point.y);
        icon.setEdge(edge);
        icon.setRedDotVisible(hasRedTab());
        // Restarts the idle timer from the moment of release.
        start(edge, icon);
    }

    @Override
    public void onCancel() {
        start(icon.getEdge(), icon);
    }

    /** The idle timer: the icon half-hides after its show time, unless the menu is open. */
    @Override
    public void start(int edge, FloatIcon floatIcon) {
        handler.removeCallbacks(idle);
        // No timer while the menu is open, so the icon never half-hides under it.
        if (menu == null) {
            // Example: a show duration of 0 waits 5 s; a duration of 8 waits 8 s.
            int seconds = floatIcon.getShowDuration() > 0 ? floatIcon.getShowDuration() : IDLE_SECONDS;
            handler.postDelayed(idle, seconds * 1000L);
        }
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(idle);
    }

    /** Pushes the icon half past its edge and dims it. */
    @Override
    public void onIconHide(int edge, FloatIcon floatIcon) {
        if (halfHidden || icon == null) {
            return;
        }
        // Saved before the shift, so onIconTouch can put the icon back exactly.
        settled.set(params.x, params.y);
        int x = params.x;
        int y = params.y;
        if (edge == 0) {
            // Example: a 120 px icon at x 0 on the left edge moves to x -60, half off screen.
            x -= icon.getIconWidth() / 2;
        } else if (edge == 1) {
            x += icon.getIconWidth() / 2;
        } else if (edge == 2) {
            y -= icon.getIconHeight() / 2;
        } else {
            y += icon.getIconHeight() / 2;
        }
        halfHidden = true;
        icon.getIconRoot().setAlpha(0.35f);
        moveIcon(x, y);
    }

    @Override
    public void onIconTouch(FloatIcon floatIcon) {
        if (halfHidden) {
            halfHidden = false;
            moveIcon(settled.x, settled.y);
        }
    }

    private void openMenu() {
        // No idle half-hide while the menu is up.
        handler.removeCallbacks(idle);
        // Each item is laid out for the current orientation.
        boolean landscape = DeviceUtils.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xEE263238);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            IconItemView item = new IconItemView(activity, landscape);
            item.title.setText(tabs.get(i).optString("title"));
            item.redPoint.setVisibility(tabs.get(i).optBoolean("red") ? View.VISIBLE : View.GONE);
            item.setSelected(i == selected);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            menu.addView(item);
        }
        WindowManager.LayoutParams lp = windowParams();
        // Measured with no constraints to get its natural size before it is placed.
        menu.measure(0, 0);
        int right = params.x + icon.getIconWidth();
        // The menu goes right of the icon if it fits, else to its left, no further left than 0.
        // Example: screen 1080 px, icon at x 930 and 150 px wide, menu 300 px: 1080 + 300 exceeds
        // 1080, so x is 630.
        lp.x = right + menu.getMeasuredWidth() <= ViewUtils.getScreenWidth(activity) ? right : Math.max(0, params.x - menu.getMeasuredWidth());
        // The top is capped so the menu's bottom stays on screen.
        lp.y = Math.min(params.y, ViewUtils.getScreenHeight(activity) - menu.getMeasuredHeight());
        activity.getWindowManager().addView(menu, lp);
    }

    private void closeMenu() {
        if (menu != null) {
            activity.getWindowManager().removeViewImmediate(menu);
            menu = null;
        }
    }

    /** The index of the tab whose page is at the url, query aside; -1 when none. */
    public int findTabIndex(String url) {
        // A null url finds nothing and returns -1.
        for (int i = 0; url != null && i < tabs.size(); i++) {
            // Example: "page?a=1" matches "page?b=2" and "page".
            if (withoutQuery(tabs.get(i).optString("url")).equals(withoutQuery(url))) {
                return i;
            }
        }
        return -1;
    }

    private static String withoutQuery(String url) {
        int end = url.indexOf('?');
        return end < 0 ? url : url.substring(0, end);
    }

    /** Opens the tab's page, as a tap on its menu item does. */
    public void selectTab(int index) {
        openTab(index, null);
    }

    /** Opens the tab with this id at the url, or at its own page when the url is empty. */
    public void clickMenu(String tabId, String url) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).optString("id").equals(tabId)) {
                openTab(i, url);
                return;
            }
        }
        Logger.warn(TAG, "no tab " + tabId);
    }

    private void openTab(int index, String url) {
        if (index < 0 || index >= tabs.size()) {
            Logger.warn(TAG, "no tab at " + index);
            return;
        }
        JSONObject tab = tabs.get(index);
        // The tab is marked selected and its red flag cleared before its action runs, so the menu
        // and the dot reflect the tap either way.
        selected = index;
        try {
            // The flag is cleared in the shared tab object, so the dot stays off until a new
            // config brings the tabs back.
            tab.put("red", false);
        } catch (Exception ignored) {
            // a boolean always goes in
        }
        closeMenu();
        if (icon != null) {
            icon.setRedDotVisible(hasRedTab());
            start(icon.getEdge(), icon);
        }
        // A capture tab with no share module fails both checks and opens its url like a plain tab.
        ShareApi share = (ShareApi) SdkContext.getInstance().getModule("share");
        if ("capture".equals(tab.optString("id")) && share != null) {
            share.captureScreen();
        } else if ("share".equals(tab.optString("id"))) {
            shareLink(tab);
        } else {
            // An explicit url wins over the tab's own.
            UrlLauncher.open(activity, StringUtils.isEmpty(url) ? tab.optString("url") : url, PAGE_TYPE);
        }
    }

    /** The share tab's link (its title, summary, image and url) in the link-share panel; each channel's tap is reported. */
    private void shareLink(JSONObject tab) {
        final String url = tab.optString("url");
        // Each channel callback only reports the click, with ret 0 and the tab's url.
        new ShareHelper(tab.optString("title"), tab.optString("summary"), tab.optString("image"), url, new ShareHelper.ShareActions() {
            @Override
            public void onQQShare() {
                ShareReporter.reportChannelClick(0, url, ShareRet.ShareType.QQFriendURL, "0", "");
            }

            @Override
            public void onQzoneShare() {
                ShareReporter.reportChannelClick(0, url, ShareRet.ShareType.QZoneURL, "0", "");
            }

            @Override
            public void onWeChatShare() {
                ShareReporter.reportChannelClick(0, url, ShareRet.ShareType.WXFriendURL, "0", "");
            }

            @Override
            public void onWeChatTimelineShare() {
                ShareReporter.reportChannelClick(0, url, ShareRet.ShareType.WXTimeLineURL, "0", "");
            }
        }, null).show();
    }

    /** Hands the game's notch support to the icon on show, and to the one showing now. */
    public void setNotchSupported(boolean supported) {
        // Only the strategy showing now is updated; show builds each new strategy from
        // SdkContext's notch flag.
        if (strategy != null) {
            strategy.setNotchSupported(supported);
        }
    }

    /** Shows or hides the error view over the tabs' page. */
    public void setShowErrorPage(boolean show) {
        BrowserManager.showErrorPage(PAGE_TYPE, show);
    }

    /** The seconds the backend gives the icon picture with this key before it goes idle. */
    public int getShowDuration(String key) {
        // Returns 0 for a missing key.
        return durations.optInt(key, 0);
    }

    public boolean isIconShowing() {
        return icon != null;
    }

    /** Holds the icon hidden while a message-box window shows, until the game's activity is back. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            hide();
        }
    }

    /** Whether messages may show without the icon: it is held hidden for a message-box window. */
    public boolean canShowMsg() {
        // True only while the hold is set and some activity other than the game's is in front.
        return hidden && SdkContext.getInstance().getCurrentActivity() != SdkContext.getInstance().getActivity();
    }

    /** Whether the icon config of this login has come. */
    public boolean isReady() {
        return ready;
    }

    /** Whether the icon is held hidden for a message-box window, the game's activity in front or not. */
    public boolean isHiddenByUser() {
        return hidden;
    }

    /** Whether the config came with no tabs, so no icon. */
    public boolean isHiddenByConfig() {
        // False before any config, so having no config yet is not read as hidden.
        return ready && tabs.isEmpty();
    }

    /** Whether the config asks a confirm before the icon closes. */
    public static boolean needConfirmClose() {
        // Reads the singleton's flag; false until a config sets it.
        return instance.closeConfirm;
    }

    /** After a member change: asks the backend for the player's privileges, then reloads the icon and its menu. */
    public void refresh() {
        final UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        ePlatform platform = ePlatform.getEnum(login.platform);
        // Guest logins send the pay token, other logins the access token.
        String token = ePlatform.Guest.val() == login.platform ? login.getPayToken() : login.getAccessToken();
        RequestDispatcher.getInstance().dispatch(new PrivilegeInfoRequest(platform, login.open_id, token,
                new ResponseCallback<PrivilegeInfoResponse>() {
                    @Override
                    public void onResponse(PrivilegeInfoResponse response) {
                        if (response.ret == 0 && UserLoginManager.getInstance().getLoginRet().ret == 0) {
                            // Fetches the config again with the login captured at call time, if
                            // the player is still logged in.
                            requestConfig(login);
                        }
                    }
                }));
    }

    /** Closes the tabs' pages. */
    public void closeAllPages() {
        BrowserManager.closeWebView(PAGE_TYPE);
    }

    /** Keeps the toast, with no listener yet, and shows it in place of any other; null takes it away. */
    public void setToast(final ToastConfig config) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posted to the main thread, since the toast view must be removed and added there.
            TaskExecutor.getInstance().runOnMainThread(() -> setToast(config));
            return;
        }
        // Any old toast view and its countdown go before the new config is kept.
        removeToast();
        toast = config;
        // A listener set for the old toast must not get taps on the new one, so callers set it
        // after setToast.
        toastListener = null;
        showToast();
    }

    /** Told of a tap on the toast; without one, a tap opens the toast's jump url. */
    public void setToastListener(FloatToastView.OnToastClickListener listener) {
        toastListener = listener;
    }

    /** Shows the kept toast for its countdown, unless it shows already or neither the icon nor a hold is up. */
    public void showToast() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.getInstance().runOnMainThread(this::showToast);
            return;
        }
        // The toast goes on the icon's activity when the icon is up, else on whatever activity is
        // in front.
        Activity page = icon != null ? activity : SdkContext.getInstance().getCurrentActivity();
        // Returns when there is no toast, one already shows, there is no page, or there is neither
        // an icon nor a hold.
        if (toast == null || toastView != null || page == null || (icon == null && !hidden)) {
            return;
        }
        toastView = new FloatToastView(page, toast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToastTap();
            }
        });
        WindowManager.LayoutParams lp = windowParams();
        // Beside the icon's right side at its height; without an icon, at the left edge a third of
        // the way down.
        lp.x = icon != null ? params.x + icon.getIconWidth() : 0;
        lp.y = icon != null ? params.y : ViewUtils.getScreenHeight(page) / 3;
        page.getWindowManager().addView(toastView, lp);
        toastPage = page;
        // The countdown is at least 1 s: 0 or -3 gives 1 s, 4 gives 4 s.
        handler.postDelayed(toastEnd, Math.max(toast.getCountdownSeconds(), 1) * 1000L);
    }

    private void onToastTap() {
        // Copied first, because toastEnd clears both the toast and the listener's view.
        ToastConfig tapped = toast;
        FloatToastView.OnToastClickListener listener = toastListener;
        // The toast is removed first, so a tab or page opened next is not covered by it.
        toastEnd.run();
        if (listener != null) {
            listener.onClick(FloatToastView.TAP);
        } else if (!StringUtils.isEmpty(tapped.getJumpUrl())) {
            // A jump url that matches a tab opens that tab, which also marks it selected and
            // clears its red dot.
            int index = findTabIndex(tapped.getJumpUrl());
            if (index != -1) {
                selectTab(index);
            } else {
                // toastPage still holds the toast's activity after the view is removed.
                UrlLauncher.open(toastPage, tapped.getJumpUrl(), PAGE_TYPE);
            }
        }
    }

    private void removeToast() {
        handler.removeCallbacks(toastEnd);
        if (toastView != null) {
            // Removed through the same window manager that the view was added to.
            toastPage.getWindowManager().removeViewImmediate(toastView);
            toastView = null;
        }
    }

    /** After a tip: shows the icon's red dot, unless the icon is gone or its menu is open. */
    static class RedDotCommand extends AbstractBubbleCommand {
        @Override
        protected boolean isBlocked() {
            // Blocked when there is no icon or when the menu is open.
            return instance.icon == null || instance.menu != null;
        }

        @Override
        protected void doExecute() {
            instance.icon.setRedDotVisible(true);
        }
    }

    /** After a tip: lets the icon go idle again, unless its menu is open. */
    static class IdleCommand extends AbstractBubbleCommand {
        @Override
        protected boolean isBlocked() {
            return instance.icon == null || instance.menu != null;
        }

        @Override
        protected void doExecute() {
            // Restarts the idle timer at the icon's current edge.
            instance.start(instance.icon.getEdge(), instance.icon);
        }
    }
}
