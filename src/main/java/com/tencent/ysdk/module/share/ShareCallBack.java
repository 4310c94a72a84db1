/*
 * Which of the three methods fires tells the outcome; the ShareRet's retCode and retMsg give the
 * channel's detail.
 */
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

/**
 * The game's listener for share results, given to the share module's regShareCallBack: one call
 * per share, with the share's outcome.
 */
public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    void onError(ShareRet ret);

    void onCancel(ShareRet ret);
}
