/*
 * Holds one parsed position fix: UTC time, latitude and longitude both as numbers and as text,
 * height, fix quality, satellite count, precision factor, ellipsoidal height, correction age and
 * station number. The two predicates classify the fix from its quality code alone, and clone makes
 * a field-by-field copy.
 */
package com.torbetra.model;

import java.io.Serializable;

public class GGAData implements Serializable, Cloneable {

    /**
     * Exposes the serialization version constant declared just below.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    private static final long serialVersionUID = 1l;
    private double coordB;            //b值
    private double coordH;            //h值
    private double coordL;            //l值
    private String latitudeStr;        //纬度
    private String longitudeStr;    //经度
    /**
     * Kept apart from coordH; the constructor takes it as the tenth argument, after precision.
     */
    private double ellipsoidalHeight;            //椭球高
    private String timeUTC;                //格林尼治时间,"时分秒" ,为[hhmmss],如123446为UTC 12:34:46
    private int qualityFactor;                //标识符[状态码]:0 未定位   1 实时码单点
    // //2 实时码差分  4实时模糊解 5浮点解 6平滑点
    private int satelliteNumber;    //参加解算的卫星数目

    private float precisionFactor;            //标识位（hdop）,在观测时刻或伪距残差输出的位置图形误差中数值较大的一个误差系数
    private float diffAge;        // 差分数据龄期
    private int baseNumber;        //站号

    /**
     * Arguments interleave numbers and text: b, its latitude text, l, its longitude text, then h.
     * Swapping b and l still compiles but stores a wrong position. The quality code given here
     * drives isPositioned and isDiffPositioned.
     */
    public GGAData(String timeUTC, double b, String latitudeStr, double l, String longitudeStr,
                   double h, int quality, int star_count, float precison, double ellipsoidal_H,
                   float diffAge, int baseNumber) {
        this.timeUTC = timeUTC;
        this.coordB = b;        //b
        this.latitudeStr = latitudeStr;
        this.coordL = l;        //l
        this.longitudeStr = longitudeStr;
        this.coordH = h;        //h
        this.qualityFactor = quality;
        this.satelliteNumber = star_count;
        this.precisionFactor = precison;
        this.ellipsoidalHeight = ellipsoidal_H;
        this.diffAge = diffAge;
        this.baseNumber = baseNumber;
    }

    /**
     * Leaves every number at zero and every string null, so a default instance reports
     * isPositioned as false.
     */
    public GGAData() {
    }

    /**
     * Any quality code above 1 (single point) is a differential fix: 2 differential, 4 fixed,
     * 5 float.
     */
    public boolean isDiffPositioned() {
        // Code 6, listed as smoothed in the field comment, also passes this test.
        return qualityFactor > 1;
    }

    @Override
    public GGAData clone() {

        // Copies each field by hand, so a field added to the class must also be copied here or the
        // copy keeps its default.
        GGAData ggaData = new GGAData();
        ggaData.timeUTC = timeUTC;        //为[hhmmss],如123446为UTC 12:34:46
        ggaData.coordB = coordB;            //b
        ggaData.latitudeStr = latitudeStr;
        ggaData.coordL = coordL;            //l
        ggaData.longitudeStr = longitudeStr;
        ggaData.coordH = coordH;            //h
        ggaData.qualityFactor = qualityFactor;    //1 实时码单点  2 实时码差分  4实时模糊解 5浮点解
        ggaData.satelliteNumber = satelliteNumber;
        ggaData.precisionFactor = precisionFactor;
        ggaData.ellipsoidalHeight = ellipsoidalHeight;
        ggaData.diffAge = diffAge;
        ggaData.baseNumber = baseNumber;
        return ggaData;
    }

    public int getBaseNumber() {
        return baseNumber;
    }

    public double getCoordB() {
        return coordB;
    }

    public double getCoordH() {
        return coordH;
    }

    public double getCoordL() {
        return coordL;
    }

    public float getDiffAge() {
        return diffAge;
    }

    public double getEllipsoidalHeight() {
        return ellipsoidalHeight;
    }

    public String getLatitudeStr() {
        return latitudeStr;
    }

    public String getLongitudeStr() {
        return longitudeStr;
    }

    public float getPrecisionFactor() {
        return precisionFactor;
    }

    public int getQualityFactor() {
        return qualityFactor;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getTimeUTC() {
        return timeUTC;
    }

    /**
     * Quality code 0 means no fix; any other code counts as positioned.
     */
    public boolean isPositioned() {
        // Example: quality 1 gives true here but false from isDiffPositioned.
        return qualityFactor > 0;
    }

    public void setBaseNumber(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public void setCoordB(double coordB) {
        this.coordB = coordB;
    }

    public void setCoordH(double coordH) {
        this.coordH = coordH;
    }

    public void setCoordL(double coordL) {
        this.coordL = coordL;
    }

    public void setDiffAge(float diffAge) {
        this.diffAge = diffAge;
    }

    public void setEllipsoidalHeight(double ellipsoidalHeight) {
        this.ellipsoidalHeight = ellipsoidalHeight;
    }

    public void setLatitudeStr(String latitudeStr) {
        this.latitudeStr = latitudeStr;
    }

    public void setLongitudeStr(String longitudeStr) {
        this.longitudeStr = longitudeStr;
    }

    public void setPrecisionFactor(float precisionFactor) {
        this.precisionFactor = precisionFactor;
    }

    public void setQualityFactor(int qualityFactor) {
        this.qualityFactor = qualityFactor;
    }

    public void setSatelliteNumber(int satelliteNumber) {
        this.satelliteNumber = satelliteNumber;
    }

    public void setTimeUTC(String timeUTC) {
        this.timeUTC = timeUTC;
    }

    @Override
    public String toString() {
        // Includes every field, with the three strings quoted.
        return "GGAData{" +
                "timeUTC='" + timeUTC + '\'' +
                ", coordB=" + coordB +
                ", latitudeStr='" + latitudeStr + '\'' +
                ", coordL=" + coordL +
                ", longitudeStr='" + longitudeStr + '\'' +
                ", coordH=" + coordH +
                ", qualityFactor=" + qualityFactor +
                ", satelliteNumber=" + satelliteNumber +
                ", precisionFactor=" + precisionFactor +
                ", ellipsoidalHeight=" + ellipsoidalHeight +
                ", diffAge=" + diffAge +
                ", baseNumber=" + baseNumber +
                '}';
    }
}
