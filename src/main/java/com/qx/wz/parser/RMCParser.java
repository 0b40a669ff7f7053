/*
 * Splits an RMC sentence once in the constructor; parserTime and parserDate then fill the numeric
 * fields, so the getters return 0 until those methods are called.
 */
package com.qx.wz.parser;

import com.milafen.android.common.util.nmea.sentence.SentenceValidator;

/**
 * Reads the UTC time (field 1, hhmmss[.ss]) and date (field 9, ddmmyy) of an RMC sentence.
 */
public class RMCParser {

    private final String[] fields;
    private int year, month, day, hour, minute;
    private double second;

    public RMCParser(String sentence) {
        if (!SentenceValidator.isSentence(sentence)) {
            throw new IllegalArgumentException("Not an NMEA sentence: " + sentence);
        }
        String trimmed = sentence.trim();
        // Drops the checksum so that the last field holds no "*hh" suffix.
        int star = trimmed.indexOf('*');
        // The -1 limit keeps trailing empty fields, so an RMC sentence with blank fields still
        // yields all its positions.
        fields = (star >= 0 ? trimmed.substring(0, star) : trimmed).split(",", -1);
        if (!fields[0].endsWith("RMC") || fields.length < 10) {
            throw new IllegalArgumentException("Not an RMC sentence: " + sentence);
        }
    }

    /**
     * "123519.50" gives hour 12, minute 35 and second 19.5, which getSecond truncates to 19. An
     * empty field returns null and leaves the fields unchanged.
     */
    public String parserTime() {
        String time = fields[1];
        if (time.isEmpty()) {
            return null;
        }
        hour = Integer.parseInt(time.substring(0, 2));
        minute = Integer.parseInt(time.substring(2, 4));
        second = Double.parseDouble(time.substring(4));
        return time;
    }

    public String parserDate() {
        String date = fields[9];
        if (date.isEmpty()) {
            return null;
        }
        day = Integer.parseInt(date.substring(0, 2));
        month = Integer.parseInt(date.substring(2, 4));
        // Two-digit years map into 2000–2099, so "230394" gives day 23, month 3, year 2094.
        year = 2000 + Integer.parseInt(date.substring(4, 6));
        return date;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return (int) second; }
}
