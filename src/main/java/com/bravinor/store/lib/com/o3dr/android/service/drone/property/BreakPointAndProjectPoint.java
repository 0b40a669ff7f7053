/*
 * Carries one point reference made of an id byte, a check byte and a type byte, and passes it
 * between processes as a Parcelable. writeToParcel writes the bytes in the order pointId,
 * pointCRC, type. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same order, so the two must change together.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

public class BreakPointAndProjectPoint implements Parcelable {
    private byte pointId = 0;
    private byte pointCRC = 0;
    private byte type = 0;//0:无类型 1：投饵

    public BreakPointAndProjectPoint() {
    }

    /**
     * Stores the three bytes as given, with no check that pointCRC matches pointId or that type is
     * one of the listed values.
     */
    public BreakPointAndProjectPoint(byte pointId, byte pointCRC, byte type) {
        this.pointId = pointId;
        this.pointCRC = pointCRC;
        this.type = type;
    }

    private BreakPointAndProjectPoint(Parcel in) {
        pointId = in.readByte();
        pointCRC = in.readByte();
        type = in.readByte();
    }

    public void setPointId(byte pointId) {
        this.pointId = pointId;
    }
    public byte getPointId() {
        return pointId;
    }
    public void setPointCRC(byte pointCRC) {
        this.pointCRC = pointCRC;
    }
    public byte getPointCRC() {
        return pointCRC;
    }
    public void setType(byte type){
        this.type = type;
    }
    public byte getType(){
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(pointId);
        out.writeByte(pointCRC);
        out.writeByte(type);
    }

    public static final Creator<BreakPointAndProjectPoint> CREATOR = new Creator<BreakPointAndProjectPoint>() {
        @Override
        public BreakPointAndProjectPoint createFromParcel(Parcel in) {
            return new BreakPointAndProjectPoint(in);
        }

        @Override
        public BreakPointAndProjectPoint[] newArray(int size) {
            return new BreakPointAndProjectPoint[size];
        }
    };
}
