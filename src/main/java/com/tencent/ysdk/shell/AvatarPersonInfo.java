/*
 * Fills the three picture-size fields inherited from PersonInfo, plus a base avatarUrl, from an
 * avatar string. setAvatar picks how that string is read from the platform: WX strings are always
 * treated as URLs and rebuilt into the 46, 96 and 132 sizes. QQ strings are treated as a URL when
 * they end in a known size suffix, and as JSON otherwise. toString appends the base URL to the
 * parent's text.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;

/**
 * 带头像信息的个人信息
 */
public class AvatarPersonInfo extends PersonInfo {

    public String avatarUrl = "";

    /**
     * 设置头像
     *
     * @param platform
     * @param avatarUrls
     */
    public void setAvatar(ePlatform platform, String avatarUrls) {
        if (ePlatform.WX == platform) {
            applyWxAvatar(avatarUrls);
        } else if (ePlatform.QQ == platform) {
            // The same string goes in as both the JSON and the URL argument, and the suffix check
            // decides which reading is used.
            parseAvatarUrls(avatarUrls, avatarUrls);
        } else {
            Logger.debug("YSDK_USER_PERSON", "bad platform:" + platform.platformStr());
        }
    }

    private void applyWxAvatar(String url) {
        // A trailing size segment is cut so sizes are not stacked. For example, "…/img/132" gives
        // base "…/img", then "…/img/46", "…/img/96" and "…/img/132"; any other ending is kept
        // whole as the base.
        if (url.endsWith("/0") || url.endsWith("/46") || url.endsWith("/96") || url.endsWith("/132") || url.endsWith("/64")) {
            // Strip the last part of URL.
            url = url.substring(0, url.lastIndexOf("/"));
        }
        avatarUrl = url;
        pictureSmall = url + "/46";
        pictureMiddle = url + "/96";
        pictureLarge = url + "/132";
    }

    private void parseAvatarUrls(String jsonString, String url) {
        if (url.endsWith("/30") || url.endsWith("/50") || url.endsWith("/100")) {
            // Strip the last part of URL.
            String baseUrl = url.substring(0, url.lastIndexOf("/"));
            avatarUrl = baseUrl;
            pictureSmall = baseUrl + "/30";
            pictureMiddle = baseUrl + "/50";
            pictureLarge = baseUrl + "/100";
            return;
        }

        // On the JSON path avatarUrl keeps its previous value. If parsing fails, none of the
        // picture fields change.
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(jsonString);
            pictureSmall = jsonObject.getString("small_url");
            pictureMiddle = jsonObject.getString("middle_url");
            pictureLarge = jsonObject.getString("big_url");
        } catch (JSONException e) {
            Logger.debug("YSDK_USER_PERSON", "bad avatar json string");
        }
    }

    @Override
    public String toString() {
        String picUrlInfo = "pictureURL: " + avatarUrl + "\n";
        return super.toString() + "" + picUrlInfo;
    }
}
