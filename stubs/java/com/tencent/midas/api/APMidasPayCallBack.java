/*
 * Stand-in for the billing SDK's pay callback (com.tencent.midas, not available here): the answer
 * to a pay, or the news that the user must log in again first.
 */
package com.tencent.midas.api;

public interface APMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
