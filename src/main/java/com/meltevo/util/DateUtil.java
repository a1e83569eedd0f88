package com.meltevo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 按指定格式将日期转为字符串
     *
     * @param date 日期
     * @param dateStyle 日期格式
     * @return 日期字符串
     */
    public static String DateToString(Date date, DateStyle dateStyle) {
        return new SimpleDateFormat(dateStyle.getValue()).format(date);
    }
}
