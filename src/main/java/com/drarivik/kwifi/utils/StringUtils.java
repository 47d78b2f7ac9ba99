/*
 * Treats null and zero-length strings alike as empty, while whitespace counts as content.
 */
package com.drarivik.kwifi.utils;

public final class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

}
