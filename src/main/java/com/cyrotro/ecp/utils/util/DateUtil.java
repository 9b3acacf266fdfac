/*
 * Formats a Date as text with a pattern chosen by the caller, building a new SimpleDateFormat with
 * the Chinese locale on every call.
 */
package com.cyrotro.ecp.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按 pattern（如 yyyy-MM-dd）格式化日期
     */
    public static String getStringByDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
