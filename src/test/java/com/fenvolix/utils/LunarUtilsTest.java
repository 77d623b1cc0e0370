/*
 * Converts Gregorian dates to Chinese lunar dates and checks the year's stem-branch name, the
 * month and the day, including a leap month, a 30th day, and the change from 二十 to 廿一.
 */
package com.fenvolix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LunarUtilsTest {
    private static String lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. The time is set to 12:00 on the given day.
        calendar.set(year, month - 1, day, 12, 0);
        LunarUtils lunar = new LunarUtils(calendar);
        // cyclical() gives the year name, and the LunarUtils object's own string gives the month
        // and day.
        return lunar.cyclical() + "年" + lunar;
    }

    @Test
    public void knownDays() {
        assertEquals("丙午年冬月初九", lunar(2026, 12, 17));
        assertEquals("丙午年冬月二十", lunar(2026, 12, 28));
        assertEquals("丙午年冬月廿一", lunar(2026, 12, 29));
        assertEquals("丙午年正月初一", lunar(2026, 2, 17));
        assertEquals("癸卯年二月十五", lunar(2023, 3, 6));
        assertEquals("癸卯年闰二月十五", lunar(2023, 4, 5));
        assertEquals("癸卯年腊月三十", lunar(2024, 2, 9));
    }
}
