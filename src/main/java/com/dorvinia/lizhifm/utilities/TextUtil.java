/*
 * isEmpty is true for null or zero-length text; whitespace counts as text.
 */
package com.dorvinia.lizhifm.utilities;

/**
 * Text helpers.
 */
public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
