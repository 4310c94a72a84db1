/*
 * A singleton holding the anti-addiction state: the listeners, the visitor flag, the play-time
 * counter and the backend's day total. handleLoginResult runs at login and may take the login over
 * through RealNameCallback. setAntiAddictGameStart and setAntiAddictGameEnd bracket play, while
 * playTimeReport re-posts itself on the main-thread handler. Each backend call builds its body
 * from the current login through userBody, and instructionsOf turns the instructions in any answer
 * into posts to the listeners.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's real-name and anti-addiction rules. A login answer's judge data says whether the
 * user is registered under a real name (realname_status 0) or not (1), or must register now (2),
 * and carries the login-limit instructions; its visitor data whether the user may play as a
 * visitor. While the game plays (setAntiAddictGameStart) the play time goes to the backend every
 * REPORT_INTERVAL_MILLIS and its answer carries the day's play time and any time-limit
 * instructions. Instructions reach the game's AntiAddictListener on the main thread.
 */
public class AccountManager {
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms between play-time reports.
     */
    public static final long REPORT_INTERVAL_MILLIS = 5 * 60 * 1000L;
    /**
     * Values of onAntiAddictRet's from argument; any value other than FROM_LOGIN is treated as
     * play time.
     */
    private static final int FROM_LOGIN = 1;
    private static final int FROM_PLAY_TIME = 2;
    private static final AccountManager instance = new AccountManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AntiAddictListener antiAddictListener;
    private AntiRegisterWindowCloseListener registerWindowCloseListener;
    /**
     * Told of each instruction before the game's listener is.
     */
    private InnerLoginNotifyListener loginUiListener;
    private boolean visitor;
    private boolean logEnabled;
    private boolean playing;
    /**
     * The time of the last report while playing, not of the start: reportPlayTime resets it, so
     * each report sends only the seconds since the previous one.
     */
    private long playStart;
    /**
     * The last play_time the backend sent, kept when an answer lacks it.
     */
    private int playTime;
    private final Runnable playTimeReport = new Runnable() {
        @Override
        public void run() {
            reportPlayTime();
            // Re-posts itself, so after one run() the reports repeat every interval until
            // removeCallbacks stops them.
            handler.postDelayed(this, REPORT_INTERVAL_MILLIS);
        }
    };

    public static AccountManager getInstance() {
        return instance;
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        registerWindowCloseListener = listener;
    }

    public void setLoginUiListener(InnerLoginNotifyListener listener) {
        loginUiListener = listener;
    }

    public void setAntiAddictLogEnable(boolean enabled) {
        logEnabled = enabled;
        if (enabled) {
            SdkTips.showAntiLogTips();
        }
    }

    /**
     * Applies the rules to a login answer; true when they take the login over and end it through
     * the callback, false when the caller finishes the login as it is.
     */
    public boolean handleLoginResult(JSONObject judgeLoginData, JSONObject visitorLoginData, RealNameCallback callback,
                                     boolean visitorLogin) {
        // Reset on every login answer, so an earlier visitor state never carries over.
        visitor = false;
        if (judgeLoginData == null) {
            return false;
        }
        int realNameStatus = judgeLoginData.optInt("realname_status", 0);
        if (realNameStatus != 0) {
            // A visitor login by a user without a real name goes ahead as a visitor, and its
            // instructions still go to the game.
            if (visitorLogin) {
                visitor = true;
                instructionsOf(judgeLoginData, FROM_LOGIN);
                callback.onVisitorLogin();
                return true;
            }
            // Missing visitor data counts as switch 0. Example: status 2 with switch 0 calls
            // onRealNameRequired, and status 1 with switch 3 calls onVisitorSwitch(3).
            int visitorSwitch = visitorLoginData == null ? 0 : visitorLoginData.optInt("visitor_switch", 0);
            if (visitorSwitch != 0) {
                callback.onVisitorSwitch(visitorSwitch);
            } else if (realNameStatus == 1) {
                callback.onNotRegisterRealname();
            } else {
                callback.onRealNameRequired();
            }
            // Every non-zero status takes the login over, whichever callback ran.
            return true;
        }
        // For a registered user the instructions go to the game, and the first one, if any, also
        // goes to onAddictionPassed; with none, the login proceeds as it is.
        AntiAddictRet first = instructionsOf(judgeLoginData, FROM_LOGIN);
        if (first != null) {
            callback.onAddictionPassed(first);
            return true;
        }
        return false;
    }

    /** Sends every instruction of the answer to the game; answers the first, null when none. */
    private AntiAddictRet instructionsOf(JSONObject answer, int from) {
        JSONArray instructions = answer.optJSONArray("instructions");
        AntiAddictRet first = null;
        // A missing array gives no instructions and a null result; each instruction is posted to
        // the game in array order.
        for (int i = 0; instructions != null && i < instructions.length(); i++) {
            JSONObject instruction = instructions.optJSONObject(i);
            // traceId is read from the instruction's own JSON, beside the fields that
            // SingleInstructionModel reads.
            AntiAddictRet ret = new AntiAddictRet(new SingleInstructionModel(instruction), instruction.optString("traceId"));
            onAntiAddictRet(from, ret);
            if (first == null) {
                first = ret;
            }
        }
        return first;
    }

