/*
 * Public fields with empty-string defaults, so the unset text fields are never null; resData stays
 * null unless it is set.
 */
package com.tencent.ysdk.module.pay;

/**
 * What the game pays for: the goods a token from its server names (at tokenUrl), in a zone, with
 * the game's own data and extras.
 */
public class PayBuyGoodsPara {
    public String zoneId = "";
    public String tokenUrl = "";
    public boolean isCanChange;
    public byte[] resData;
    public String extra = "";
}
