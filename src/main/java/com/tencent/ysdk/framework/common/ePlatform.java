package com.tencent.ysdk.framework.common;

/**
 * The login platforms of the SDK, each with the number the SDK stores and reports.
 */
public enum ePlatform {
    None(0),
    QQ(1),
    WX(2),
    Guest(7),
    Phone(9);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    /** The platform of a stored number; None for an unknown one. */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
