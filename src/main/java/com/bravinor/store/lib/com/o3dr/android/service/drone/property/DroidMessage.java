/*
 * Bundles status values for a pump, a level, a break point, a command index, a break reason and a
 * voltage coefficient, and carries them across processes as a Parcelable. After construction the
 * object only changes through a Parcel, since there are no setters. writeToParcel and the private
 * Parcel constructor use the order pump, level, break_point_status, cmd_index, reason,
 * voltage_coefficient. That order differs from the field declaration order, so both methods must
 * change together.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

public class DroidMessage implements Parcelable {
    private int pump = -1;//0 停止 1 开始
    private int level = 0;
    private int break_point_status = -1; //-1 无 1 继续
    private int cmd_index = -1; //当前临时路线
    /**
     * This default of 1000 remains only for objects made with the no-argument constructor; the
     * other constructor and the Parcel path both overwrite it.
     */
    private double voltage_coefficient = 1000;
    /**
     * Unlike the other int fields, this has no explicit default, so the no-argument constructor
     * leaves it at 0.
     */
    private int reason;//断点原因

    public DroidMessage() {

    }

    private DroidMessage(Parcel in) {
        pump = in.readInt();
        level = in.readInt();
        break_point_status = in.readInt();
        cmd_index = in.readInt();
        reason = in.readInt();
        voltage_coefficient = in.readDouble();
    }

    /**
     * Each short argument is widened to int, so this path can only supply values from -32768 to
     * 32767, while the Parcel path accepts any int.
     */
    public DroidMessage(short pump, short level, short break_point_status, short cmd_index,
                        short reason, double voltage_coefficient) {
        this.pump = pump;
        this.level = level;
        this.break_point_status = break_point_status;
        this.cmd_index = cmd_index;
        this.reason = reason;
        this.voltage_coefficient = voltage_coefficient;
    }

    public int getPump() {
        return pump;
    }

    public int getReason() {
        return reason;
    }

    public int getLevel() {
        return level;
    }

    public int getCmd_index() {
        return cmd_index;
    }

    public double getVoltage_coefficient() {
        return voltage_coefficient;
    }

    public int getBreak_point_status() {
        return break_point_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pump);
        out.writeInt(level);
        out.writeInt(break_point_status);
        out.writeInt(cmd_index);
        out.writeInt(reason);
        out.writeDouble(voltage_coefficient);
    }

    public static final Creator<DroidMessage> CREATOR = new Creator<DroidMessage>() {
        @Override
        public DroidMessage createFromParcel(Parcel in) {
            return new DroidMessage(in);
        }

        @Override
        public DroidMessage[] newArray(int size) {
            return new DroidMessage[size];
        }
    };
}
