/*
 * Plain record of a day number and its job count; JobCalendar uses the first entry that matches a
 * day.
 */
package com.bravinor.store.lib.ui.widgets;

/** How many jobs were flown on one day of a month. */
public class CalendarJobCount {
    public int day;
    public int count;

    public CalendarJobCount(int day, int count) {
        this.day = day;
        this.count = count;
    }
}
