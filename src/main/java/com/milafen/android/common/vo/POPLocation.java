/*
 * Extends android.location.Location with an indoor or outdoor type, a tech id, a floor, timing
 * values, debug text, raw NMEA sentences and an optional original location, and makes the whole
 * object Parcelable and cloneable. writeToParcel and createFromParcel must walk the same field
 * order. writeLocation writes each base-location block and readLocation reads it back. clone
 * builds a fresh instance field by field instead of relying on the base class.
 */
package com.milafen.android.common.vo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.milafen.android.common.beans.WzLocationTech;
import com.milafen.android.common.util.LocationEnum;

import java.util.ArrayList;
import java.util.List;

public class POPLocation extends Location implements Parcelable {
	/**
	 * Sentinel meaning no floor is known; the floor constructor and isInDoor treat only values
	 * above it as real floors.
	 */
	public static final int UNSPORT_FLOOR = -9999;
	private int fixQuality;
	private String debugInfo;

	public Location getOriginalLocation() {
		return originalLocation;
	}

    /**
     * Optional source location; when it is null, writeToParcel writes this location in its place,
     * so an unparcelled instance always has one.
     */
    private Location originalLocation;
	private long totalElapsedMillis;
	private long serverElapsedMillis; 
	/**
	 * May be null; writeToParcel writes an empty list in that case.
	 */
	private List<String> nmeaList;
	private long timeGetNmea;
	/**
	 * New instances start as outdoor with tech 1 (GNSS) and no floor; only the floor constructor can
	 * switch to indoor.
	 */
	private int type = LocationEnum.LOCATION_OUTDOOR.getValue();
	private int tech = WzLocationTech.GNSS.getId();
	private int floor = UNSPORT_FLOOR;

	/**
	 * Copies the base location; type stays outdoor and floor stays UNSPORT_FLOOR.
	 */
	public POPLocation(Location location) {
		super(location);
		this.type = LocationEnum.LOCATION_OUTDOOR.getValue();
	}

	public POPLocation(Location location, Location originalLocation) {
		super(location);
		this.type = LocationEnum.LOCATION_OUTDOOR.getValue();
        this.originalLocation = originalLocation;
	}

	/**
	 * Sets the type to indoor only when floor is above UNSPORT_FLOOR, but stores the floor either
	 * way. For example, floor 2 gives indoor, while -9999 leaves the location outdoor.
	 */
	public POPLocation(Location location, int floor) {
		super(location);
		if (floor > UNSPORT_FLOOR) {
			this.type = LocationEnum.LOCATION_INDOOR.getValue();
		}
		this.floor = floor;
	}

	public void setOriginalLocation(Location originalLocation) {
		this.originalLocation = originalLocation;
	}
	public long getTotalElapsedMillis() {
		return totalElapsedMillis;
	}

	public long getServerElapsedMillis() {
		return serverElapsedMillis;
	}

	public void setTotalElapsedMillis(long elapsedMillis) {
		this.totalElapsedMillis = elapsedMillis;
	}

	public void setServerElapsedMillis(long elapsedMillis) {
		this.serverElapsedMillis = elapsedMillis;
	}

	/**
	 * Creates a bare location for a provider name; createFromParcel and clone use it before
	 * filling in every field.
	 */
	public POPLocation(String s) {
		super(s);
	}
	public List<String> getNmeaList() {
		return nmeaList;
	}
	public void setNmeaList(List<String> mSentences) {
		this.nmeaList = mSentences;
	}
	public long getTimeGetNmea() {
		return timeGetNmea;
	}
	public void setTimeGetNmea(long timeGetNmea) {
		this.timeGetNmea = timeGetNmea;
	}
	public String getDebugInfo() {
		return debugInfo;
	}
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	public int getFixQuality() {
		return fixQuality;
	}

	public void setFixQuality(int fixQuality) {
		this.fixQuality = fixQuality;
	}
	
	/**
	 * Both the indoor type and a real floor are required, so setType to indoor alone, with the
	 * floor still -9999, reports false.
	 */
	public boolean isInDoor() {
		return this.type == LocationEnum.LOCATION_INDOOR.getValue() && this.floor > UNSPORT_FLOOR;
	}
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTech() {
		return tech;
	}

