/*
 * Converts a GPS week and seconds count into calendar fields by way of a Julian day. gpsToJulian
 * splits the time into a whole day plus seconds into that day. julianToDateTime turns that pair
 * into year, month, day, hour and minute using truncating integer arithmetic. gpsToDateTime chains
 * the two, passing copies between the steps.
 */
package com.meldara.communication;

class TimeConverter {
    public static DateTime gpsToDateTime(GpsTime gpsTime) {
        // Subtracts 16 seconds from the caller's own GpsTime, not a copy, so converting the same
        // object twice shifts it by 32.
        gpsTime.seconds -= 16D;
        JulianDate julianDate = gpsToJulian(gpsTime.copy());
        return julianToDateTime(julianDate.copy());
    }

    public static DateTime julianToDateTime(JulianDate julianDate) {
        DateTime dateTime = new DateTime();
        // y adds back the half day split off in gpsToJulian. For example, day 2444245 with 0
        // seconds gives y = 2444245.5, a = 2444245, b = 2445782, c = 6695, d = 2445348 and e = 14.
        double y = ((double) julianDate.day
                + (julianDate.seconds / 86400d)
                + (julianDate.fraction / 86400d)) + 0.5D;
        int a = (int) y;
        int b = a + 1537;
        int c = (int) (((double) b - 122.1D) / 365.25D);
        int d = (int) (365.25D * (double) c);
        int e = (int) ((double) (b - d) / 30.6001D);
        double dd = (double) (b - d) - (double) (int) (30.6001D * (double) e) + y - (double) a;
        dateTime.day = (int) dd;
        // e/14 is 1 only for e of 14 or 15, giving months 1 and 2; smaller e gives month e - 1. (7
        // + month)/10 truncates to 0 for months 1 to 2 and to 1 for months 3 to 12.
        dateTime.month = e - 1 - (12 * (e / 14));
        dateTime.year = (c - 4715) - ((int) (((7D + dateTime.month) / 10D)));
        // Adding 1e-6 before truncating makes a value such as 11.9999999 hours count as 12, not
        // 11.
        dd = (dd - dateTime.day + 1.0E-006D) * 24D;
        dateTime.hour = (int) dd;
        dd = (dd - dateTime.hour + 1.0E-006D) * 60D;
        dateTime.minute = (int) dd;
        // Seconds come straight from the Julian seconds count modulo 60 plus fraction, not from
        // dd.
        dateTime.second = (float) (julianDate.seconds % 60D) + julianDate.fraction;
        return dateTime;
    }

    public static JulianDate gpsToJulian(GpsTime gps) {
        JulianDate julian = new JulianDate();
        // Truncation keeps the whole day and moves the .5 remainder into seconds. For example,
        // week 0 and 0 s give day 2444244 and seconds 43200. Week 1 and 90000 s give 7 + 2444245 =
        // 2444252 and 46800 s, the added 0.001 stopping truncation from losing a second.
        julian.day = gps.week * 7 + (int) ((gps.seconds / 86400.0D) + 2444244.5D);
        julian.seconds = (int) ((((gps.seconds / 86400.0D) + 2444244.5D) -
                (int) ((gps.seconds / 86400.0D) + 2444244.5D)) * 86400D + 0.001D);
        julian.fraction = gps.offset;

        return julian;
    }

    public static final class GpsTime {

        public int week;
        public double seconds;
        public double offset;

        public GpsTime copy() {
            GpsTime time = new GpsTime();
            time.week = this.week;
            time.seconds = this.seconds;
            time.offset = this.offset;
            return time;
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public static final class JulianDate {

        public int day;
        public double seconds;
        public double fraction;

        public JulianDate copy() {
            JulianDate date = new JulianDate();
            date.day = this.day;
            date.seconds = this.seconds;
            date.fraction = this.fraction;
            return date;
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public static final class DateTime {

        public double year;
        public double month;
        public double day;
        public double hour;
        public double minute;
        public double second;

        public DateTime copy() {
            DateTime time = new DateTime();
            time.year = this.year;
            time.month = this.month;
            time.day = this.day;
            time.hour = this.hour;
            time.minute = this.minute;
            time.second = this.second;
            return time;
        }

        @Override
        public Object clone() {
            return copy();
        }
    }
}
