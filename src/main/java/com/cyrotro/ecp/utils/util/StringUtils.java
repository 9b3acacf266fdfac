/*
 * Tests whether a string is null or made only of whitespace characters.
 */
package com.cyrotro.ecp.utils.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只有空白字符时为 true
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Character.isWhitespace decides each character, so "\t " is blank, while a string holding
        // a non-breaking space is not.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
