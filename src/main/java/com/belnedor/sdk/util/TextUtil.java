/*
 * Treats null and the zero-length string as empty; a string of spaces counts as text.
 */
package com.belnedor.sdk.util;

public class TextUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
