/*
 * Holds one battery reading (total voltage, remaining charge, current, temperature, status, a
 * 28-slot voltage array, life, a reserved value and a type byte) and carries it across Android
 * processes as a Parcelable. Values come in through the full constructor or the setters and go out
 * through the getters. writeToParcel flattens the fields, and CREATOR rebuilds an object from them
 * through the private Parcel constructor. Those two methods must keep the same field order and
 * types, since a Parcel carries no field names.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryZF implements Parcelable {
    /**
     * 总电压
     */
    private float totalVcc = 0;
    /**
     * 相对剩余电量(放电)
     */
    private int relativeSur = 0;
    /**
     * 当前电流
     */
    private float currentBat = 0;
    /**
     * 温度
     */
    private float temperature = 0;
    /**
     * 电池状态
     */
    private int groupStatus = 0;
    /**
     * Vcc值
     */
    private float[] vccArray = new float[28];
    /**
     * 寿命
     */
    private int life = 0;
    /**
     * 保留
     */
    private float reserved = 0;
    //是否为指定类型电池
    private byte type = 0;

    public BatteryZF() {
    }

    /**
     * The short parameters are widened to the int fields. vccArray is copied one element at a time
     * into the preallocated 28-slot array, so it may hold at most 28 values or the copy throws
     * ArrayIndexOutOfBoundsException. With fewer values, the remaining slots stay at 0.
     */
    public BatteryZF(float totalVcc, short relativeSur, float currentBat, float temperature, short
            groupStatus, float[] vccArray, short life, float reserved, byte type) {
        this.totalVcc = totalVcc;
        this.relativeSur = relativeSur;
        this.currentBat = currentBat;
        this.temperature = temperature;
        this.groupStatus = groupStatus;
        for (int i = 0; i < vccArray.length; i++) {
            this.vccArray[i] = vccArray[i];
        }
        this.life = life;
        this.reserved = reserved;
        this.type = type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setCurrentBat(float currentBat) {
        this.currentBat = currentBat;
    }

    public void setGroupStatus(short groupStatus) {
        this.groupStatus = groupStatus;
    }

    public void setLife(short life) {
        this.life = life;
    }

    public void setReserved(float reserved) {
        this.reserved = reserved;
    }

    public void setRelativeSur(short relativeSur) {
        this.relativeSur = relativeSur;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTotalVcc(float totalVcc) {
        this.totalVcc = totalVcc;
    }

    /**
     * Unlike the constructor, this keeps the caller's array itself rather than copying it. Later
     * changes to that array show through getVccArray, and its length is whatever the caller
     * passed.
     */
    public void setVccArray(float[] vccArray) {
        this.vccArray = vccArray;
    }

    public float getTotalVcc() {
        return totalVcc;
    }

    public int getRelativeSur() {
        return relativeSur;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getLife() {
        return life;
    }

    /**
     * Returns the value boxed as a Float object, while the other getters return primitives.
     */
    public Float getReserved() {
        return reserved;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public float[] getVccArray() {
        return vccArray;
    }

    public float getCurrentBat() {
        return currentBat;
    }

    private BatteryZF(Parcel in) {
        totalVcc = in.readFloat();
        relativeSur = in.readInt();
        currentBat = in.readFloat();
        temperature = in.readFloat();
        groupStatus = in.readInt();
        // readFloatArray fills the existing 28-element array in place, so the sending side must
        // also have written exactly 28 values. Parcel throws on a length mismatch.
        in.readFloatArray(vccArray);
        life = in.readInt();
        reserved = in.readFloat();
        type = in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(totalVcc);
        out.writeInt(relativeSur);
        out.writeFloat(currentBat);
        out.writeFloat(temperature);
        out.writeInt(groupStatus);
        out.writeFloatArray(vccArray);
        out.writeInt(life);
        out.writeFloat(reserved);
        out.writeByte(type);
    }

    public static final Creator<BatteryZF> CREATOR = new Creator<BatteryZF>() {
        @Override
        public BatteryZF createFromParcel(Parcel in) {
            return new BatteryZF(in);
        }

        @Override
        public BatteryZF[] newArray(int size) {
            return new BatteryZF[size];
        }
    };
}
