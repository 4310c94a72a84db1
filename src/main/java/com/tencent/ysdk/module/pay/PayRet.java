/*
 * A plain result holder with empty-string defaults for every text field, so an unset field reads
 * as "" and not as null.
 */
package com.tencent.ysdk.module.pay;

/**
 * A pay result as the game receives it: ret is the billing answer's code (0 paid, 2 cancelled,
 * -1 failed; 1 with flag 3100 when the user must log in first), flag its inner code, msg why; the
 * amount paid, the billing's own details and the receipt (product, order JSON, signature).
 */
public class PayRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
    public String sku = "";
    public String receipt = "";
    public String signature = "";

    @Override
    public String toString() {
        // Prints only ret, flag, msg, realSaveNum and sku, which keeps the receipt and signature
        // out of logs that use it.
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', realSaveNum=" + realSaveNum + ", sku='" + sku + "'}";
    }
}
