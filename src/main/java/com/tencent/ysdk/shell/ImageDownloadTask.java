/*
 * Downloads the image named by a share response into the module's cache on a background thread,
 * then hands the file to the BBS or WX helper chosen by the owning share task's type. Success and
 * failure of the download are both reported under the same API name. The task's local file is
 * marked for deletion whatever happens.
 */
package com.tencent.ysdk.shell;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.File;
import java.io.IOException;

class ImageDownloadTask extends AsyncTask {
    final ShareImageTask shareImageTask;
    /**
     * Set in doInBackground and read in onPostExecute; it stays null when the download throws, so
     * onPostExecute then shares nothing.
     */
    File downloadedFile;
    final ShareResponse response;

    ImageDownloadTask(ShareImageTask task, ShareResponse shareResponse) {
        this.shareImageTask = task;
        this.response = shareResponse;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            String url = response.imageUrl;
            downloadedFile = shareImageTask.shareModule.downloadToCache(url);

            shareImageTask.shareModule.reportApiResult(0, "0", "", "requestWX_Download_Image");
        } catch (IOException e) {
            e.printStackTrace();
            shareImageTask.shareModule.reportApiResult(-1, "-1", "downloadImageError", "requestWX_Download_Image");
        }

        // Runs after the download attempt on both paths, so the local copy is scheduled for
        // removal at JVM exit even when the download failed.
        shareImageTask.file.deleteOnExit();

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if ((downloadedFile != null) && (downloadedFile.exists())) {
            // Only BBS, WXFriend and WXTimeLine are handled; for any other share type nothing is
            // shared.
            if (shareImageTask.shareType == ShareRet.ShareType.BBS) {
                shareImageTask.shareModule.bbsShareHelper.share(downloadedFile,
                        shareImageTask.title,
                        shareImageTask.description,
                        "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
            } else if (shareImageTask.shareType == ShareRet.ShareType.WXFriend) {
                shareImageTask.shareModule.wxShareHelper.shareImageToFriend(downloadedFile,
                        shareImageTask.title,
                        shareImageTask.description);
            } else if (shareImageTask.shareType == ShareRet.ShareType.WXTimeLine) {
                shareImageTask.shareModule.wxShareHelper.shareImageToTimeline(downloadedFile,
                        shareImageTask.title,
                        shareImageTask.description);
            }
        }
    }
}
