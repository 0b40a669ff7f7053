/*
 * Stores assorted status values received from the drone. Only setPump and setReason notify
 * listeners (PUMP_STATES and BREAK_POINT_REASON). The voltage coefficient, level, break point
 * status and command index setters change state silently, so a caller that needs the UI refreshed
 * must trigger an event some other way.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class DroidMessage extends DroneVariable{
    /**
     * Starts at -1, as do break_point_status and cmd_index, until a setter first assigns them.
     */
    private short pump = -1;//泵状态
    private double voltage_coefficient = 1000.0;//电压放大倍数 默认是1000 在7100与7120中该值为10
    private short level = 0;//液罐状态1缺肥 5缺药 0正常
    private short break_point_status = -1;//断点状态
    private short cmd_index = -1;//断点对应的cmd指令号
    /**
     * Defaults to 0 before setReason is called.
     */
    private short reason;//飞机暂停原因

    public double getVoltage_coefficient() {
        return voltage_coefficient;
    }

    public void setVoltage_coefficient(double voltage_coefficient) {
        this.voltage_coefficient = voltage_coefficient;
    }

    public short getBreak_point_status() {
        return break_point_status;
    }

    /**
     * Raises no event, unlike setPump and setReason.
     */
    public void setBreak_point_status(short break_point_status) {
        this.break_point_status = break_point_status;
    }

    public short getCmd_index() {
        return cmd_index;
    }

    public void setCmd_index(short cmd_index) {
        this.cmd_index = cmd_index;
    }

    public short getLevel() {
        return level;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public DroidMessage(Drone drone){
        super(drone);
    }

    public short getPump() {
        return pump;
    }

    public void setPump(short pump) {
        this.pump = pump;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.PUMP_STATES);
    }

    public short getReason() {
        return reason;
    }

    public void setReason(short reason) {
        this.reason = reason;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BREAK_POINT_REASON);
    }
}
