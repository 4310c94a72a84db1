/*
 * Receives one PayRet per pay, with ret and flag as PayRet describes.
 */
package com.tencent.ysdk.module.pay;

/**
 * The game's listener for a pay result.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
