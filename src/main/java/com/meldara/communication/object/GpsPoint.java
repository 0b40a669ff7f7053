/*
 * GpsPoint holds one positioning fix: time stamp, geodetic and plane coordinates, quality,
 * satellite counts, DOP values, differential data and error estimates. Utc stores the clock time
 * shifted back by a zone offset taken once at class load, and getLocaleTime adds that offset back.
 * clone() and clone(GpsPoint) copy the same set of fields, one into a new object and one into this
 * object.
 */
package com.meldara.communication.object;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class GpsPoint implements Serializable, Cloneable {
    /**
     * Captured once when the class loads, including any DST in effect then, so later zone or DST
     * changes are not seen. At UTC+8 with no DST the value is 28,800,000 ms.
     */
    private static int zoneOffset;

    static {
        Calendar calendar = Calendar.getInstance(); // gets a current calendar
        // using the default time zone and locale.
        zoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar
                .get(Calendar.DST_OFFSET));// 获取时区浮动偏移量
    }

    public double AziTrueNorth;// 以真北为方向的2D跑道角
    public double AziMagneticNorth;// 以磁北为方向的2D跑道角
    public double Velocity;// 2D运动速度
    public Date Utc = new Date(0);// 时标(UTC)
    public double B = 0;// 纬度
    public double L = 0;// 经度
    public double H = 0;// 大地高
    public double N = 0;// 北坐标
    public double E = 0;// 东坐标
    public double Z = 0;// 高程

    public int Quality = -1;// 数据质量
    public int UsedSats = 0;// 已用卫星数。基线的影响
    public int SolutionUsedSats = 0;// 参与定位卫星数,用于最终解算
    public int SolnL1SVs = 0;// 参与解算的L1卫星数
    public double HDop = 0;// 平面精度指标（HDOP）
    public double PDop = 0;// 三维精度指标（PDOP）
    public double VDop = 0;// 垂直精度指标（VDOP）
    public double Undulation = 0;// 大地水准面高度
    public float DiffAge = 0;// 差分龄期
    public String DiffStationID = "";// 差分基站ID号
    public double XRms = 0;// 纬度方向上的标准差
    public double YRms = 0;// 经度方向上的标准差
    public double HRms = 0;// 高程方向上的标准差
    public boolean UseGlonass = false;// 使用GLONASS卫星
    public boolean IsVerified = false;// 是否校验
    public byte[] Reserve = new byte[4];// 备用

    /**
     * For example, at UTC+8 the stored time is the current clock reading minus 8 hours.
     */
    public GpsPoint() {
        // 当前时间减去时区偏移量
        Utc = new Date(new Date().getTime() - zoneOffset);
    }

    /**
     * Fields are assigned directly, so the copy shares the same Utc Date and Reserve array as the
     * source; changing a Reserve byte in one shows in the other.
     */
    public final Object clone() {
        GpsPoint obj = new GpsPoint();
        obj.Utc = this.Utc;
        obj.B = this.B;
        obj.L = this.L;
        obj.H = this.H;
        obj.N = this.N;
        obj.E = this.E;
        obj.Z = this.Z;
        obj.Quality = this.Quality;
        obj.UsedSats = this.UsedSats;
        obj.SolutionUsedSats = this.SolutionUsedSats;
        obj.SolnL1SVs = this.SolnL1SVs;
        obj.HDop = this.HDop;
        obj.PDop = this.PDop;
        obj.VDop = this.VDop;
        obj.Undulation = this.Undulation;
        obj.DiffAge = this.DiffAge;
        obj.DiffStationID = this.DiffStationID;
        obj.XRms = this.XRms;
        obj.YRms = this.YRms;
        obj.HRms = this.HRms;
        obj.UseGlonass = this.UseGlonass;
        obj.IsVerified = this.IsVerified;
        obj.AziTrueNorth = this.AziTrueNorth;
        obj.AziMagneticNorth = this.AziMagneticNorth;
        obj.Velocity = this.Velocity;
        obj.Reserve = this.Reserve;

        return obj;
    }

    /**
     * Copies point into this object with the same sharing of Utc and Reserve; a null point throws
     * NullPointerException.
     */
    public void clone(GpsPoint point) {
        this.Utc = point.Utc;
        this.B = point.B;
        this.L = point.L;
        this.H = point.H;
        this.N = point.N;
        this.E = point.E;
        this.Z = point.Z;
        this.Quality = point.Quality;
        this.UsedSats = point.UsedSats;
        this.SolutionUsedSats = point.SolutionUsedSats;
        this.SolnL1SVs = point.SolnL1SVs;
        this.HDop = point.HDop;
        this.PDop = point.PDop;
        this.VDop = point.VDop;
        this.Undulation = point.Undulation;
        this.DiffAge = point.DiffAge;
        this.DiffStationID = point.DiffStationID;
        this.XRms = point.XRms;
        this.YRms = point.YRms;
        this.HRms = point.HRms;
        this.UseGlonass = point.UseGlonass;
        this.IsVerified = point.IsVerified;
        this.AziTrueNorth = point.AziTrueNorth;
        this.AziMagneticNorth = point.AziMagneticNorth;
        this.Velocity = point.Velocity;
        this.Reserve = point.Reserve;
    }

    public Date getLocaleTime() {
        return new Date(Utc.getTime() + zoneOffset);
    }

    public boolean isDiffPositioned() {
        // Quality above 1 means differential, and above 0 means positioned. The default of -1 is
        // neither, and 1 is positioned but not differential.
        return (Quality > 1);
    }

    public boolean isPositioned() {
        return (Quality > 0);
    }
}
