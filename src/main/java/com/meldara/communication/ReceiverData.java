/*
 * Groups seven RealTimeData wrappers holding a GpsPoint, a satellite map, a SettingsBundle,
 * ClockData, a PortConfig, a PositionSnapshot and AlarmData. The constructor gives each wrapper a
 * fresh default value and an interval. resetAll, saveAll and loadAll forward restart, postUpdate
 * and resetData to all seven wrappers in the same fixed order. Getters return the wrapper itself,
 * so callers share it with this object.
 */
package com.meldara.communication;

import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

class ReceiverData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public boolean logging = false;
	
	protected boolean active = true;	
	private RealTimeData<GpsPoint> gpsPoint ;
	private RealTimeData<ConcurrentHashMap<Integer, Satellite>> satellites ;
	private RealTimeData<SettingsBundle> solution ;
	private RealTimeData<ClockData> clock ;
	private RealTimeData<PortConfig> portConfig;
	private RealTimeData<PositionSnapshot> bootInfo ;
	private RealTimeData<AlarmData> alarm ;
	
	public RealTimeData<GpsPoint> getGpsPoint()
	{
		if(active)
		{
			
		}
		return gpsPoint;
	}
	
	public void setPortConfig(PortConfig pc)
	{
		// Replaces only the wrapped value and keeps the wrapper object, so anyone already holding
		// the wrapper from getPortConfig sees the new configuration.
		portConfig.value = pc;
	}
	
	public void setSatellites(ConcurrentHashMap<Integer, Satellite> satellites)
	{
		this.satellites.value = satellites;
	}
	
	public RealTimeData<ConcurrentHashMap<Integer, Satellite>> getSatellites()
	{
		return satellites;
	}
	
	public RealTimeData<SettingsBundle> getSolution()
	{
		return solution;
	}
	
	public RealTimeData<ClockData> getClock()
	{
		return clock;
	}
	
	public RealTimeData<PortConfig> getPortConfig()
	{
		return portConfig;
	}
	public RealTimeData<PositionSnapshot> getBootInfo()
	{
		return bootInfo;
	}
	
	public RealTimeData<AlarmData> getAlarm()
	{
		return alarm;
	}
	
	public ReceiverData()
	{
		// Every wrapper is created here, so the setters that write .value never meet a null
		// wrapper.
		gpsPoint = new RealTimeData<GpsPoint>(new GpsPoint());
		satellites = new RealTimeData<ConcurrentHashMap<Integer, Satellite>>(new ConcurrentHashMap<Integer, Satellite>());
		solution = new RealTimeData<SettingsBundle>(new SettingsBundle());
		clock = new RealTimeData<ClockData>(new ClockData());
		portConfig = new RealTimeData<PortConfig>(new PortConfig());
		bootInfo = new RealTimeData<PositionSnapshot>(new PositionSnapshot());
		alarm = new RealTimeData<AlarmData>(new AlarmData() );
		
		// By setIntervalMs these are milliseconds: 5 s for the position, 6 s for satellites and
		// 4995 ms for the clock; the four other wrappers get -1.
		gpsPoint.setIntervalMs(5 * 1000);
		satellites.setIntervalMs(6 * 1000);
		solution.setIntervalMs(-1);
		clock.setIntervalMs(4995);
		portConfig.setIntervalMs(-1);
		bootInfo.setIntervalMs(-1);
		alarm.setIntervalMs(-1);
	}
	
	public void resetAll()
	{
		gpsPoint.restart();
		satellites.restart();
		solution.restart();
		clock.restart();
		portConfig.restart();
		bootInfo.restart();
		alarm.restart();
	};
	
	public void saveAll() {
		gpsPoint.postUpdate();
		satellites.postUpdate();
		solution.postUpdate();
		clock.postUpdate();
		portConfig.postUpdate();
		bootInfo.postUpdate();
		alarm.postUpdate();
	};
	
	public void loadAll() {
		gpsPoint.resetData();
		satellites.resetData();
		solution.resetData();
		clock.resetData();
		portConfig.resetData();
		bootInfo.resetData();
		alarm.resetData();
	};
	
}
