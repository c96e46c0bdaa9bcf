/*
 * Tests whether a string is null, empty, or made only of characters that trim() removes.
 */
package com.velvinia.yanglaobang.util;

public class StringUtil {
    /**
     * 为null或只含空白
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
