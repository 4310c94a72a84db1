/*
 * Stand-in for the billing SDK's pay request (com.tencent.midas, not available here): who pays
 * (offer, open id and key, pf, session), where and how much, and the app's own data, as the pay
 * module fills it and PayManager reads it.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String pf;
    public String pfKey;
    public String sessionId;
    public String sessionType;
    public String openId;
    public String openKey;
    public int gameLogo;
    public String zoneId;
    public String saveValue;
    public boolean isCanChange;
    public int resId;
    public byte[] resData = new byte[0];
    public boolean acctType;
    public String reserv;
    public String remark;
    public int mallType;
    public String h5Url;
    public MpInfo mpInfo = new MpInfo();
    public ExtendInfo extendInfo = new ExtendInfo();

    /** The pay's channel and discount details, and the app's extras. */
    public static class MpInfo {
        public String payChannel;
        public String discountType;
        public String discountUrl;
        public String drmInfo;
        public String discoutId;
        public String extras;
    }

    /** How the billing page shows the amount. */
    public static class ExtendInfo {
        public String unit;
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }
}
