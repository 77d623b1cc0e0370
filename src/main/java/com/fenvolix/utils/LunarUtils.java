/*
 * Turns a Gregorian moment into lunar date text through ICU's ChineseCalendar, which does all the
 * calendar arithmetic; this class only maps its YEAR, MONTH, DAY_OF_MONTH and IS_LEAP_MONTH fields
 * to Chinese names.
 */
package com.fenvolix.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期：干支纪年与月日，如 丙午 冬月初九。
 */
public class LunarUtils {
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] TENS = {"初", "十", "廿", "三"};

    private final ChineseCalendar lunar;

    public LunarUtils(Calendar calendar) {
        lunar = new ChineseCalendar(calendar.getTime());
    }

    /** 年的干支，如 丙午 */
    public String cyclical() {
        // YEAR counts 1 to 60 within the cycle, and year 1 is 甲子.
        int index = lunar.get(ChineseCalendar.YEAR) - 1;
        // Example: YEAR 43 gives index 42; 42 % 10 = 2 is 丙 and 42 % 12 = 6 is 午, so 丙午.
        return STEMS[index % 10] + BRANCHES[index % 12];
    }

    /** 月与日，如 冬月初九、闰二月十五 */
    @Override
    public String toString() {
        // IS_LEAP_MONTH is 1 for a leap month, which takes the 闰 prefix.
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // Day 9: TENS[0] + DIGITS[9] = 初九; day 10: 初 + DIGITS[0] = 初十; day 15: 十五; day 21: 廿一.
        // Days 20 and 30 are special-cased because the table would give 十十 and 廿十.
        String dayText = day == 20 ? "二十" : day == 30 ? "三十" : TENS[(day - 1) / 10] + DIGITS[day % 10];
        // MONTH is zero-based, so index 10 is the eleventh month, 冬.
        return leap + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayText;
    }
}
