/*
 * Validates a mainland mobile number against one precompiled pattern; null gives false.
 */
package com.prirevio.ictc.utils;

import java.util.regex.Pattern;

public class PhoneFormatCheckUtils {
    /**
     * Anchored at both ends, so spaces or a leading country code make the match fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Mainland mobile numbers: eleven digits, starting 13 to 19.
     */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