	public void setTech(int tech) {
		this.tech = tech;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	/**
	 * Writes the base fields in the fixed order that readLocation consumes. getMethod throws
	 * NoSuchMethodException when the method is absent, and the empty catch absorbs it. The
	 * elapsed-realtime long is therefore written only where the platform provides it.
	 */
	private void writeLocation(Parcel dest, Location location) {
		dest.writeLong(location.getTime());
		try {
			if (location.getClass().getMethod("getElapsedRealtimeNanos") != null) {
				dest.writeLong(location.getElapsedRealtimeNanos());
			}
		} catch (Exception e) {
		}
		dest.writeDouble(location.getLatitude());
		dest.writeDouble(location.getLongitude());
		dest.writeDouble(location.getAltitude());
		dest.writeFloat(location.getSpeed());
		dest.writeFloat(location.getBearing());
		dest.writeFloat(location.getAccuracy());
		dest.writeBundle(location.getExtras());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The provider goes first because createFromParcel needs it to construct the instance
		// before reading anything else.
		dest.writeString(getProvider());
		writeLocation(dest, this);
		dest.writeInt(this.type);
		dest.writeInt(this.tech);
		dest.writeInt(this.floor);
		dest.writeLong(totalElapsedMillis);
		dest.writeString(debugInfo);
		// Falls back to this location when no original is set, so the reader always finds a second
		// location block.
		writeLocation(dest, this.originalLocation != null ? this.originalLocation : this);
		dest.writeLong(this.serverElapsedMillis);
		if (this.nmeaList == null){
			dest.writeStringList(new ArrayList<String>());
		} else {
			dest.writeStringList(this.nmeaList);			
		}
		dest.writeLong(timeGetNmea);
		dest.writeInt(this.fixQuality);
	}
	
	/**
	 * Rebuilds instances by reading values in exactly the order writeToParcel wrote them;
	 * reordering either side shifts every later value.
	 */
	public static final Parcelable.Creator<POPLocation> CREATOR = new Parcelable.Creator<POPLocation>() {
		
		@Override
		public POPLocation[] newArray(int size) {
			return new POPLocation[size];
		}
		
		// Mirrors writeLocation. The elapsed-realtime value is consumed only when the setter
		// exists, matching the writer's check for the getter.
		private void readLocation(Location reading, Parcel in) {
			reading.setTime(in.readLong());
			try {
				if (reading.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null) {
					reading.setElapsedRealtimeNanos(in.readLong());
				}
			} catch (Exception e) {
			}
			reading.setLatitude(in.readDouble());
			reading.setLongitude(in.readDouble());
			reading.setAltitude(in.readDouble());
			reading.setSpeed(in.readFloat());
			reading.setBearing(in.readFloat());
			reading.setAccuracy(in.readFloat());
			reading.setExtras(in.readBundle());
		}
		
		@Override
		public POPLocation createFromParcel(Parcel in) {
			POPLocation reading = new POPLocation(in.readString());
			readLocation(reading, in);
			reading.setType(in.readInt());
			reading.setTech(in.readInt());
			reading.setFloor(in.readInt());
			reading.setTotalElapsedMillis(in.readLong());
			reading.setDebugInfo(in.readString());
			// Only the coordinate block of the original was written, not its provider, so the
			// original takes this reading's provider.
			Location original = new Location(reading.getProvider());
			readLocation(original, in);
			reading.setOriginalLocation(original);
			reading.setServerElapsedMillis(in.readLong());
			// A newly constructed instance has no list, so an empty one is supplied for
			// readStringList to fill.
			if (reading.getNmeaList() == null){
				reading.setNmeaList(new ArrayList<String>());
			}
			in.readStringList(reading.getNmeaList());
			reading.setTimeGetNmea(in.readLong());
			reading.setFixQuality(in.readInt());
			return reading;
		}
	};

    /**
     * Copies the same base fields that writeLocation handles. The elapsed-realtime value is copied
     * only when the destination class has the setter.
     */
    private void cloneLocation(Location destination, Location original) {
        destination.setTime(original.getTime());
        try {
            if (destination.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null) {
                destination.setElapsedRealtimeNanos(original.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        destination.setLatitude(original.getLatitude());
        destination.setLongitude(original.getLongitude());
        destination.setAltitude(original.getAltitude());
        destination.setSpeed(original.getSpeed());
        destination.setBearing(original.getBearing());
        destination.setAccuracy(original.getAccuracy());
        destination.setExtras(original.getExtras());
    }

    /**
     * Copies each field through setters onto a new instance built from the provider. The original
     * location's fields go into a new Location, and the NMEA list goes into a new ArrayList. When
     * either is null, the clone keeps null for it.
     */
    public Object clone() {
        final POPLocation clone = new POPLocation(this.getProvider());
        this.cloneLocation(clone, this);
        clone.setType(this.type);
        clone.setTech(this.tech);
        clone.setFloor(this.floor);
        clone.setTotalElapsedMillis(this.totalElapsedMillis);
        clone.setDebugInfo(this.debugInfo);
        if (this.originalLocation != null) {
            Location rawLocationClone = new Location(this.originalLocation.getProvider());
            this.cloneLocation(rawLocationClone, this.originalLocation);
            clone.setOriginalLocation(rawLocationClone);
        }
        clone.setServerElapsedMillis(this.serverElapsedMillis);
        if (this.nmeaList != null) {
            clone.setNmeaList(new ArrayList<String>(this.nmeaList));
        }
        clone.setTimeGetNmea(this.timeGetNmea);
        clone.setFixQuality(this.fixQuality);
        return clone;
    }
}
