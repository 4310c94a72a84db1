/*
 * Checks a phone number by its form alone.
 */
package com.tencent.ysdk.shell;

/**
 * Phone number checks.
 */
public class PhoneUtils {
    /** A mainland mobile number: 11 digits, 1 then 3 to 9. */
    public static boolean isValidPhone(String phone) {
        // The whole string must match, so spaces or a "+86" prefix fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
