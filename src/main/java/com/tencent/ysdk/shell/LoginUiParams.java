/*
 * Holds the dialog's options, visible within the package for LoginDialog; platform bits are
 * combined with |, for example QQ | WX is 0x0C.
 */
package com.tencent.ysdk.shell;

/**
 * What the login dialog offers: the platforms as bits (0x04 QQ, 0x08 WX, 0x10 Phone), a close
 * button and the privacy text.
 */
public class LoginUiParams {
    public static final int QQ = 0x04;
    public static final int WX = 0x08;
    public static final int PHONE = 0x10;
    final int platforms;
    final boolean showCloseButton;
    final String privacyInfo;

    public LoginUiParams(int platforms) {
        // Shows the close button and no privacy text.
        this(platforms, true, "");
    }

    public LoginUiParams(int platforms, boolean showCloseButton, String privacyInfo) {
        this.platforms = platforms;
        this.showCloseButton = showCloseButton;
        // Null becomes empty, so LoginDialog hides the privacy line.
        this.privacyInfo = privacyInfo == null ? "" : privacyInfo;
    }
}
