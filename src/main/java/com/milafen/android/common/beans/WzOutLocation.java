/*
 * Extends the base location with a technique id, a solution flag, a string map of extras and an
 * optional second, source location, and carries all of them through a Parcel. writeToParcel and
 * CREATOR share one fixed field order, and the private writeLocation and readLocation helpers
 * mirror each other for each location block. clone copies the map and the source location, so the
 * copy does not share them with the original. toLocation drops the extra state to give back a
 * plain Location.
 */
package com.milafen.android.common.beans;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class WzOutLocation extends WzLocation {
    public static String ERROR_FLAG = "ERROR_FLAG";
    public static String QUALITY_FLAG = "QUALITY_FLAG";
    public static String SATELLITES_IN_USE = "SATELLITES_IN_USE";
    public static String CN0_GREAT_THAN_40 = "CN0_GREAT_THAN_40";
    public static String ACCURACY_RANGE = "ACCURACY_RANGE";
    public static String DGPS_AGE = "DGPS_AGE";
    public static String BEIDOU_IN_USE = "BEIDOU_IN_USE";
    public static String GNSS_CPU = "GNSS_CPU";
    public static String INS_CPU = "INS_CPU";
    public static String FIX_QUALITY = "fixQuality";
    public static String HORIZONTAL_DILUTION = "HORIZONTAL_DILUTION";
    public static String LIVE_COUNT = "LIVE_COUNT";

    /**
     * Ids run from 0 to 10 in declaration order. The id is what goes into a Parcel, so
     * valueOf(int) must find every id that gets written.
     */
    public static enum SolutionFlag {
        NONE(0, "NONE"), 
        FIX(1, "FIX"), 
        FLOAT(2, "FLOAT"), 
        SBAS(3, "SBAS"), 
        DGPS(4, "DGPS"), 
        SINGLE(5, "SINGLE"), 
        PPP(6, "PPP"), 
        DR(7, "DR"), 
        INTERNAL(8, "INTERNAL"),
        WALKINERTIAL(9, "WALKINERTIAL"), 
        FORCEINERTIAL(10, "FORCEINERTIAL")
        ;

        private final int mId;
        private final String mName;

        private SolutionFlag(int id, String name) {
            mId = id;
            mName = name;
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public static SolutionFlag valueOf(int id) {
            for (SolutionFlag sf : SolutionFlag.values()) {
                if (sf.mId == id) {
                    return sf;
                }
            }

            throw new IllegalArgumentException();
        }

    }

    /**
     * Null unless it is passed to the constructor or set later; clone copies it only when it is
     * non-null.
     */
    private Map<String, String> mExtraMap;

    @Override
    public int compareTo(Object o) {
        if (o instanceof WzOutLocation) {
            WzOutLocation ol = (WzOutLocation) o;
            return Long.compare(this.getTime(), ol.getTime());
        } else {
            return -1;
        }
    }

    /**
     * Defaults to GNSS, id 1, unless setTech or the CREATOR replaces it.
     */
    private int mTech = WzLocationTech.GNSS.getId();
    /**
     * writeToParcel reads its id with no null check, so this field must stay non-null.
     */
    private SolutionFlag mSolutionFlag = SolutionFlag.NONE;
    /**
     * Optional second location, written after the main one in a Parcel; null when there is none.
     */
    private Location mOriginalLocation;

    /**
     * Leaves the source location and the extra map null; CREATOR starts from this constructor and
     * then fills in the rest.
     */
    public WzOutLocation(String provider) {
        super(provider);

    }

    public WzOutLocation(Location l) {
        this(l, null);
    }

    public WzOutLocation(Location l, Location ol) {
        this(l, ol, null);
    }

    /**
     * super(l) copies l's fields into this object, while ol and extraMap are stored as the
     * references passed in.
     */
    public WzOutLocation(Location l, Location ol, Map<String, String> extraMap) {
        super(l);
        mOriginalLocation = ol;
        mExtraMap = extraMap;
    }

    public void setTech(int tech) {
        mTech = tech;
    }

    public void setSolutionFlag(SolutionFlag sf) {
        mSolutionFlag = sf;
    }

    public void setOriginalLocation(Location ol) {
        mOriginalLocation = ol;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        mExtraMap = extraMap;
    }

    public int getTech() {
        return mTech;
    }

    public SolutionFlag getSolutionFlag() {
        return mSolutionFlag;
    }

    public Location getOriginalLocation() {
        return mOriginalLocation;
    }

    public Map<String, String> getExtraMap() {
        return mExtraMap;
    }


    /**
     * Writes time, elapsed nanos, latitude, longitude, altitude, speed, bearing, accuracy and
     * extras in that order, and readLocation must read them in the same order. The provider is not
     * written here.
     */
    private void writeLocation(Parcel dest, Location l) {
        dest.writeLong(l.getTime());
        try {
            // getMethod throws when the method is absent, so the nanos value is written only where
            // the platform has it. readLocation makes the same check, which keeps both sides
            // aligned on one platform.
            if (l.getClass().getMethod("getElapsedRealtimeNanos") != null) {
                dest.writeLong(l.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        dest.writeDouble(l.getLatitude());
        dest.writeDouble(l.getLongitude());
        dest.writeDouble(l.getAltitude());
        dest.writeFloat(l.getSpeed());
        dest.writeFloat(l.getBearing());
        dest.writeFloat(l.getAccuracy());
        dest.writeBundle(l.getExtras());
    }

    /**
     * Layout: provider, main location block, tech id, solution flag id, extra map, then 0 or 1,
     * and after a 1 the source location block.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getProvider());
        writeLocation(dest, this);

        dest.writeInt(mTech);
        dest.writeInt(mSolutionFlag.getId());
        dest.writeMap(mExtraMap);
        if (mOriginalLocation == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            writeLocation(dest, mOriginalLocation);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a change to either side
     * must be made on the other as well.
     */
    public static final Parcelable.Creator<WzOutLocation> CREATOR = new Parcelable.Creator<WzOutLocation>() {
        private void readLocation(Location l, Parcel in) {
            l.setTime(in.readLong());
            try {
                if (l.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null) {
                    l.setElapsedRealtimeNanos(in.readLong());
                }
            } catch (Exception e) {
            }
            l.setLatitude(in.readDouble());
            l.setLongitude(in.readDouble());
            l.setAltitude(in.readDouble());
            l.setSpeed(in.readFloat());
            l.setBearing(in.readFloat());
            l.setAccuracy(in.readFloat());
            l.setExtras(in.readBundle());
        }

        public WzOutLocation createFromParcel(Parcel in) {
            WzOutLocation l = new WzOutLocation(in.readString());
            readLocation(l, in);
            l.setTech(in.readInt());
            // An id with no matching SolutionFlag throws IllegalArgumentException here.
            l.setSolutionFlag(SolutionFlag.valueOf(in.readInt()));
            l.setExtraMap(in.readHashMap(getClass().getClassLoader()));
            if (in.readInt() == 1) {
                // The source location's provider is not in the parcel, so it comes back as "gps"
                // whatever it was before.
                l.setOriginalLocation(new Location("gps"));
                readLocation(l.getOriginalLocation(), in);
            }
            return l;
        }

        public WzOutLocation[] newArray(int size) {
            return new WzOutLocation[size];
        }
    };


    /**
     * The copy constructor path leaves the map and the source location null, so each is copied
     * here only when it is set, giving the clone its own HashMap and Location.
     */
    public Object clone() {
        WzOutLocation l = new WzOutLocation(this);
        l.setTech(mTech);
        l.setSolutionFlag(mSolutionFlag);
        if (mExtraMap != null) {
            l.setExtraMap(new HashMap<String, String>(mExtraMap));
        }
        if (mOriginalLocation != null) {
            l.setOriginalLocation(new Location(mOriginalLocation));
        }
        return l;
    }

    /**
     * Transfer the WzOutLocation to Native Location
     *
     * @param provider provider of location name
     * @return Transferred Native Location
     */
    public Location toLocation(String provider) {
        // Carries over only the Location fields; the tech, solution flag, extra map and source
        // location are dropped.
        Location out = new Location(provider);
        out.setLatitude(getLatitude());
        out.setLongitude(getLongitude());
        out.setAltitude(getAltitude());
        out.setTime(getTime());
        out.setAccuracy(getAccuracy());
        out.setSpeed(getSpeed());
        out.setBearing(getBearing());
        try {
            if (out.getClass().getMethod("getElapsedRealtimeNanos") != null) {
                out.setElapsedRealtimeNanos(getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        out.setExtras(getExtras());
        // A time of zero or less, for example 0, is replaced with the current wall-clock
        // milliseconds, so the result never carries an unset time.
        if (out.getTime() <= 0) {
            out.setTime(System.currentTimeMillis());
        }
        return out;
    }
}
