/*
 * Holds one GPS reading of the drone (position, horizontal accuracy, satellite count and fix type)
 * and passes it between processes as a Parcelable. Two helpers turn a fix code into a display
 * label. The parcel is written and read field by field in one fixed order: eph, satellites, fix
 * type, then the position as a nested Parcelable. Neither label helper reads the stored fixType,
 * so the caller passes in either getFixType() or a quality taken from elsewhere.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;

/**
 * The drone's GPS: satellites, fix type (MAVLink GPS_FIX_TYPE), horizontal accuracy and position.
 */
public class Gps implements Parcelable {

    /**
     * Both fix-status helpers share these labels. DGPS and the two RTK labels can come from either
     * scale, but Single only comes from the GGA scale.
     */
    public static final String LABEL_NO_FIX = "NoFix";
    public static final String LABEL_2D = "2D";
    public static final String LABEL_3D = "3D";
    public static final String LABEL_DGPS = "DGPS";
    public static final String LABEL_RTK_FLOAT = "RTK Float";
    public static final String LABEL_RTK_FIXED = "RTK Fixed";
    public static final String LABEL_SINGLE = "Single";

    private double gpsEph;
    private int satCount;
    private int fixType;
    private LatLong position;

    public Gps() {
    }

    public Gps(LatLong position, double gpsEph, int satCount, int fixType) {
        this.position = position;
        this.gpsEph = gpsEph;
        this.satCount = satCount;
        this.fixType = fixType;
    }

    public double getGpsEph() {
        return gpsEph;
    }

    public int getSatellitesCount() {
        return satCount;
    }

    public int getFixType() {
        return fixType;
    }

    /**
     * The name of a MAVLink GPS_FIX_TYPE: 0-1 no fix, 2 2D, 3 3D, 4 DGPS, 5 RTK float, 6 RTK fixed.
     */
    public String getMavlinkFixStatus(int fixType) {
        // Any code outside 2 to 6, including 0, 1 and negative values, falls to default and reads
        // as NoFix; for example, 5 gives RTK Float.
        switch (fixType) {
            case 2:
                return LABEL_2D;
            case 3:
                return LABEL_3D;
            case 4:
                return LABEL_DGPS;
            case 5:
                return LABEL_RTK_FLOAT;
            case 6:
                return LABEL_RTK_FIXED;
            default:
                return LABEL_NO_FIX;
        }
    }

    /**
     * The name of an NMEA GGA fix quality: 0 no fix, 1 single, 2 DGPS, 4 RTK fixed, 5 RTK float.
     */
    public String getGgaFixStatus(int quality) {
        // GGA orders the RTK codes the other way round from MAVLink: here 4 is RTK Fixed and 5 is
        // RTK Float, while 3 or 6 give NoFix.
        switch (quality) {
            case 1:
                return LABEL_SINGLE;
            case 2:
                return LABEL_DGPS;
            case 4:
                return LABEL_RTK_FIXED;
            case 5:
                return LABEL_RTK_FLOAT;
            default:
                return LABEL_NO_FIX;
        }
    }

    public LatLong getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(gpsEph);
        dest.writeInt(satCount);
        dest.writeInt(fixType);
        // The position goes last and may be null, because writeParcelable records a null and
        // readParcelable returns it as null.
        dest.writeParcelable(position, flags);
    }

    private Gps(Parcel in) {
        gpsEph = in.readDouble();
        satCount = in.readInt();
        fixType = in.readInt();
        // LatLong's class loader is passed so the nested object's class can be found when it is
        // unparcelled in another process.
        position = in.readParcelable(LatLong.class.getClassLoader());
    }

    public static final Creator<Gps> CREATOR = new Creator<Gps>() {
        @Override
        public Gps createFromParcel(Parcel in) {
            return new Gps(in);
        }

        @Override
        public Gps[] newArray(int size) {
            return new Gps[size];
        }
    };
}
