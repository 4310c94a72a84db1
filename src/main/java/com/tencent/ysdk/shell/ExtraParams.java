/*
 * Appends the two parameters, URL-encoded and each led by "&", only when CloudLoginManager reports
 * a cloud environment; otherwise the query is left unchanged. The caller must already have started
 * the query string.
 */
package com.tencent.ysdk.shell;

/**
 * The query parameters a request adds on a cloud host: the host's platform id and link id.
 */
public class ExtraParams {
    public static void append(StringBuilder query) {
        if (CloudLoginManager.getInstance().isCloudEnv()) {
            query.append("&cloudPlatformId=").append(UrlEncoder.encode(CloudEnvProvider.getCloudPlatformId()));
            query.append("&linkId=").append(UrlEncoder.encode(CloudLoginManager.getInstance().module().getLinkId()));
        }
    }
}
