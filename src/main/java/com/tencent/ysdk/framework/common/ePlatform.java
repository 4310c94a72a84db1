/*
 * Each constant pairs a stored number with a lower-case name. getEnum maps a number back by a
 * linear search over values(). platformStr is built from the constant's Java name, such as
 * ePlatform_MyApp, not from the lower-case name.
 */
package com.tencent.ysdk.framework.common;

/**
 * The login platforms of the SDK, each with the number the SDK stores and reports.
 */
public enum ePlatform {
    None(0, "none"),
    QQ(1, "qq"),
    WX(2, "wx"),
    MyApp(5, "myapp"),
    Guest(7, "guest"),
    FreeLogin(8, "freelogin"),
    Phone(9, "phone");

    private final int value;
    private final String name;

    ePlatform(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int val() {
        return value;
    }

    /** The pf prefix of the platform. */
    public String pfStr() {
        return name;
    }

    public String platformStr() {
        return "ePlatform_" + name();
    }

    /** The platform of a stored number; None for an unknown one. */
    public static ePlatform getEnum(int value) {
        // Numbers 3, 4 and 6 have no constant, so getEnum(3) returns None like any other unknown
        // number.
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
