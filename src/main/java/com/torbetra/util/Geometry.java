package com.torbetra.util;

public class Geometry {

    /**
     * @param x1 点1的x
     * @param y1 点1的y
     * @param x2 点2的x
     * @param y2 点2的y
     * @return 点1到点2的方位角
     */
    public static double getAzimuth(double x1, double y1, double x2, double y2) {
        //计算变换值 x变换值 y变换值
        double x = x2 - x1;
        double y = y2 - y1;
        //计算斜距
        double len = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Coincident points give 0, the same as due north in the convention below.
        if(len == 0)
            return 0;

        //一象限角度
        if (x > 0.0 && y > 0.0) {
            double sinA = y / len;
            return Math.asin(sinA);
        }
        //二象限角度
        else if (x <= 0.0 && y >= 0.0) {
            double costhea = y / len;
            return Math.PI / 2 + Math.acos(costhea);
        }
        //三象限角度
        else if (x <= 0.0 && y <= 0.0) {
            double costhea = Math.abs(y) / len;
            return 3 * Math.PI / 2 - Math.acos(costhea);
        }
        //四象限角度
        else if (x > 0.0 && y < 0.0) {
            double sinthea = x / len;
            return 3 * Math.PI / 2 + Math.asin(sinthea);
        }

        return 0;
    }

    /**
     * @param len 两点间的距离
     * @param z   两点间的高差
     * @return 两点间在高程轴方向上的角度
     */
    public static double getBankAngle(double len, double z) {
        if(z == 0)
            return 0;

        // len must be at least |z|. Otherwise the ratio exceeds 1 and asin returns NaN.
        return Math.asin(Math.abs(z) / len);
    }

    /**
     * @param x1 点1的x
     * @param x2 点2的x
     * @return 两点间在高程轴方向上的角度
     */
    public static double getBankAngle(double x1, double y1, double z1, double x2, double y2, double z2) {
        //计算长度
        double len = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        if(len == 0)
            return 0;

        return Math.asin(Math.abs(z1 - z2) / len);
    }

    /**
     * @param x 第一个变量
     * @param y 第二个变量
     * @return 两个变量的平方和的平方根
     */
    public static double pythagorean(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * @param x1 点1的x
     * @param y1 点1的y
     * @param x2 点2的x
     * @param y2 点2的y
     * @return 点1和点2之间的距离
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /*
    计算两点之间的三维距离
    */
    public static double getDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
    }

    /**
     * @param x1  点1的x
     * @param y1  点1的y
     * @param azi 方位角
     * @param x2  点2的x
     * @param y2  点2的y
     * @return 计算方位角点1和点2之间垂直的距离
     */
    public static double getPerDistanceByXYAzi(double x1, double y1, double azi, double x2, double y2) {
        //(x - x1)*sinα-(y - y1)*cosα = 0 x y是坐标转换值
        return (y2 - y1)*Math.cos(azi) - (x2 - x1)*Math.sin(azi);
    }

    /**
     * @param x1 点1的x
     * @param y1 点1的y
     * @param x2 点2的x
     * @param y2 点2的y
     * @return 点1和点2之间的距离平方
     */
    public static double getSquareDistance(double x1, double y1, double x2, double y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * @param x      点的x坐标
     * @param y      点的y坐标
     * @param left   被检测的矩形的left坐标
     * @param top    被检测的矩形的top坐标
     * @param right  被检测的矩形的right坐标
     * @param bottom 被检测的矩形的bottom坐标
     * @return 判断点x，y是否在被检测矩形内部
     */
    public static boolean isInView(double x, double y, double left,
                                   double top, double right, double bottom) {
        // The edges count as inside. This assumes top ≤ bottom, as in screen coordinates where y
        // grows downward.
        return !(x > right
                || x < left || y < top || y > bottom);
    }
}
