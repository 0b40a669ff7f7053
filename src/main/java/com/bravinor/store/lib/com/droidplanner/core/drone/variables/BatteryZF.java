/*
 * Converts a raw battery pack report from shorts into scaled floats, keeps the latest copy and
 * raises BATTERYZF once every field is set.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class BatteryZF extends DroneVariable{
    private float totalVcc = 0;
    private short relativeSur = 0;
    private float currentBat = 0; //厂家说是*100返回数据，所以后面要除以100
    private float temperature = 0; //厂家说是*10返回数据，所以后面要除以10
    private short groupStatus = 0; //电池工作状态：正在充电或放电、离机状态等。0x0A：表示充电, 0x0B：放电, 0x0C：待机
    private float[] vccArray = new float[28];//0-27 依次为1-28串单节电压
    private short life = 0;//最大充放次数1024  此数据无效
    public short reserved = 0; //保留
    private byte type = 0; //0:充电中，1：放电中，2：待机


    public BatteryZF(Drone myDrone){
        super(myDrone);
    }

    public byte getType(){
        return type;
    }

    public  float getCurrentBat(){
        return currentBat;
    }

    public float getTemperature(){
        return temperature;
    }

    public float getTotalVcc(){
        return totalVcc;
    }

    /**
     * Returns the internal array itself, so callers share it and see it change on the next update.
     */
    public float[] getVccArray(){
        return vccArray;
    }

    public short getGroupStatus(){
        return groupStatus;
    }

    public short getLife(){
        return life;
    }

    public short getReserved(){
        return reserved;
    }

    public short getRelativeSur(){
        return relativeSur;
    }

    public void setBatteryZFState(short totalVcc, short relativeSur, short currentBat, short temperature, short groupStatus,
                                  short[] vccArray,short life,short reserved, byte type){
        // The mask reads the short as unsigned before scaling: a raw value of -1 (0xFFFF) becomes
        // 65535 / 1000 = 65.535, not -0.001.
        this.totalVcc = (totalVcc&0xffff)/1000.0f;
        this.relativeSur = relativeSur;
        // Without a mask the current stays signed, so a raw -250 gives -2.5.
        this.currentBat = currentBat/100.0f;
        this.temperature = temperature/10.0f;
        this.groupStatus = groupStatus;
        // The loop runs over the length of the input, so the input may hold at most 28 entries. A
        // shorter input leaves the remaining cells with their earlier values, and a longer one
        // throws ArrayIndexOutOfBoundsException after the earlier fields are already set.
        for(int i=0;i<vccArray.length;i++) {
            this.vccArray[i] = vccArray[i]/1000.0f;
        }
        this.life = life;
        this.reserved = reserved;
        this.type = type;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERYZF);
    }
}
