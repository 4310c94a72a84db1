package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

public class ShareReporter {

  /**
   * 分享回包上报
   * @param isSuccess  是否成功
   * @param curShareUrl 链接分享url
   * @param shareChannel 分享渠道
   * @param errCode 错误码
   * @param errMsg 错误信息
   */
  protected static void reportShareStatus(int isSuccess, String curShareUrl,
                                          ShareRet.ShareType shareChannel,
                                          String errCode, String errMsg) {
    // Share result and channel click (reportChannelClick) send the same payload under different
    // event names.
    String reportEventName = "YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS";
    reportShareEvent(reportEventName, isSuccess, curShareUrl, shareChannel, errCode, errMsg);
  }

  /**
   * 上报事件
   * @param reportName 上报事件名
   * @param retCode 是否成功
   * @param curShareUrl 链接分享url
   * @param shareChannel 分享渠道
   * @param errCode 错误码
   * @param errMsg 错误信息
   */
  private static void reportShareEvent(String reportName, final int retCode,
                                       String curShareUrl, ShareRet.ShareType shareChannel,
                                       String errCode, String errMsg) {
    HashMap<String, String> eventParams = new HashMap<>();
    // shareChannel must be non-null because name() is called on it.
    eventParams.put("shareChannel", shareChannel.name());
    eventParams.put("shareURL", curShareUrl);
    eventParams.put("errCode", errCode);
    eventParams.put("errMsg", errMsg);
    // The login result must be non-null. platform and open_id are taken from the login at report
    // time, not from when the share began.
    final UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
    ErrorReporter.reportEvent(reportName, retCode, "",
        loginRet.platform, loginRet.open_id,
        eventParams, System.currentTimeMillis(), true);
  }

  /**
   * 是否是链接分享
   * @param shareRet 分享返回
   */
  protected static boolean isUrlShare(ShareRet shareRet) {
    // Null counts as not a URL share. Only these four URL share types return true.
    if (shareRet == null) {
      return false;
    }
    ShareRet.ShareType shareType = shareRet.shareType;
    return shareType == ShareRet.ShareType.WXTimeLineURL
        || shareType == ShareRet.ShareType.WXFriendURL
        || shareType == ShareRet.ShareType.QQFriendURL
        || shareType == ShareRet.ShareType.QZoneURL;
  }

  /**
   * 渠道点击上报
   * @param retCode 是否成功
   * @param curShareUrl 链接分享url
   * @param shareChannel 分享渠道
   * @param errCode 错误码
   * @param errMsg 错误信息
   */
  protected static void reportChannelClick(int retCode , String curShareUrl,
                                           ShareRet.ShareType shareChannel,
                                           String errCode, String errMsg) {
    String reportEventName = "YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK";
    reportShareEvent(reportEventName, retCode, curShareUrl, shareChannel, errCode, errMsg);
  }
}
