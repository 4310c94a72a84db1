/*
 * Runs WX account login for the SDK: it turns the Weixin auth flow, launch intents and the stored
 * login record into token-check requests, then applies, saves, reports and hands each result to
 * the game's UserListener. Public entry points only post messages, to loginHandler (looper 0) for
 * interactive auth or to actionHandler (looper 1) for local, auto and launch login, user-info
 * queries and guest login. Shared state is lastLoginRet (cached stored record), pendingLoginRet
 * (left by handleIntent, consumed by launchLoginAsync), fromIntent and the refresh throttle time.
 * init must run first, because it creates the handlers and wxApi. The integer loginType picks the
 * report config from loginTypes and the category that notifyGameLogin sets.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class WXUserModule extends BaseModule implements LoginModule
{

	/**
	 * Reporting settings looked up by login type in loginTypes: source becomes the "loginType"
	 * field of the login event and kind selects the event slot passed to ErrorReporter.
	 */
	static class LoginConfig
	{

		public LoginConfig(String eventName, String source, LoginEventType kind)
		{
			this.source = source;
			this.kind = kind;
		}

		/**
		 * The static table uses "1", "2", "3" and "4"; reportLogin rewrites "2" into "7" or "8"
		 * per report.
		 */
		private String source;
		private LoginEventType kind;
	}

	/**
	 * Per-request state carried by the callbacks: loginRet is the record being checked and is
	 * updated in place, loginType picks the report config and the login category, timestamp is the
	 * start time sent with reports, and visitor marks guest logins so that a failed check cancels
	 * the visitor login.
	 */
	protected class LoginRequest
	{

		public WXLoginRet loginRet;
		public int loginType;
		public long timestamp;
		public boolean visitor;

		/**
		 * Defaults are overwritten by every caller shown; type 0 has no entry in loginTypes, so
		 * reports for it would fall back to the default config.
		 */
		protected LoginRequest()
		{
			loginRet = new WXLoginRet();
			loginType = 0;
			visitor = false;
		}
	}

	/**
	 * openId is kept for the local PersonInfo lookup when the server query fails; a null listener
	 * sends the result to the game's userListener instead.
	 */
	static class RelationRequest
	{

		public String openId;
		public UserRelationListener listener;

		public RelationRequest()
		{
			openId = "";
			listener = null;
		}
	}

	/**
	 * Handed to AccountManager.handleLoginResult in handleTokenSuccess; when that call returns
	 * true, one of these methods finishes the request. All but onVisitorSwitch notify the game and
	 * report; onVisitorSwitch starts a guest login instead.
	 */
	protected class RealNameResultCallback implements RealNameCallback
	{

		@Override
		public void onNotRegisterRealname()
		{
			// The request's record is changed in place, so whatever the token check filled in
			// stays while ret 1 and flag 3101 mark the failure for the game.
			WXLoginRet wxloginret = request.loginRet;
			wxloginret.ret = 1;
			wxloginret.flag = 3101;
			wxloginret.msg = "user not register realname";
			notifyGameLogin(wxloginret, request.loginType);
			reportLogin(request.loginType, wxloginret, null, request.timestamp, true);
		}

		@Override
		public void onRealNameRequired()
		{
			// Same completion as onNotRegisterRealname, but with flag 3103 and its own message.
			WXLoginRet wxloginret = request.loginRet;
			wxloginret.ret = 1;
			wxloginret.flag = 3103;
			wxloginret.msg = "user need register realname";
			notifyGameLogin(wxloginret, request.loginType);
			reportLogin(request.loginType, wxloginret, null, request.timestamp, true);
		}

		@Override
		public void onVisitorSwitch(int visitorSwitch)
		{
			// Message 5 reaches dispatchMessage on actionHandler's looper, which calls guestLogin
			// with arg1 as the visitor switch and obj as the record to verify.
			Message message = new Message();
			message.what = 5;
			message.arg1 = visitorSwitch;
			message.obj = request.loginRet;
			actionHandler.sendMessage(message);
		}

		@Override
		public void onAddictionPassed(AntiAddictRet antiaddictret)
		{
			// Saving first sets lastLoginRet, so the cached record already holds this result when
			// the game's listener runs.
			saveLoginRetToDb(request.loginRet);
			request.loginRet.hasAddictInstructions = true;
			notifyGameLogin(request.loginRet, request.loginType);
			reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
		}

		@Override
		public void onVisitorLogin()
		{
			// A visitor login is treated as success (ret 0, flag 0), so reportLoginResult files it
			// as a login success.
			WXLoginRet wxloginret = request.loginRet;
			wxloginret.ret = 0;
			wxloginret.flag = 0;
			wxloginret.msg = "visitor login";
			saveLoginRetToDb(wxloginret);
			notifyGameLogin(request.loginRet, request.loginType);
			reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
		}

		private LoginRequest request;

		public RealNameResultCallback(LoginRequest loginrequest)
		{
			request = loginrequest;
		}
	}

	/**
	 * Consumes the result that handleIntent left in pendingLoginRet. Stored tokens are verified as
	 * type 7. A code alone is exchanged as type 1 when fromIntent is set, else type 6. With
	 * neither, or with no pending result, the game is told of a failure at once. pendingLoginRet
	 * is cleared on every path, so a second call without a new intent takes the null branch.
	 */
	private void launchLoginAsync()
	{
		Logger.d("YSDK_USER_WX", "launchLoginAsync");
		Logger.d("YSDK_LOGIN_WX", "wx launch login");

		WXLoginRet wxloginret = pendingLoginRet;

		// Tokens win over a code when both are present; both need a non-empty access and refresh
		// token.
		if (wxloginret != null && !StringUtils.isEmpty(wxloginret.accessToken)
				&& !StringUtils.isEmpty(wxloginret.refreshToken))
		{
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
			Logger.d("YSDK_LOGIN_WX", "wx check token");

			LoginRequest request = new LoginRequest();
			request.loginRet = wxloginret;
			request.timestamp = System.currentTimeMillis();
			request.loginType = 7;

			TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
			BaseRequest baseRequest = new WxVerifyLoginRequest(request.loginType,
					wxloginret.open_id, wxloginret.accessToken, wxloginret.refreshToken,
					wxloginret.getRegChannel(), 0, tokencheckcallback);
			RequestDispatcher.getInstance().dispatch(baseRequest);

		} else if (wxloginret != null && !StringUtils.isEmpty(wxloginret.code))
		{
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
			Logger.d("YSDK_LOGIN_WX", "wx check first token");

			LoginRequest request = new LoginRequest();
			request.timestamp = System.currentTimeMillis();
			// Type 1 maps to the Click report config and type 6 to the launcher config; both are
			// wakeup types, so the game sees login type 0.
			request.loginType = fromIntent ? 1 : 6;
			request.loginRet = wxloginret;

			TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
			BaseRequest baseRequest = new WXCodeLoginRequest("", wxloginret.code,
					request.loginType, tokencheckcallback);
			RequestDispatcher.getInstance().dispatch(baseRequest);

		} else
		{
			// Types 1 and 8 are both wakeup types, so notifyGameLogin sets login type 0 in either
			// case.
			int loginType;
			if (wxloginret != null)
			{
				Logger.d("YSDK_USER_WX", "wx login failed");
				loginType = fromIntent ? 1 : 8;
				// The pending record keeps the flag and msg that the intent handler gave it; only
				// ret and platform are forced. Example: a cancelled auth (errCode -2) arrives here
				// with flag 2002, and the game receives ret 1, flag 2002.
				wxloginret = pendingLoginRet;
				wxloginret.ret = 1;
				wxloginret.platform = ePlatform.WX.val();

			} else
			{
				Logger.d("YSDK_USER_WX", "wake up login failed, token is not good!");

				wxloginret = new WXLoginRet();
				loginType = fromIntent ? 1 : 8;
				wxloginret.ret = 1;
				wxloginret.platform = ePlatform.WX.val();
				wxloginret.msg = "wake up login failed, token is not good!";
			}

			notifyGameLogin(wxloginret, loginType);

			reportLogin(loginType, wxloginret, null, System.currentTimeMillis(), true);
		}

		pendingLoginRet = null;
	}

	/**
	 * Verifies the given record as a visitor (type 2, local category) with the switch value from
	 * the real-name check; a null record is ignored.
	 */
	private void guestLogin(WXLoginRet wxLoginRet, int visitorSwitch)
	{
		if(wxLoginRet != null)
		{
			Logger.d("YSDK_LOGIN_GUEST","wx guest login visitorSwitch " + visitorSwitch + " , qone "+ TextUtils.isEmpty(DeviceUtils.getQoneId()));
			LoginRequest request = new LoginRequest();
			request.timestamp = System.currentTimeMillis();
			request.loginType = 2;
			request.loginRet = wxLoginRet;
			request.visitor = true;
			TokenCheckCallback callBack = new TokenCheckCallback(request);
			WxVerifyLoginRequest guestLoginRequest = new WxVerifyLoginRequest(request.loginType,
					wxLoginRet.open_id, wxLoginRet.accessToken,
					wxLoginRet.refreshToken, wxLoginRet.getRegChannel(),
					1, callBack);
			guestLoginRequest.setVisitorSwitch(visitorSwitch);
			RequestDispatcher.getInstance().dispatch(guestLoginRequest);
		}
	}

	/**
	 * Response handler for every verify and code-exchange request in this class. The response
	 * object is cast to WXFirstLoginResponse, and ret 0 selects the success path.
	 */
	protected class TokenCheckCallback implements ResponseCallback
	{

		@Override
		public void onResponse(Object obj)
		{
			onTokenCheck((WXFirstLoginResponse) obj);
		}

		public void onTokenCheck(WXFirstLoginResponse firstloginres)
		{
			Logger.d("YSDK_USER_WX", "loginType:" + request.loginType);
			Logger.d("YSDK_USER_WX", firstloginres.toString());
			// The raw response is reported before it is interpreted, so it is logged even when the
			// later steps return early.
			reportTokenResponse(firstloginres);
			Logger.d(
					"YSDK_LOGIN_WX",
					"wx check token " + firstloginres.ret
							+ " , flag " + firstloginres.errorCode);

			if (firstloginres.ret == 0)
			{

				handleTokenSuccess(firstloginres);

			} else if (!(handleTokenError(firstloginres)))
			{
				// 游客登录取消
				if (request.visitor) {
					// Reached only when handleTokenError returned false, after the game was
					// already told of the failure; the silent auto-login case returns true and
					// skips this.
					AccountManager.getInstance().cancelVisitorLogin();
				}
			}

		}
		private void reportTokenResponse(WXFirstLoginResponse resp) {
			try {
				// The expiry fields are epoch seconds, so these entries hold the seconds left.
				// Example: atkExpire = now + 7200 gives "7200"; an expired token gives a negative
				// number.
				Map extMap = new HashMap();
				extMap.put("wx_login_request", request.loginRet.toString());
				extMap.put("wx_login_response_errcode", String.valueOf(resp.errorCode));
				extMap.put("loginType",String.valueOf(request.loginRet.getLoginType()));
				long currentTime = System.currentTimeMillis() / 1000;
				extMap.put("wx_login_atk_expire_second", String.valueOf(request.loginRet.atkExpire - currentTime));
				extMap.put("wx_login_rtk_expire_second", String.valueOf(request.loginRet.rtkExpire - currentTime));
				// Same lookup and fallback as reportLogin, but only cfg.kind is used here.
				LoginConfig cfg = null;
				if (loginTypes.containsKey(request.loginType))
				{
					cfg = (LoginConfig) loginTypes.get(request.loginType);
				}

				if (cfg == null)
				{
					cfg = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", LoginEventType.Default);
				}
				ErrorReporter.reportEvent("YSDK_Wx_Login_Response", resp.errorCode, resp.msg,
						ePlatform.WX.val(), resp.openid, extMap,
						request.timestamp, true, cfg.kind, "");
			} catch (Exception e) {
				Logger.e("YSDK_USER_WX", e);
			}
		}
		/**
		 * Copies the response into the request's record. Non-auto types are saved and reported
		 * before the account check; auto types (9, 10, 11) are saved and reported only when
		 * AccountManager does not take over. The game is notified here only in that second case.
		 */
		private void handleTokenSuccess(WXFirstLoginResponse firstloginres)
		{
			request.loginRet.applyResponse(firstloginres);
			if (!(isNormalLogin(request)))
			{
				saveLoginRetToDb(request.loginRet);

				reportLogin(request.loginType, request.loginRet, null,
						request.timestamp, true);
			}
			// A true result means AccountManager finishes the request through
			// RealNameResultCallback; returning here keeps the game from being notified twice.
			if (AccountManager
					.getInstance()
					.handleLoginResult(firstloginres.judgeLoginData,
							firstloginres.visitorLoginData,
							new RealNameResultCallback(request), request.visitor)) {
				return;
			}

			saveLoginRetToDb(request.loginRet);
			reportLogin(request.loginType, request.loginRet, null,
					request.timestamp, true);
			notifyGameLogin(request.loginRet, request.loginType);
			
		}

		/**
		 * For timer auto logins (types 9 and 10) with error codes 100000, 100101, 100102 or -65,
		 * the YSDKAutoLogin task is cancelled and true is returned without reporting or notifying
		 * the game. Any other failure builds a new result with flag 100105 that carries the
		 * server's errorCode, msg and openid. Example: type 2 with errorCode 100101 gives the game
		 * flag 100105, errorCode 100101.
		 */
		private boolean handleTokenError(WXFirstLoginResponse firstloginres)
		{
			int loginType = request.loginType;
			if ((9 == loginType) || (10 == loginType))
			{
				int errorCode = firstloginres.errorCode;
				if ((100000 == errorCode) || (100101 == errorCode)
						|| (100102 == errorCode) || (-65 == errorCode))
				{
					AutoLoginTask task = TaskManager.getInstance().getTask(
							"YSDKAutoLogin");
					if (task != null)
					{
						task.cancel();
					}
					return true;

				}

			}

			// A new object is used so that request.loginRet, which may be the cached lastLoginRet,
			// keeps its tokens.
			WXLoginRet wxloginret = new WXLoginRet();
			wxloginret.ret = 1;
			wxloginret.flag = 100105;
			wxloginret.errorCode = firstloginres.errorCode;
			wxloginret.msg = firstloginres.msg;
			wxloginret.open_id = firstloginres.openid;

			reportLogin(request.loginType, wxloginret, null, request.timestamp,
					true);
			notifyGameLogin(wxloginret, request.loginType);

			return false;
		}

		private LoginRequest request;

		public TokenCheckCallback(LoginRequest loginRequest)
		{
			request = loginRequest;
		}

	}

	/**
	 * Only a record with ret 0 (refresh token valid for at least another day and access token for
	 * at least 30 more minutes) sends a server query. Otherwise a flag 3100 failure goes to the
	 * given listener, or to the game listener when none is given, and is reported as ticket 0.
	 */
	private void queryUserInfoAsync(UserRelationListener relationlistener)
	{
		Logger.d("YSDK_USER_WX", "queryUserInfoAsync");

		RelationRequest request = new RelationRequest();
		System.currentTimeMillis();
		request.listener = relationlistener;

		WXLoginRet wxloginret = getWXUserLoginRet();
		if (wxloginret.ret == 0)
		{
			request.openId = wxloginret.open_id;
			ResponseCallback callback = new RelationCallback(request);
			BaseRequest baseRequest = new WXUserInfoRequest(
					wxloginret.open_id, wxloginret.accessToken, callback);
			RequestDispatcher.getInstance().dispatch(baseRequest);
		} else
		{
			Logger.d("YSDK_USER_WX", "get local wechat record failed");

			UserRelationRet userrelationret = new UserRelationRet();
			userrelationret.ret = 1;
			userrelationret.flag = 3100;
			userrelationret.msg = "get local wechat record failed";
			userrelationret.info_type = 1;
			userrelationret.platform = ePlatform.WX.val();

			if (relationlistener != null)
			{
				Logger.d("notify relation to :"
						+ relationlistener.toString());

				relationlistener.OnRelationNotify(userrelationret);
			} else
			{
				notifyGameRelation(userrelationret);
			}

			reportUserInfoTicket(0, userrelationret.flag,
					userrelationret.msg, wxloginret.open_id, null,
					System.currentTimeMillis());

		}

	}

	/**
	 * Casts the response to WXUserInfoResult and passes it, together with the RelationRequest, to
	 * handleUserInfoResponse.
	 */
	private class RelationCallback implements ResponseCallback
	{

		@Override
		public void onResponse(Object obj)
		{
			onUserInfoResult((WXUserInfoResult) obj);
		}

		public void onUserInfoResult(WXUserInfoResult userinfoRet)
		{
			handleUserInfoResponse(userinfoRet, request);
		}

		private RelationRequest request;

		public RelationCallback(RelationRequest relationrequest)
		{
			request = relationrequest;
		}
	}

	/**
	 * True for every type outside 9, 10 and 11, including 0 and types not in loginTypes.
	 */
	private boolean isNormalLogin(LoginRequest request)
	{
		return !isAutoLoginType(request.loginType);
	}

	/**
	 * Runs on the caller's thread, with no handler. A record without a code falls back to
	 * localLogin; otherwise the code is exchanged exactly as in launchLoginAsync, with type 1 or 6
	 * depending on fromIntent.
	 */
	private void loginWithCode(WXLoginRet wxloginret)
	{
		if (TextUtils.isEmpty(wxloginret.code))
		{
			localLogin(wxloginret);
		}
		else
		{
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.timestamp = System.currentTimeMillis();
			loginRequest.loginType = fromIntent ? 1 : 6;
			loginRequest.loginRet = wxloginret;
			TokenCheckCallback tokenCheckCallback = new TokenCheckCallback(loginRequest);
			BaseRequest wxCodeLoginRequest = new WXCodeLoginRequest("",
					wxloginret.code,loginRequest.loginType,
					tokenCheckCallback);
			RequestDispatcher.getInstance().dispatch(wxCodeLoginRequest);
		}
	}
	


	/**
	 * These three sets do not overlap. notifyGameLogin maps them to login type 2 (auto), 1 (local)
	 * and 0 (wakeup); type 12 and unmapped types match none, so their login type is left as it
	 * was.
	 */
	boolean isAutoLoginType(int loginType)
	{
		return loginType == 11 || loginType == 9 || loginType == 10;
	}

	boolean isLocalLoginType(int loginType)
	{
		return loginType == 5 || loginType == 2 || loginType == 3;
	}

	boolean isWakeupLoginType(int loginType)
	{
		return loginType == 1 || loginType == 6 || loginType == 7 || loginType == 8;
	}

	/**
	 * Report tickets: 0 is server success, 4 is a server failure or success without personInfo, 1
	 * is a result served from LoginRecordDb after a token error, and 2 is a miss in that cache.
	 * Example: errorCode -65 with a cached PersonInfo that has an openId gives ret 0, the "local
	 * cache" message and ticket 1.
	 */
	private void handleUserInfoResponse(WXUserInfoResult userinfoRet,
			RelationRequest request)
	{
		Logger.d("YSDK_USER_WX", userinfoRet.toString());

		UserRelationRet relationRet = new UserRelationRet();
		relationRet.info_type = 1;
		relationRet.platform = ePlatform.WX.val();

		if (userinfoRet.ret == 0)
		{
			if (userinfoRet.personInfo != null)
			{
				relationRet.ret = 0;
				relationRet.flag = 0;
				relationRet.msg = "wx query user info succ!";

				relationRet.persons.add(userinfoRet.personInfo);
				reportUserInfoTicket(0, relationRet.flag, relationRet.msg,
						request.openId, null, System.currentTimeMillis());
			} else
			{
				relationRet.ret = 1;
				relationRet.flag = 3201;
				relationRet.msg = userinfoRet.toString();
				reportUserInfoTicket(4, relationRet.flag, relationRet.msg,
						request.openId, null, System.currentTimeMillis());
			}

		} else
		{
			int ret = userinfoRet.errorCode;
			// The same four token error codes that handleTokenError treats as silent for timer
			// logins; here they trigger the local cache fallback.
			if ((100000 == ret) || (100101 == ret) || (100102 == ret) || (-65 == ret))
			{

				PersonInfo personinfo = LoginRecordDb
						.getPersonInfo(request.openId);
				if (personinfo != null
						&& !StringUtils.isEmpty(personinfo.openId))
				{
					relationRet.ret = 0;
					relationRet.flag = 0;
					relationRet.msg = "wx query user info succ from local cache!";
					relationRet.persons.add(personinfo);

					reportUserInfoTicket(1, relationRet.flag,
							relationRet.msg, request.openId, null,
							System.currentTimeMillis());

				} else
				{
					relationRet.ret = 1;
					relationRet.flag = 100105;
					relationRet.msg = "wx query user info from local cache failed!"
							+ userinfoRet.toString();
					reportUserInfoTicket(2, relationRet.flag,
							relationRet.msg, request.openId, null,
							System.currentTimeMillis());

				}

			} else
			{

				relationRet.ret = 1;
				relationRet.flag = 100105;
				relationRet.msg = userinfoRet.toString();
				reportUserInfoTicket(4, relationRet.flag, relationRet.msg,
						request.openId, null, System.currentTimeMillis());
			}
		}

		// An explicit listener takes precedence; the game's userListener gets the result only when
		// the request had none.
		if (request.listener != null)
		{
			Logger.d("notify relation to :"
					+ request.listener.toString());

			request.listener.OnRelationNotify(relationRet);
		} else
		{
			notifyGameRelation(relationRet);
		}
	}

	/**
	 * A null result is replaced by a ret 1, flag -1 placeholder. Without a userListener the result
	 * is dropped with a warning.
	 */
	private void notifyGameRelation(UserRelationRet userrelationret)
	{
		if (userrelationret == null)
		{
			userrelationret = new UserRelationRet();
			userrelationret.ret = 1;
			userrelationret.flag = -1;
			userrelationret.msg = "notify game relation ret is null";
		}

		Logger.d("YSDK_USER_WX", "notifyGameRelation:" + userrelationret.toString());

		if (userListener == null || userrelationret == null)
		{
			Logger.w("YSDK_USER_WX", "mWXUserListener not set");
			return;
		}
		userListener.OnRelationNotify(userrelationret);
		Logger.d("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
	}

	/**
	 * The ticket is written into the caller's map, or into a new one when the map is null, before
	 * the event is sent.
	 */
	private void reportUserInfoTicket(int ticket, int flag, String msg,
			String openId, Map extMap, long timestamp)
	{
		if (extMap == null)
		{
			extMap = new HashMap();
		}
		extMap.put("ticket", "" + ticket);
		ErrorReporter.reportEvent("YSDK_User_UserInfo_WX", flag, msg,
				ePlatform.WX.val(), openId, extMap, timestamp,
				true);
	}

	/**
	 * Wraps the record in a UserLoginRet and appends two tokens: type 3 for the access token and
	 * type 4 for the refresh token, each with its expiry in seconds. It is called from
	 * notifyGameLogin and getLoginRecord, so either can start the background refresh below.
	 */
	private UserLoginRet toUserLoginRet(WXLoginRet wxloginret)
	{
		Logger.d("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");

		UserLoginRet userloginret = new UserLoginRet(wxloginret);

		userloginret.platform = ePlatform.WX.val();

		if (wxloginret != null)
		{

			UserToken usertoken = new UserToken();
			usertoken.type = 3;
			usertoken.value = wxloginret.accessToken;
			usertoken.expiration = wxloginret.atkExpire;

			userloginret.token.add(usertoken);

			usertoken = new UserToken();
			usertoken.type = 4;
			usertoken.value = wxloginret.refreshToken;
			usertoken.expiration = wxloginret.rtkExpire;

			userloginret.token.add(usertoken);

			// An expiring access token keeps its flag 102002, which the login hub counts as logged
			// in, while a type 3 refresh of lastLoginRet starts in the background.
			if (102002 == wxloginret.flag)
			{
				Logger.d("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");

				userloginret.msg = (wxloginret.msg + "ysdk Login_CheckingToken now");

				refreshWXToken(3, lastLoginRet);
			}
		}

		return userloginret;
	}

	/**
	 * Epoch seconds of the last dispatched refresh. It starts at 0, so the first refresh always
	 * passes the throttle.
	 */
	private long lastRefreshTime;

	/**
	 * Verifies the record's tokens again under the given loginType; its response goes through
	 * TokenCheckCallback like any other login. A null record does nothing.
	 */
	private void refreshWXToken(int loginType, WXLoginRet wxloginret)
	{
		Logger.d("YSDK_USER_WX", "refreshWXToken");

		if (wxloginret == null)
		{
			return;
		}

		// at most one refresh request per minute
		if (System.currentTimeMillis() / 1000 - lastRefreshTime < 60)
		{
			// A dropped refresh sends nothing to the game. Example: with the last refresh at 1000
			// s, a call at 1059 s gives 59 < 60 and is dropped, while one at 1060 s is sent.
			Logger.d("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
			return;
		}

		// The time is recorded before dispatch, so even a refresh that fails blocks the next one
		// for 60 seconds.
		lastRefreshTime = System.currentTimeMillis() / 1000;

		LoginRequest request = new LoginRequest();
		request.timestamp = System.currentTimeMillis();
		request.loginType = loginType;
		request.loginRet = wxloginret;

		TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
		BaseRequest baseRequest = new WxVerifyLoginRequest(request.loginType,
				wxloginret.open_id, wxloginret.accessToken, wxloginret.refreshToken,
						wxloginret.getRegChannel(), 0, tokencheckcallback);
		RequestDispatcher.getInstance().dispatch(baseRequest);
	}

	/**
	 * Loads lastLoginRet from the database when no record is cached, then rewrites its ret, flag
	 * and msg by time in seconds and returns that same object. If the refresh token has a day or
	 * more left and the access token has at least 30 minutes left, the result is ret 0. If the
	 * refresh token has a day or more left but the access token has less, the result is flag
	 * 102002. Otherwise it is flag 3100. Example: rtkExpire = now + 2 days and atkExpire = now +
	 * 1000 give 1000 < 1800, so flag 102002.
	 */
	private WXLoginRet getWXUserLoginRet()
	{
		Logger.d("YSDK_USER_WX", "getWXUserLoginRet");
		try
		{
			WXLoginRet wxloginret = null;

			if (lastLoginRet == null)
			{
				lastLoginRet = readLastLoginRetFromDb();
			}

			long currentTimestamp = System.currentTimeMillis() / 1000;

			if (currentTimestamp <= lastLoginRet.rtkExpire - 60 * 60 * 24)
			{
				if (currentTimestamp <= lastLoginRet.atkExpire - 30 * 60)
				{
					lastLoginRet.ret = 0;

					lastLoginRet.flag = 0;
					lastLoginRet.msg = "wx login succ！";
				} else
				{
					lastLoginRet.ret = 1;
					lastLoginRet.flag = 102002;
					lastLoginRet.msg = "wx access token expired！";
				}

				wxloginret = lastLoginRet;
			} else
			{
				// Both branches give flag 3100; only the message tells whether a refresh token was
				// present.
				if (!StringUtils.isEmpty(lastLoginRet.refreshToken))
				{
					Logger.d("YSDK_USER_WX", "UserLoginRet flag：102003;wx refresh token expired！");
					lastLoginRet.ret = 1;
					lastLoginRet.flag = 3100;
					lastLoginRet.msg = "wx refresh token expired!";

					wxloginret = lastLoginRet;
				} else
				{
					Logger.d("YSDK_USER_WX", "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");

					lastLoginRet.ret = 1;
					lastLoginRet.flag = 3100;
					lastLoginRet.msg = "get login ret failed, on login recrod in db!";

					wxloginret = lastLoginRet;
				}
			}

			return wxloginret;

		} catch (Exception e)
		{
			// Any exception ends here, including the NullPointerException thrown when the database
			// returns no record; the caller then gets a new flag 102002 result instead of the
			// cache.
			Logger.e("YSDK_USER_WX", "getWXUserLoginRet " + e.getMessage());
		}

		WXLoginRet wxloginret = new WXLoginRet();

		wxloginret.ret = 1;
		wxloginret.flag = 102002;
		wxloginret.msg = "wx access token expired！";

		return wxloginret;
	}

	private WXLoginRet readLastLoginRetFromDb()
	{
		Logger.d("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
		return LoginRecordDb.readLastLoginRet();
	}

	/**
	 * Fills the caller's map with the event fields. "ticket" receives the numeric loginType from
	 * reportLogin, while "loginType" receives the source string. Any exception is logged, and the
	 * fields written up to that point stay in the map.
	 */
	void reportLoginEvent(int ticket, WXLoginRet wxloginret, String source, Map extMap)
	{
		try
		{
			extMap.put("ticket", "" + ticket);

			extMap.put("isFirst", String.valueOf(wxloginret.getUserType()));
			extMap.put("channel", SdkContext.getInstance().getChannel());
			extMap.put("regChannel", wxloginret.getRegChannel());
			extMap.put("offerid", SdkContext.getInstance().getOfferId());
			extMap.put("loginPlatform", "wx");
			extMap.put("loginType", source);
			extMap.put("loginErrorCode", String.valueOf(wxloginret.flag));
			extMap.put("loginResponseErrorCode", String.valueOf(wxloginret.errorCode));

			extMap.put("loginIsVisitor", AccountManager.getInstance().isVisitor() ? "1" : "0");
			Logger.d("loginIsVisitor" + (AccountManager.getInstance()
					.isVisitor() ? "1" : "0"));
		} catch (Exception e) {
			Logger.e("YSDK_USER_WX", e);
		}
	}

	/**
	 * Types without an entry in loginTypes (such as 0) are reported with source "0" and the
	 * Default kind. The event fields are added to extMap before the success or failure report,
	 * which then sends them.
	 */
	protected void reportLogin(int loginType, WXLoginRet wxloginret, Map extMap, long timestamp,
							   boolean syncDB)
	{
		LoginConfig cfg = null;
		if (loginTypes.containsKey(loginType))
		{
			cfg = (LoginConfig) loginTypes.get(loginType);
		}

		if (cfg == null)
		{
			cfg = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", LoginEventType.Default);
		}

		// A local login's source tells whether the SDK started it; the shared config stays as it is.
		String source = cfg.source;
		if ("2".equals(source))
		{
			Logger.d("YSDK_USER_WX", "auto login");
			source = SdkContext.getInstance().isAutoLogin() ? "7" : "8";
		}
		if (extMap == null)
		{
			extMap = new HashMap();
		}
		reportLoginEvent(loginType, wxloginret, source, extMap);
		reportLoginResult(wxloginret, timestamp, syncDB, cfg.kind, extMap);
	}

	/**
	 * Only flag 0 counts as success; ret is not checked. A record with ret 1 but flag 0 is
	 * therefore reported as a success.
	 */
	void reportLoginResult(WXLoginRet wxloginret,long timestamp, boolean syncFlag,
						   LoginEventType slot, Map exData)
	{
		int flag = wxloginret.flag;
		String msg = wxloginret.msg;
		String openId = wxloginret.open_id;
		if (flag == 0)
		{
			ErrorReporter.reportLoginSuccess(flag, msg, ePlatform.WX.val(),openId, exData, timestamp,
					syncFlag, slot, "");
		}
		else
		{
			ErrorReporter.reportLoginFailure(flag, msg, ePlatform.WX.val(),
					openId, exData, timestamp, syncFlag, slot, "");
		}

	}

	/**
	 * Returns 0 only when a type 9 verify was dispatched. An expiring access token (flag 102002)
	 * starts a type 10 refresh, which may be throttled away, and returns -1 without notifying the
	 * game. Any other state notifies a type 11 failure with flag 3100. autoLoginAsync passes the
	 * return value to LoginEntryReporter.
	 */
	private int localAutoLogin(WXLoginRet wxloginret)
	{

		if (wxloginret != null && wxloginret.ret == 0)
		{
			Logger.d("YSDK_LOGIN_WX", "local auto login");
			Logger.w("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");

			LoginRequest request = new LoginRequest();
			request.timestamp = System.currentTimeMillis();
			request.loginType = 9;
			request.loginRet = wxloginret;

			TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
			BaseRequest baseRequest = new WxVerifyLoginRequest(request.loginType,
					wxloginret.open_id, wxloginret.accessToken, wxloginret.refreshToken,
							wxloginret.getRegChannel(), 1, tokencheckcallback);
			RequestDispatcher.getInstance().dispatch(baseRequest);

			return 0;

		} else if (wxloginret != null && 102002 == wxloginret.flag)
		{
			refreshWXToken(10, wxloginret);

		} else
		{
			Logger.d("YSDK_LOGIN_WX", "local auto login fail");

			WXLoginRet tmpWxRet = new WXLoginRet();
			tmpWxRet.platform = ePlatform.WX.val();
			tmpWxRet.ret = 1;
			tmpWxRet.flag = 3100;
			tmpWxRet.msg = "wx local token invalid";

			notifyGameLogin(tmpWxRet, 11);
			reportLogin(11, tmpWxRet, null, System.currentTimeMillis(), true);
		}

		return -1;

	}

	/**
	 * Cache and database are updated together, so later calls to getWXUserLoginRet use this object
	 * without reading the database.
	 */
	private void saveLoginRetToDb(WXLoginRet wxloginret)
	{
		Logger.d("YSDK_USER_WX", "save WXUserLoginRet To DB");

		lastLoginRet = wxloginret;
		LoginRecordDb.saveLoginRet(wxloginret);

	}

	/**
	 * Auto login is always classified from the current record and reported with entry source "3".
	 */
	public void autoLoginAsync()
	{
		Logger.d("YSDK_USER_WX", "autoLoginAsync");
		LoginEntryReporter.report(localAutoLogin(getWXUserLoginRet()), "3", ePlatform.WX);
	}

	/**
	 * Same decision as localAutoLogin, but using types 2, 3 and 5. The entry source is "7" or "8"
	 * depending on SdkContext.isAutoLogin, and code stays -1 when only a refresh was started.
	 */
	public void localLoginAsync()
	{
		Logger.d("YSDK_USER_WX", "localLoginAsync");

		WXLoginRet wxloginret = getWXUserLoginRet();
		int code = -1;

		if (wxloginret != null && wxloginret.ret == 0) {
			Logger.d("YSDK_LOGIN_WX", "wx local login async");
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");

			LoginRequest request = new LoginRequest();
			request.timestamp = System.currentTimeMillis();
			request.loginType = 2;
			request.loginRet = wxloginret;

			TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
			BaseRequest baseRequest = new WxVerifyLoginRequest(request.loginType,
					wxloginret.open_id, wxloginret.accessToken, wxloginret.refreshToken,
							wxloginret.getRegChannel(), 1, tokencheckcallback);
			RequestDispatcher.getInstance().dispatch(baseRequest);

			code = 0;
		} else {
			if (wxloginret != null && 102002 == wxloginret.flag) {
				refreshWXToken(3, wxloginret);

			} else {
				Logger.d("YSDK_LOGIN_WX", "wx local login async fail");

				WXLoginRet tmpWxRet = new WXLoginRet();
				tmpWxRet.platform = ePlatform.WX.val();
				tmpWxRet.ret = 1;
				tmpWxRet.flag = 3100;
				tmpWxRet.msg = "wx local token invalid";

				notifyGameLogin(tmpWxRet, 5);
				reportLogin(5, tmpWxRet, null, System.currentTimeMillis(), true);
			}
		}

		LoginEntryReporter.report(code,
				(SdkContext.getInstance().isAutoLogin() ? "7" : "8"), ePlatform.WX);
	}

	/**
	 * Same decision as localLoginAsync, but applied to the record the caller passes instead of the
	 * one from getWXUserLoginRet; loginWithCode uses it when the record has no code.
	 */
	public void localLogin(WXLoginRet wxloginret) {
		Logger.d("YSDK_USER_WX", "localLoginAsync");
		int code = -1;

		if (wxloginret != null && wxloginret.ret == 0) {
			Logger.d("YSDK_LOGIN_WX", "wx local login async");
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");

			LoginRequest request = new LoginRequest();
			request.timestamp = System.currentTimeMillis();
			request.loginType = 2;
			request.loginRet = wxloginret;

			TokenCheckCallback tokencheckcallback = new TokenCheckCallback(request);
			BaseRequest baseRequest = new WxVerifyLoginRequest(request.loginType,
					wxloginret.open_id, wxloginret.accessToken, wxloginret.refreshToken,
							wxloginret.getRegChannel(), 1, tokencheckcallback);
			RequestDispatcher.getInstance().dispatch(baseRequest);

			code = 0;
		} else {
			if (wxloginret != null && 102002 == wxloginret.flag) {
				refreshWXToken(3, wxloginret);

			} else {
				Logger.d("YSDK_LOGIN_WX", "wx local login async fail");

				WXLoginRet tmpWxRet = new WXLoginRet();
				tmpWxRet.platform = ePlatform.WX.val();
				tmpWxRet.ret = 1;
				tmpWxRet.flag = 3100;
				tmpWxRet.msg = "wx local token invalid";

				notifyGameLogin(tmpWxRet, 5);
				reportLogin(5, tmpWxRet, null, System.currentTimeMillis(), true);
			}
		}

		LoginEntryReporter.report(code,
				(SdkContext.getInstance().isAutoLogin() ? "7" : "8"), ePlatform.WX);
	}

	/**
	 * Runs on loginHandler's looper. Without the Weixin app (2000), the scan login is reported as
	 * type 12 and QRActivity opens, and the game is not notified here. Otherwise a SendAuth
	 * request goes to the app; its reply comes back later through handleIntent.
	 */
	private void loginAsync()
	{
		Logger.d("YSDK_USER_WX", "loginAsync");
		SdkTips.showWxLoginTips();
		int envCode = checkWXEnv();
		WXLoginRet wxloginret = new WXLoginRet();
		wxloginret.platform = ePlatform.WX.val();

		Logger.d("YSDK_USER_WX", "code :" + envCode);

		if (envCode == 2000)
		{
			Logger.d("YSDK_LOGIN_WX", "wx not install");
			Logger.d("YSDK_USER_WX", "WX NotInstall Enter QRCode");

			wxloginret.flag = 2000;
			wxloginret.msg = "Weixin NOT Installed";
			reportLogin(12, wxloginret, null, System.currentTimeMillis(), true);

			launchQRCodeActivity();

		} else
		{
			if (envCode == 2001)
			{
				Logger.d("YSDK_LOGIN_WX", "wx not supportApi");

				wxloginret.ret = 1;
				wxloginret.flag = 2001;
				wxloginret.msg = "Weixin API NOT Support";
				notifyGameLogin(wxloginret, 1);
				reportLogin(1, wxloginret, null, System.currentTimeMillis(), true);
				LoginEntryReporter.report(-1, "1", ePlatform.WX);

			} else
			{
				SendAuth.Req authReq = new SendAuth.Req();

				authReq.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
				authReq.state = "none";
				// handleIntent matches this exact transaction string to route the reply to
				// handleLoginIntent; any other value would make it return null.
				authReq.transaction = "YSDKAuthLogin";

				Logger.d("YSDK_USER_WX", "wexin sendReq");
				boolean sent = wxApi.sendReq(authReq);
				Logger.d("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sent);
				Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sent);

				// Only a failed send notifies the game here. A sent request produces its result
				// later, through handleIntent, pendingLoginRet and loginWithLaunchRecord.
				if (!sent)
				{
					// 登录失败，通知游戏
					wxloginret.ret = 1;
					wxloginret.flag = 2004;
					wxloginret.msg = "Weixin login fail, sendReq false";
					notifyGameLogin(wxloginret, 1);
					reportLogin(1, wxloginret, null, System.currentTimeMillis(), true);

				}

				LoginEntryReporter.report((sent ? 0 : -1), "1", ePlatform.WX);

			}
		}

	}

	/**
	 * Opens the scan-login activity on the SDK's current activity and records entry code 0 with
	 * source "5".
	 */
	private void launchQRCodeActivity()
	{
		Logger.d("YSDK_USER_WX", "lauchQRCodeActivity ");
		Logger.d("YSDK_LOGIN_WX", "wx scanLogin");

		QRActivity.enterActivity(SdkContext.getInstance().getActivity());
		LoginEntryReporter.report(0, "5", ePlatform.WX);
	}

	/**
	 * Builds a WakeupRet whose ret is always 0 and whose flag is the raw errCode. It also stores a
	 * record with neither code nor tokens as pendingLoginRet, so a later launchLoginAsync takes
	 * its fallback branch and sends this record to the game with ret 1. fromIntent is not changed
	 * here.
	 */
	private WakeupRet handleOnReqIntent(int code, String msg, Bundle extra)
	{
		Logger.d("YSDK_USER_WX", "handleOnReqIntent errCode: " + code);

		WakeupRet wakeupret = new WakeupRet();
		wakeupret.ret = 0;
		wakeupret.platform = ePlatform.WX.val();
		wakeupret.flag = code;

		String openId = extra.getString("wx_openId");
		wakeupret.open_id = (openId == null ? "" : openId);

		WXLoginRet wxloginret = new WXLoginRet();
		wxloginret.open_id = (openId == null ? "" : openId);

		if (code == 0)
		{
			Logger.d("YSDK_USER_WX", "wc onQrcode,code:" + code);

			wxloginret.ret = 0;
			wxloginret.flag = 0;
			wxloginret.msg = ("wc onQrcode,code:" + msg);

		} else
		{
			wxloginret.ret = 1;
			wxloginret.flag = 2004;
			wxloginret.msg = "wc onQrcode error, errCode: " + code + ";errMsg: " + msg;

			Logger.d("YSDK_USER_WX", wxloginret.msg);
		}

		String mediaTagName = extra.getString("wx_mediaTagName");
		if (!StringUtils.isEmpty(mediaTagName))
		{
			Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName : " + mediaTagName);
			wakeupret.media_tag_name = mediaTagName;
		} else
		{
			Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
		}

		String messageExt = extra.getString("messageExt");
		if (!StringUtils.isEmpty(messageExt))
		{
			Logger.d("YSDK_USER_WX", "handleWXCallback messageExt : " + messageExt);
			wakeupret.message_ext = messageExt;
		}

		String country = extra.getString("country");
		if (!StringUtils.isEmpty(country))
		{
			Logger.d("YSDK_USER_WX", "handleWXCallback country : " + country);
			wakeupret.country = country;
		}

		String lang = extra.getString("lang");
		if (!StringUtils.isEmpty(lang))
		{
			Logger.d("YSDK_USER_WX", "handleWXCallback lang : " + lang);
			wakeupret.lang = lang;
		}

		// Whatever ExtInfoParser extracts from the whole bundle is attached as ext_info.
		wakeupret.ext_info = ExtInfoParser.parse(extra);
		pendingLoginRet = wxloginret;

		return wakeupret;
	}

	/**
	 * Sets fromIntent, so the coming code exchange uses type 1. The WakeupRet always carries flag
	 * 103002, while the stored record maps the auth errCode: 0 gives flag 0, -2 gives 2002, -4
	 * gives 2003, -5 gives 2001 and any other value gives 2004. Example: errCode -4 stores ret 1,
	 * flag 2003.
	 */
	private WakeupRet handleLoginIntent(int code, String msg, Bundle extra)
	{
		Logger.d("YSDK_USER_WX", "handleLoginIntent errCode: " + code);
		fromIntent = true;
		String openId = extra.getString("wx_openId");
		String wxCode = extra.getString("wx_code");

		WakeupRet wakeupret = new WakeupRet();
		wakeupret.ret = 0;
		wakeupret.platform = ePlatform.WX.val();
		wakeupret.open_id = (openId == null ? "" : openId);
		wakeupret.flag = 103002;

		WXLoginRet wxloginret = new WXLoginRet();
		wxloginret.open_id = (openId == null ? "" : openId);
		wxloginret.code = (wxCode == null ? "" : wxCode);

		switch (code)
		{
			case 0:
				wxloginret.ret = 0;
				wxloginret.flag = 0;
				wxloginret.msg = ("wc code:" + wxCode);
				break;
			case -2:
				wxloginret.ret = 1;
				wxloginret.flag = 2002;
				wxloginret.msg = ("user cancle this login:;errCode: " + code + ";errMsg: " + msg);

				break;
			case -4:
				wxloginret.ret = 1;
				wxloginret.flag = 2003;
				wxloginret.msg = ("user deny this login:;errCode: " + code + ";errMsg: " + msg);

				break;
			case -5:
				wxloginret.ret = 1;
				wxloginret.flag = 2001;
				wxloginret.msg = ("login api unsupport:;errCode: " + code + ";errMsg: " + msg);

				break;
			default:
				wxloginret.ret = 1;
				wxloginret.flag = 2004;
				wxloginret.msg = ("login failed:;errCode: " + code + ";errMsg: " + msg);

		}

		pendingLoginRet = wxloginret;

		return wakeupret;
	}

	/**
	 * Returns 2000 when the Weixin app is not installed and 0 otherwise. wxApi is only created by
	 * init with a non-empty app id, so without one this call throws.
	 */
	private int checkWXEnv()
	{
		Logger.d("YSDK_USER_WX", "checkWXEnv");

		if (!wxApi.isWXAppInstalled())
		{
			Logger.d("weixin not install");
			return 2000;
		}

		return 0;
	}

	/**
	 * Handles only message 1 (interactive login) on looper 0; other codes are ignored.
	 */
	private class LoginHandler extends Handler
	{
		public LoginHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case 1:
					Logger.d("YSDK_USER_WX", "loginAsync");
					loginAsync();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Forwards every message to dispatchMessage on looper 1.
	 */
	private class ActionHandler extends Handler
	{
		public ActionHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message message)
		{
			WXUserModule.this.dispatchMessage(message);
		}
	}

	/**
	 * Routing: 2 is local login (auto when arg1 > 0), 3 is launch-record login, 4 is the user-info
	 * query and 5 is guest login; any other code is ignored.
	 */
	void dispatchMessage(Message message)
	{
		switch (message.what)
		{
			case 2:
				if(message.arg1 > 0)
				{
					Logger.w("YSDK_USER_WX", "localLoginAsync is auto!!!");
					autoLoginAsync();
				}
				else
				{
					Logger.w("YSDK_USER_WX", "localLoginAsync is not auto!!!");
					localLoginAsync();
				}

				break;
			case 3:
				launchLoginAsync();
				break;
			case 4:
				// An obj that is not a UserRelationListener is treated as no listener, so the
				// result goes to the game's userListener.
				if (message.obj != null && message.obj instanceof UserRelationListener)
				{
					queryUserInfoAsync((UserRelationListener) message.obj);
				} else
				{
					Logger.w("YSDK_USER_WX", "queryUserInfoAsync listener is null");
					queryUserInfoAsync((UserRelationListener) null);
				}
				break;
			case 5:
				Logger.d("YSDK_LOGIN_GUEST","wx guest login");
				if(message.obj instanceof WXLoginRet)
					guestLogin((WXLoginRet)message.obj, message.arg1);
				break;
		}
	}

	/**
	 * A null record is replaced by a flag 2004 placeholder, and the login category is set from
	 * loginType. Without a userListener nothing is delivered, and toUserLoginRet is not called, so
	 * no token refresh starts from here.
	 */
	public void notifyGameLogin(WXLoginRet wxloginret, int loginType)
	{
		if (wxloginret == null)
		{
			wxloginret = new WXLoginRet();

			wxloginret.ret = 1;
			wxloginret.flag = 2004;
			wxloginret.msg = "notify game login ret is null";
		}

		if (isWakeupLoginType(loginType))
		{
			wxloginret.setLoginType(0);

		} else if (isLocalLoginType(loginType))
		{
			wxloginret.setLoginType(1);

		} else if (isAutoLoginType(loginType))
		{
			wxloginret.setLoginType(2);
		}

		Logger.w("YSDK_USER_WX", "notifyGameLogin:" + wxloginret.toString());

		if (userListener == null)
		{
			Logger.w("YSDK_USER_WX", "mWXUserListener not set");
			return;
		}
		Logger.w("YSDK_LOGIN_WX", "notify login ret " + wxloginret.ret + " , flag " +wxloginret.flag);
		UserLoginRet userloginret = toUserLoginRet(wxloginret);
		userListener.OnLoginNotify(userloginret);
		Logger.d("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
	}

	/**
	 * Report config by login type. Types 0 and 4 are not put in this block, so reportLogin and
	 * reportTokenResponse fall back to source "0" with the Default kind for them.
	 */
	private static final Map loginTypes;
	/**
	 * Set by handleLoginIntent and handleOnReqIntent; cleared by launchLoginAsync and logout.
	 */
	private WXLoginRet pendingLoginRet;
	/**
	 * Cached stored record. saveLoginRetToDb and getWXUserLoginRet keep it current, and logout
	 * clears it.
	 */
	private WXLoginRet lastLoginRet;
	private IWXAPI wxApi;
	/**
	 * Set by handleLoginIntent; chooses type 1 instead of 6 or 8 in launchLoginAsync and
	 * loginWithCode.
	 */
	private boolean fromIntent;
	private LoginHandler loginHandler;
	private ActionHandler actionHandler;
	/**
	 * Game callback target. A null value makes the notify methods drop their results, while
	 * loginWithRet assumes it is set.
	 */
	UserListener userListener;
	static {
		loginTypes = new HashMap();
		loginTypes.put(1, new LoginConfig("YSDK_User_Login_FirstLogin_WX",
				"1", LoginEventType.Click));
		loginTypes.put(12, new LoginConfig("YSDK_User_Login_FirstScanLogin_WX",
				"1", LoginEventType.Default));
		loginTypes.put(2, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2",
				LoginEventType.Default));
		loginTypes.put(3, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2",
				LoginEventType.Default));
		loginTypes.put(5, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2",
				LoginEventType.Default));
		loginTypes.put(6, new LoginConfig("YSDK_User_Login_LauncherLogin_WX",
				"4", LoginEventType.Default));
		loginTypes.put(7, new LoginConfig("YSDK_User_Login_LauncherLogin_WX",
				"4", LoginEventType.Default));
		loginTypes.put(8, new LoginConfig("YSDK_User_Login_LauncherLogin_WX",
				"4", LoginEventType.Default));
		loginTypes.put(9, new LoginConfig("YSDK_User_Login_TimerLogin_WX",
				"3", LoginEventType.Default));
		loginTypes.put(10, new LoginConfig("YSDK_User_Login_TimerLogin_WX",
				"3", LoginEventType.Default));
		loginTypes.put(11, new LoginConfig("YSDK_User_Login_TimerLogin_WX",
				"3", LoginEventType.Default));
	}

	public WXUserModule()
	{
		wxApi = null;
		lastLoginRet = null;
		pendingLoginRet = null;
		fromIntent = false;

		lastRefreshTime = 0;
		moduleName = "user_wx";
	}


	public Object getWXApi()
	{
		return wxApi;
	}

	/**
	 * Returns the intent result waiting for launchLoginAsync rather than lastLoginRet; it is null
	 * once that result is consumed and after logout.
	 */
	public UserLoginRet getLastLoginRet()
	{
		return pendingLoginRet;
	}

	@Override
	protected void clearCache()
	{
		WxConfigChecker.checkWxEntry();
	}

	/**
	 * The API is created and registered only when an app id is configured. The two handlers must
	 * exist before any public entry point posts to them, and lastLoginRet is classified once here
	 * from the database.
	 */
	@Override
	public void init()
	{
		Logger.d("YSDK_USER_WX", "WXUserModule init start");

		String appId = SdkContext.getInstance().getWXAppId();
		if (!StringUtils.isEmpty(appId))
		{
			wxApi = WXAPIFactory.createWXAPI(SdkContext.getInstance().getContext(), appId);
			wxApi.registerApp(appId);
		} else
		{
			Logger.e("appid may be null");
		}

		Logger.d("YSDK_USER_WX", "WeixinSDKVersionName: android 6.8.23");
		Logger.d("YSDK_USER_WX", "WeixinSDKVersionCode: 638064384");
		Logger.d("YSDK_USER_WX", "WeixinClient: "
				+ SdkContext.getInstance().getPlatformAppVersion(ePlatform.WX));

		Looper lLooper = SdkContext.getInstance().getLooper(0);
		loginHandler = new LoginHandler(lLooper);
		Looper aLooper= SdkContext.getInstance().getLooper(1);
		actionHandler = new ActionHandler(aLooper);
		lastLoginRet = getWXUserLoginRet();

		Logger.d("YSDK_USER_WX", "WXUserModule init start");
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * Copies the extras into a new Bundle. It returns null when the intent or its extras are
	 * missing, when "wx_callback" is absent, or when the callback is neither "onReq" nor the
	 * YSDKAuthLogin transaction. The routed handlers only store pendingLoginRet; the login itself
	 * starts when loginWithLaunchRecord posts message 3.
	 */
	@Override
	public WakeupRet handleIntent(Intent intent)
	{
		Logger.d("YSDK_DOCTOR", "WX handleIntent");

		int code = 0;
		String msg = null;
		WakeupRet wakeupret = null;

		Bundle bundle = new Bundle();
		try
		{
			if (intent == null || intent.getExtras() == null)
			{
				Logger.w("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
				Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
				return null;
			}
			bundle.putAll(intent.getExtras());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!bundle.containsKey("wx_callback"))
		{
			return null;
		}

		String wxCallbackFlag = bundle.getString("wx_callback");
		String transaction = bundle.getString("wx_transaction");
		// Bundle.getInt yields 0 for a missing key, which the handlers treat as success.
		code = bundle.getInt("wx_errCode");
		msg = bundle.getString("wx_errStr");

		Logger.d("YSDK_USER_WX", "handleWXCallback flag: " + code);
		Logger.d("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
		Logger.d("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);

		if ("onReq".equals(wxCallbackFlag))
		{
			wakeupret = handleOnReqIntent(code, msg, bundle);
			Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + wakeupret.ret);

		} else if ("YSDKAuthLogin".equals(transaction))
		{
			wakeupret = handleLoginIntent(code, msg, bundle);

		} else
		{
			return null;
		}
		return wakeupret;
	}
	public void loginNotSupported() {
		Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
	}

	/**
	 * arg1 = 1 routes to autoLoginAsync, and 0 routes to localLoginAsync.
	 */
	@Override
	public void loginWithLocalRecord(boolean auto)
	{
		Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
		Message message = new Message();
		message.what = 2;
		message.arg1 = (auto ? 1 : 0);
		actionHandler.sendMessage(message);
	}


	@Override
	public void loginWithLaunchRecord()
	{
		Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
		Message message = new Message();
		message.what = 3;
		actionHandler.sendMessage(message);
	}

	/**
	 * A record of any other type gets ret -1, flag 8002 sent straight to userListener, without a
	 * report. A WXLoginRet goes through loginWithCode on the caller's thread.
	 */
	public void loginWithRet(UserLoginRet userLoginRet) {
		if(!(userLoginRet instanceof  WXLoginRet)){
			Logger.e("YSDK_CG_LOGIN","userLoginRet type error");
			WXLoginRet wxLoginRet = new WXLoginRet();
			wxLoginRet.ret = -1;
			wxLoginRet.flag = 8002;
			userListener.OnLoginNotify(wxLoginRet);
			return;
		}
		loginWithCode((WXLoginRet)userLoginRet);
	}

	/**
	 * Classifies the stored record and converts it; an expiring access token also starts a
	 * throttled background refresh.
	 */
	@Override
	public UserLoginRet getLoginRecord()
	{
		Logger.d("YSDK_USER_WX", "WX OK-getLoginRecord");
		WXLoginRet wxloginret = getWXUserLoginRet();
		return toUserLoginRet(wxloginret);
	}

	/**
	 * Deletes every stored record and both cached results; fromIntent and the refresh throttle
	 * time stay as they are.
	 */
	@Override
	public void logout()
	{
		Logger.d("YSDK_USER_WX", "logout");

		int count = LoginRecordDb.deleteAll();
		lastLoginRet = null;
		pendingLoginRet = null;
		Logger.d("logoutAsync userNum:" + count);
	}

	@Override
	public void setUserListener(UserListener userlistener)
	{
		Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");

		userListener = userlistener;
	}

	/**
	 * Interactive login always runs on loginHandler (looper 0), separate from the actionHandler
	 * work.
	 */
	public void startLogin()
	{
		Logger.d("YSDK_DOCTOR", "WX OK-login");

		Message message = new Message();
		message.what = 1;
		loginHandler.sendMessage(message);
	}

	/**
	 * A null listener is allowed; dispatchMessage then sends the result to the game's
	 * userListener.
	 */
	@Override
	public void queryUserInfo(UserRelationListener userrelationlistener)
	{
		Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");

		Message message = actionHandler.obtainMessage(4);
		message.obj = userrelationlistener;
		actionHandler.sendMessage(message);
	}

}
