/*
 * Checks strings for null or empty; isEmptyOrNull and isNullOrEmpty give the same answer for every
 * input.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches a parenthesized run of ASCII letters, digits, CJK characters from U+4E00 to U+9FBB,
     * '!' or '?', and captures the text inside the parentheses.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("\\(([a-zA-Z0-9\u4e00-\u9fbb!\\?]+)\\)");

    /**
     * 判断字符串是否为空
     * 
     * @param string 字符串
     * @return true 为空，false 不为空
     */
    public static boolean isEmptyOrNull(String string) {
        if (null == string || string.length() <= 0) {
            return true;
        }
 
        return false;
    }

    public static boolean isNullOrEmpty( final String value ) {
        return value == null || value.length() <= 0; 
    }

}
