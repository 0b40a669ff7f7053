/*
 * Mutable holder of one position solution: status and type codes, coordinates, speeds, dilution
 * and deviation figures, satellite counts, week and time-of-week, and two raw character buffers.
 */
package com.meldara.communication;

import java.io.Serializable;

class PositionSnapshot implements Serializable, Cloneable {

    public char[] rawBufferA;
    public char[] rawBufferB;
    public int solutionStatus;
    public int positionType;
    public int fixQuality;
    public int differentialAge;
    public double latitude;
    public double longitude;
    public double height;
    public double speedX;
    public double speedY;
    public double speedZ;
    public double horizontalDop;
    public double verticalDop;
    public double posDop;
    public double sdLatitude;
    public double sdLongitude;
    public int numSatsInUse;
    public int gpsWeek;
    public int gpsTimeOfWeek;
    public int reportedChannels;
    public int trackedSatellites;
    public int numGpsL1Satellites;
    public int errorCode;

    /**
     * Builds a new instance and copies each field by hand instead of calling super.clone, so no
     * CloneNotSupportedException can arise. The final modifier stops subclasses from changing this
     * copy.
     */
    @Override
    public final Object clone() {
        PositionSnapshot another = new PositionSnapshot();

        another.solutionStatus = solutionStatus;
        another.positionType = positionType;
        another.fixQuality = fixQuality;
        another.differentialAge = differentialAge;
        another.gpsWeek = gpsWeek;
        another.gpsTimeOfWeek = gpsTimeOfWeek;
        another.reportedChannels = reportedChannels;
        another.trackedSatellites = trackedSatellites;
        another.numSatsInUse = numSatsInUse;
        another.numGpsL1Satellites = numGpsL1Satellites;
        another.errorCode = errorCode;
        another.latitude = latitude;
        another.longitude = longitude;
        another.height = height;
        another.speedX = speedX;
        another.speedY = speedY;
        another.speedZ = speedZ;
        another.horizontalDop = horizontalDop;
        another.verticalDop = verticalDop;
        another.posDop = posDop;
        another.sdLatitude = sdLatitude;
        another.sdLongitude = sdLongitude;
        // Only the array references are copied, so the clone and the original share both buffers.
        // A write through either object shows up in the other.
        another.rawBufferA = rawBufferA;
        another.rawBufferB = rawBufferB;

        return another;
    }
}
