/*
 * Static converters between angle units (radians, degrees, mils, gons and packed degree-minute
 * forms) and between length units (meters, centimeters, kilometers, feet). Angle conversions pass
 * through plain degrees or radians. The packed forms keep degrees in the high digits: ddmm is
 * degrees*100 plus minutes, and ddmmss is degrees*10000 + minutes*100 + seconds.
 */
package com.torbetra.util;

/**
 * 角度与弧度、短长度和距离的转化
 */
public class UnitTrans {
    /**
     * Feet per meter; meterToAmft, meterToIntft and their inverses all use this one factor.
     */
    public static final double DISTANCE = 3.2808398950131;
    private static double degrees;
    private static double minutes;
    private static double seconds;

    //将弧度转换为度
    public static double radianToDegree(double radian) {
        return Math.toDegrees(radian);
    }

    //将弧度转换为密位
    public static double radianToMil(double radian) {
        // A half-turn of pi radians is 3200 mils here, so a full circle is 6400 mils; gons use 200
        // per half-turn the same way.
        return radian * 3200 / Math.PI;
    }

    //将弧度转换为梯度
    public static double radianToGon(double radian) {
        return radian * 200 / Math.PI;
    }

    //角度：度.分秒 变为 弧度
    public static double ddmmssToRadian(double dd) {
        double ddd = UnitTrans.ddmmssTodd(dd);
        double radian = Math.toRadians(ddd);
        return radian;
    }

    //角度：度.分秒 变为 度
    public static double ddmmssTodd(double dd) {
        // Example: 1203030 (120°30'30") gives degree 120, other 3030, min 30, second 30, result
        // 120.508333; the int casts truncate toward zero, so a negative input keeps one sign
        // throughout.
        int degree = (int) (dd / 10000);
        double other = dd - degree * 10000;
        double min = (int) (other / 100);
        double second = other - min * 100;
        double ddd = degree + min / 60 + second / 3600;
        return ddd;
    }

    //角度：度.分 变为 度
    public static double ddmmTodd(double ddmmmm) {
        // Example: 3015.5 gives degree 30, min 15.5, result 30.258333.
        int degree = (int) (ddmmmm / 100);
        double min = ddmmmm - degree * 100;
        double dd = degree + min / 60;
        return dd;
    }

    //角度：度.分 变为 弧度
    public static double ddmmToRadian(double ddmmmm) {
        double ddd = UnitTrans.ddmmTodd(ddmmmm);
        double radian = Math.toRadians(ddd);
        return radian;
    }

    //将梯度转换为弧度
    public static double gonToRadian(double gon) {
        return gon * Math.PI / 200;
    }

    //将密位转换为弧度
    public static double milToRadian(double mil) {
        return mil * Math.PI / 3200;
    }

    //将度转换为度.分（参数 n 未使用）
    public static double ddToDdmm(double dd, boolean n) {
        // The int cast drops the fraction toward zero, e.g. 30.258333 gives degrees 30, minutes
        // 15.5, result 3015.5, the inverse of ddmmTodd.
        double degrees = dd * 100 / 100.0;
        degrees = (int) degrees;
        double minutes = (dd - degrees) * 60;
        // Seconds are computed but never returned; the result carries
        // fractional minutes instead.
        double seconds = (minutes - (int) minutes) * 60;
        return degrees * 100 + minutes;
    }

    //将弧度转换为度.分
    public static double radianToDdmm(double radian) {
        double degree = radianToDegree(radian);
        return ddToDdmm(degree, true);
    }

    //将度转换为弧度
    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    //将米转为厘米
    public static double meterToCentimeter(double meter) {
        return meter * 100;
    }

    //将厘米转为米
    public static double centimeterToMeter(double centimeter) {
        return centimeter / 100;
    }

    //将千米转为米
    public static double kilometreToMeter(double kilometre) {
        return kilometre * 1000;
    }

    //将米转为千米
    public static double meterToKiloMetre(double mtr) {
        return mtr / 1000;
    }

    //将米转为美制英尺
    public static double meterToAmft(double mtr) {
        return mtr * DISTANCE;
    }

    //将米转为国际英尺
    public static double meterToIntft(double mtr) {
        return mtr * DISTANCE;
    }

    //将美制英尺转为米
    public static double amftToMeter(double ft) {
        return ft / DISTANCE;
    }

    //将国际英尺转为米
    public static double intftToMeter(double ft) {
        return ft / DISTANCE;
    }


}
