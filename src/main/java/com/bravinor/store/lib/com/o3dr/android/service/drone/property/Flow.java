/*
 * Holds flow measurements (a working time, an enable time, two flow and flow-rate pairs, an area
 * value and one more float) and carries them across processes as a Parcelable. writeToParcel sends
 * the fields in declaration order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that order. Four getters turn NaN or infinite floats into 0, while time,
 * startTime, flow2 and flowrate2 are returned unchanged.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

public class Flow implements Parcelable {

	/**
	 * The -1 defaults of this field and the next five are what a Flow made with the no-argument
	 * constructor reports. Since -1 is finite, getFlow on such an object returns -1 rather than 0.
	 */
	private int time = -1;//工作时间 1ms
	private int startTime = -1; //使能时间 1ms
	private float flow = -1; //流量 1lpm
	private float flowRate = -1; //流量率 1lpm
	private float acresValue = -1; //亩数值
	private float yunwangData = -1;
    /**
     * Unlike the six fields above, flow2 and flowrate2 default to 0.
     */
    private float flow2 = 0;
    private float flowrate2 = 0;

    public Flow(){

    }

    public Flow(int time,int startTime,float flow,float flowRate,float acresValue,float yunwangData,float flow2,float flowrate2){
        this.time = time;
        this.startTime = startTime;
        this.flow = flow;
        this.flowRate = flowRate;
        this.acresValue = acresValue;
        this.yunwangData = yunwangData;
        this.flow2 = flow2;
        this.flowrate2 = flowrate2;
    }

    /**
     * The read order is time, startTime, flow, flowRate, acresValue, yunwangData, flow2, flowrate2. It must
     * stay in step with writeToParcel.
     */
    private Flow(Parcel in) {
        time = in.readInt();
        startTime = in.readInt();
        flow = in.readFloat();
        flowRate = in.readFloat();
        acresValue = in.readFloat();
        yunwangData = in.readFloat();
        flow2 = in.readFloat();
        flowrate2 = in.readFloat();
    }

    public float getYunwangData() {
		// A NaN or infinite value that came from the constructor or a Parcel is reported as 0, so
		// callers always get a finite number here. Finite values, including -1, pass through
		// unchanged.
		if(Float.isNaN(yunwangData) || Float.isInfinite(yunwangData)) {
			return 0;
		}
        return yunwangData;
    }
	
	public float getFlow(){
		if(Float.isNaN(flow) || Float.isInfinite(flow)) {
			return 0;
		}
		return flow;
	}
	
	public float getFlowRate() {
		if(Float.isNaN(flowRate) || Float.isInfinite(flowRate)) {
			return 0;
		}
		return flowRate;
	}
	
	public float getAcresValue() {
		if(Float.isNaN(acresValue) || Float.isInfinite(acresValue)) {
			return 0;
		}
		return acresValue;
	}
	
	public int getTime(){
		return time;
	}

    public int getStartTime(){
        return startTime;
    }

    /**
     * Returns the raw value; unlike getFlow, NaN or infinity is not replaced with 0 here.
     */
    public float getFlow2() {
        return flow2;
    }

    public float getFlowrate2(){
        return flowrate2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(time);
        out.writeInt(startTime);
        out.writeFloat(flow);
        out.writeFloat(flowRate);
        out.writeFloat(acresValue);
        out.writeFloat(yunwangData);
        out.writeFloat(flow2);
        out.writeFloat(flowrate2);
    }

    public static final Creator<Flow> CREATOR = new Creator<Flow>() {
        @Override
        public Flow createFromParcel(Parcel in) {
            return new Flow(in);
        }

        @Override
        public Flow[] newArray(int size) {
            return new Flow[size];
        }
    };
}