    /** An instruction for the game: from 1 the login, from 2 the play time. */
    public void onAntiAddictRet(final int from, final AntiAddictRet ret) {
        // Posted even when already on the main thread, so the listeners always run after the
        // current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each listener field is read when the post runs, so a listener set or cleared in
                // between is the one that is called.
                if (from == FROM_LOGIN) {
                    if (loginUiListener != null) {
                        loginUiListener.onLoginLimitNotify(ret);
                    }
                    if (antiAddictListener != null) {
                        antiAddictListener.onLoginLimitNotify(ret);
                    }
                } else {
                    if (loginUiListener != null) {
                        loginUiListener.onTimeLimitNotify(ret);
                    }
                    if (antiAddictListener != null) {
                        antiAddictListener.onTimeLimitNotify(ret);
                    }
                }
            }
        });
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void cancelVisitorLogin() {
        visitor = false;
    }

    /** Starts counting play time for the current login; false without a login. A logout ends it. */
    public boolean setAntiAddictGameStart() {
        // A login that didn't succeed (ret not 0) can't start the count.
        if (UserLoginManager.getInstance().getLoginRet().ret != 0) {
            return false;
        }
        // Removing first keeps a single pending report, so repeated starts don't stack timers.
        handler.removeCallbacks(playTimeReport);
        // A start while counting reports the time so far first.
        if (!playing) {
            // Example: a start at 0 s and another at 100 s; the second call reports 100 seconds
            // and keeps counting.
            playStart = System.currentTimeMillis();
        }
        playing = true;
        // Runs at once on the calling thread, so the first report (0 seconds on a fresh start)
        // goes out now and the next is posted for REPORT_INTERVAL_MILLIS later.
        playTimeReport.run();
        return true;
    }

    /** Stops counting and reports the time since the last report; false when not counting. */
    public boolean setAntiAddictGameEnd() {
        if (!playing) {
            return false;
        }
        handler.removeCallbacks(playTimeReport);
        // The final report goes out before playing is cleared, and its seconds run from the last
        // report.
        reportPlayTime();
        playing = false;
        return true;
    }

    /** The day's play time in seconds as the backend last counted it. */
    public int getPlayTime() {
        return playTime;
    }

    private JSONObject userBody() throws Exception {
        UserLoginRet login = UserLoginManager.getInstance().getLoginRet();
        return new JSONObject().put("openid", login.open_id).put("platform", login.platform);
    }

    private void reportPlayTime() {
        try {
            long now = System.currentTimeMillis();
            // Example: playStart 1000 ms and now 61500 ms send play_seconds 60. Integer division
            // drops the 0.5 s, and it is never counted later because playStart moves to now.
            JSONObject body = userBody().put("play_seconds", (now - playStart) / 1000);
            playStart = now;
            if (logEnabled) {
                Logger.error("anti", "anti once");
            }
            RequestDispatcher.getInstance().dispatch(new JsonRequest("/anti/play_time", body,
                    new ResponseCallback<JsonRequest.Response>() {
                        @Override
                        public void onResponse(JsonRequest.Response response) {
                            // A failed answer leaves playTime as it was and sends no instructions.
                            if (response.ret == 0) {
                                playTime = response.json.optInt("play_time", playTime);
                                instructionsOf(response.json, FROM_PLAY_TIME);
                            }
                        }
                    }));
        } catch (Exception e) {
            // A failure to build the body or to dispatch is reported, not thrown, so the timer in
            // playTimeReport keeps re-posting.
            ErrorReporter.report(null, e);
        }
    }

    /** Tells the backend the game carried an instruction out at the given time. */
    public void reportAntiAddictExecute(AntiAddictRet ret, long executeTime) {
        try {
            // traceId and ruleFamily come from the instruction as the game received it, so the
            // backend can match this report to that instruction.
            JSONObject body = userBody().put("trace_id", ret.traceId).put("rule_family", ret.ruleFamily)
                    .put("type", ret.type).put("execute_time", executeTime);
            RequestDispatcher.getInstance().dispatch(new JsonRequest("/anti/report_execute", body,
                    new ResponseCallback<JsonRequest.Response>() {
                        @Override
                        public void onResponse(JsonRequest.Response response) {
                            Logger.debug("YSDK_ANTI", "execute reported: " + response.ret);
                        }
                    }));
        } catch (Exception e) {
            ErrorReporter.report(null, e);
        }
    }

    /** Answers the user's real-name status: code 0 registered, 1 not, -1 when it can't be had. */
    public void queryCertification(final QueryCertificationCallback callback) {
        try {
            RequestDispatcher.getInstance().dispatch(new JsonRequest("/anti/certification", userBody(),
                    new ResponseCallback<JsonRequest.Response>() {
                        @Override
                        public void onResponse(JsonRequest.Response response) {
                            if (response.ret == 0) {
                                int status = response.json.optInt("realname_status");
                                // Any non-zero status, 1 or 2, is answered as code 1.
                                callback.onQueryCertification(new CertificationRect(status == 0 ? 0 : 1, response.msg));
                            } else {
                                // A failed request answers -1 with the backend's message.
                                callback.onQueryCertification(new CertificationRect(-1, response.msg));
                            }
                        }
                    }));
        } catch (Exception e) {
            // A failure before the request goes out also answers -1, with the exception's text as
            // the message.
            callback.onQueryCertification(new CertificationRect(-1, String.valueOf(e)));
        }
    }

    /** The player chose, on an H5 page, to play as a visitor: a guest login. */
    public void visitorLogin() {
        GuestLoginManager.getInstance().login();
    }

    /** The player registered a real name on an H5 page: the platform in use logs in again to be checked. */
    public void registerRealName() {
        UserModuleApi user = (UserModuleApi) SdkContext.getInstance().getModule("user");
        if (user != null) {
            // Logs in again on the same platform, not on a newly chosen one.
            user.login(user.getLoginPlatform());
        }
    }
}
