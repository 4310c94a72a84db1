/*
 * Holds what the share needs after the upload, the module, the file, the channel, the title and
 * the description, so ImageDownloadTask can read them back from this task.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.File;

/**
 * The answer to an image upload for a WX or BBS share: the uploaded image is fetched back into
 * the cache and shared from there (ImageDownloadTask); a refused upload is reported.
 */
class ShareImageTask implements ResponseCallback<ShareResponse> {
    final ShareModuleImpl shareModule;
    final File file;
    final ShareRet.ShareType shareType;
    final String title;
    final String description;

    ShareImageTask(ShareModuleImpl shareModule, File file, ShareRet.ShareType shareType, String title, String description) {
        this.shareModule = shareModule;
        this.file = file;
        this.shareType = shareType;
        this.title = title;
        this.description = description;
    }

    @Override
    public void onResponse(ShareResponse response) {
        // Only ret 0 goes on to the download, which is given both this task and the backend's
        // response.
        if (response.ret == 0) {
            new ImageDownloadTask(this, response).execute();
        } else {
            // Reports -1 with the error code as a string and the backend's message, tagged
            // requestImage; no share follows.
            shareModule.reportApiResult(-1, String.valueOf(response.errorCode), response.msg, "requestImage");
        }
    }
}
