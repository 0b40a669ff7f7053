/*
 * Tracks the drone's armed flag, flying flag, flight mode, autopilot warning text and a flight
 * timer. Setters fire drone events, mostly only when the value changes. Flying transitions also
 * send cloud broadcasts and, while GPRS is not connected, start or stop the timer and fire the
 * cloud start or finish event. The timer reads an injected clock in milliseconds and reports
 * seconds.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import android.content.Intent;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkModes;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.helpers.units.Altitude;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.Messages.ApmModes;
import com.bravinor.store.lib.util.api.Entity;

public class State extends DroneVariable{

	/**
	 * Time out on the failsafe message on the hud (in milliseconds).
	 */
	private static final long failsafeOnScreenTimeout = 5000l;

	//预警
	private String warning = "";
	//是否解锁
	private boolean armed = false;
	//是否飞行
	private boolean isFlying = false;
	//是否是GPRS模式
	private boolean isGPRS = false; 
	//飞控模式
	private ApmModes mode = ApmModes.UNKNOWN;
	/**
	 * Source of elapsed milliseconds for the flight timer; it must be assigned before any timer
	 * method runs.
	 */
	private DroneInterfaces.Clock clock;
	private long startTime = 0;
	/**
	 * Milliseconds between the last start and the last stop; getFlightTime refreshes it while
	 * flying.
	 */
	private long elapsedFlightTime = 0;
	
	/**
	 * The clock is assigned before resetFlightTimer because that method reads it.
	 */
	public State(Drone myDrone, DroneInterfaces.Clock clock,DroneInterfaces.Handler handler) {
		super(myDrone);
		this.clock = clock;
		//第一次设置时间
		resetFlightTimer();
	}

	/**
	 * An empty string means no warning; the field is never null because it starts as "" and
	 * setWarning rejects null.
	 */
	public boolean isWarning(){
		return !(warning.equals(""));
	}
	public boolean isArmed() {
		return armed;
	}

	public boolean isFlying(){
		return this.isFlying;
	}

	public ApmModes getMode() {
		return this.mode;
	}

	public String getWarning() {
		return warning;
	}

	/**
	 * Nothing happens when the flag is unchanged. On a change, the STATE event fires first, then
	 * the begin or down broadcast through Entity.broadcast.
	 */
	public void setIsFlying(boolean isFlying) {
		if (isFlying != this.isFlying) {
			this.isFlying = isFlying;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.STATE);
			if(this.isFlying){
				//飞行发送数据
				Entity.broadcast.sendBroadcast(new Intent("SEND_CLOUD_BEGIN"));
			}else{
				Entity.broadcast.sendBroadcast(new Intent("SEND_CLOUD_DOWN"));
			}
			
			
			//开始后处理，飞行状态下，并且不在GPRS模式下
			if ((this.isFlying == true) && (EntityState.getInstance().isConnectGPRS == false)) {
				//如果还没开始，则设置开始时间
				if (EntityState.getInstance().start_time == 0) {
					 this.startTimer();
					 //发送开始状态数据
					 myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SEND_CLOUD_START);
				}
			}
			else {		
				//如果不是飞行状态，并且不在GPRS模式下
				if ((!this.isFlying) && (EntityState.getInstance().isConnectGPRS == false)) {
					this.stopTimer();
					//发送结束数据
					myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SEND_CLOUD_FINISH);
				}
			}
		}
	}

	/**
	 * Null or empty input changes nothing. Texts in the checkMsg list notify every time, even when
	 * repeated; other texts notify only when they differ from the current warning. For example,
	 * the same listed text twice fires two events, while an unlisted text twice fires one.
	 */
	public void setWarning(String newWarning) {
		if (newWarning != null && !newWarning.isEmpty()) {
			boolean isShow = checkMsg(newWarning);
			if(isShow || !newWarning.equals(this.warning)){
				this.warning = newWarning;
				myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.AUTOPILOT_WARNING);
			}
		} else {
			return;
		}
	}
	
	// Warnings that are re-notified even when repeated
	private boolean checkMsg(String msg) {
		// String switch matches exact text, so the variant with a trailing space needs its own
		// case.
		switch (msg) {
		case "等待导航系统检查":
		case "卫星定位精度低":
		case "需要3D定位":
		case "罗盘数据超过阈值":
		case "家的位置有误差":
		case "GPS水平精度低":
		case "加速度计1不健康":
		case "加速度计2不健康":
		case "加速度不一致":
		case "陀螺仪1不健康":
		case "陀螺仪2不健康":
		case "陀螺仪不稳定":
		case "陀螺仪不一致":
		case "罗盘正在校准":
		case "此模式不可解锁":
		case "气压计不健康":
		case "高度差距过大":
		case "检查围栏":
		case "电压太低":
		case "油门太高":
		case "油门过低":
		case "遥控器没有校准":
		case "罗盘不健康":
		case "罗盘没有校准":
		case "罗盘偏置量过高":
		case "检查最大角度":
		case "切换模式失败 ":
		case "切换模式失败":
		case "飞机低电压降落":
		case "云网不允许解锁":
		case "进入禁飞区":
		case "用户未登录":
		case "进入手动避障":
		case "避障完成飞往航线":
		case "重新打AB点":
		case "请注意电量低":
		case "正在更新禁飞区":
		case "等待检查禁飞区":
		case "禁飞区不允许解锁":
		case "靠近禁飞区悬停":
		case "禁飞区超时降落":
		case "电压低飞机迫降":
		case "避障悬停":
		case "前方有障碍物":
		case "外置罗盘未连接":
		case "航点接收完成":
		case "添加A点成功":
		case "添加B点成功":
		case "请使用原厂电池":
		case "触发高度围栏":
		case "磁罗盘数据异常":
		case "作业统计已清零":
		case "航线完成":
		case "A点角度过小":
		case "B点角度过小":
		case "AB点指向不一致":
			return true;
		default:
			return false;
		}
		
	}

	/**
	 * Fires ARMING only when the flag actually flips.
	 */
	public void setArmed(boolean armed) {
		if(this.armed != armed){
			this.armed = armed;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.ARMING);
		}
	}
	
	public void doTakeoff(Altitude takeOffAltitude ) {
		myDrone.getGuidedPoint().doGuidedTakeoff(takeOffAltitude);
	}

	/**
	 * Fires MODE only on a real change.
	 */
	public void setMode(ApmModes newMode) {
		if (this.mode != newMode) {
			this.mode = newMode;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MODE);
		}
	}

	/**
	 * Modes rejected by ApmModes.isValid are dropped silently, with no event.
	 */
	public void changeFlightMode(ApmModes mode) {
		if(ApmModes.isValid(mode)){
			MavLinkModes.changeFlightMode(myDrone,mode);
		}
	}



	public void setIsConntentGPRS(boolean isConntentGPRS){
	}

	protected void removeWarning() {
		setWarning("");
	}

	/**
	 * Restarts the timer from zero at the current clock time.
	 */
	public void resetFlightTimer(){
		this.elapsedFlightTime = 0;
		this.startTime = clock.elapsedRealtime();
	}

	public void startTimer(){
		this.startTime = clock.elapsedRealtime();
	}

	/**
	 * Freezes the elapsed time so getFlightTime returns it after landing.
	 */
	public void stopTimer(){
		this.elapsedFlightTime = clock.elapsedRealtime() - startTime;
	}

	/**
	 * Integer division truncates, so 12,999 ms reports as 12 seconds.
	 */
	public long getFlightTime(){
		if(isFlying){
			this.elapsedFlightTime = clock.elapsedRealtime() - startTime;
		}
		return elapsedFlightTime/1000;
	}
}
