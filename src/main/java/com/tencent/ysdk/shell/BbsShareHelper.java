/*
 * A community share is tracked in one static slot. share() fills the slot and opens the page, and
 * the page's bridge calls getImage while the slot is full. Then onResult or onPageClosed empties
 * the slot and tells the callback once. Whichever of the two runs first wins, and a later share()
 * overwrites the slot.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The BBS share: the game community's post page opens in the SDK browser with the share's title
 * and description. Through its bridge the page takes the image (getBbsShareImage) and tells how
 * the post went (bbsShareResult: ret 0 posted, else its error); a page closed before that cancels.
 */
public class BbsShareHelper {
    /** The browser screen the community page opens in. */
    public static final int PAGE_TYPE = 4;
    /** The share whose page is open. */
    private static BbsShareHelper open;
    private final ShareModuleImpl.BbsShareCallback callback;
    private File image;

    public BbsShareHelper(ShareModuleImpl.BbsShareCallback callback) {
        this.callback = callback;
    }

    public void share(File image, String title, String description, String communityUrl) {
        this.image = image;
        // Set before the page opens, so the bridge's first getImage call already finds this share.
        open = this;
        HashMap<String, String> post = new HashMap<>();
        post.put("title", title);
        post.put("desc", description);
        UrlLauncher.open(SdkContext.getInstance().getActivity(), communityUrl, post, PAGE_TYPE);
    }

    /** The open share's image as a PNG data URL; null when no share is open. */
    public static String getImage() throws IOException {
        // Read into a local once, so the null check and the file read see the same share even if
        // the slot changes meanwhile.
        BbsShareHelper share = open;
        // NO_WRAP keeps the base64 on one line, as a data URL needs; an unreadable file throws
        // IOException to the caller.
        return share == null ? null
                : "data:image/png;base64," + Base64.encodeToString(Files.readAllBytes(share.image.toPath()), Base64.NO_WRAP);
    }

    /** The page's word on the post, which ends the share; on the main thread. */
    public static void onResult(final int ret, final String msg) {
        final BbsShareHelper share = open;
        // Emptied before calling back, so a page close that follows finds nothing and does not
        // also cancel.
        open = null;
        if (share != null) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Example: ret 0 calls success; ret 1005 calls error("1005", msg).
                    if (ret == 0) {
                        share.callback.success();
                    } else {
                        share.callback.error(String.valueOf(ret), msg);
                    }
                }
            });
        }
    }

    /** The page closed: a share it did not end is cancelled. */
    public static void onPageClosed() {
        BbsShareHelper share = open;
        open = null;
        if (share != null) {
            share.callback.cancel();
        }
    }
}
