/*
 * AccountManager.queryCertification calls it once per query, with code 0, 1 or -1.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * Answers a real-name certification query.
 */
public interface QueryCertificationCallback {
    void onQueryCertification(CertificationRect rect);
}
