/*
 * Carries one receiver position fix: solution and fix-type codes, coordinates, heading, satellite
 * counts, the raw sentence, and RMS and satellite-usage fields. It is Serializable and Cloneable.
 * clone builds the copy by hand, one field at a time.
 */
package com.meldara.communication;

import java.io.Serializable;

/** 
 接收机坐标信息的参数。
 
*/
final class PositionInfo implements Serializable, Cloneable {
	public SolutionStatus satelliteSystem = SolutionStatus.forValue(0);
	public FixType signalType = FixType.forValue(0);

	private double speed = 0D;

	private double course = 0D;

	private double timeOfDay = 0D;

	public double latitude;

	public double longitude;

	public double altitude;

	public double heading;
	
	public int satelliteCount;
	public int fixQuality;

	public String rawSentence="";
	

	
	public int solutionStatus;
	public int channelIndex;
	public int frameCount;
	public int packetLength;
	
	

	public byte messageType;

	/** BESTPOS fields of a NovAtel board. */
	public double undulation, xRms, yRms, hRms;
	public String diffStationId = "";
	public int diffAge, numSats, usedSats, solutionUsedSats, solnL1Svs, solnMultiSvs, flags;
	


	/** 
	 该功能主要用于对PositionInfo的克隆。
	 
	 @return 该对象的克隆体。
	*/
	@Override
	public Object clone() {
		// A new instance is filled field by field rather than through super.clone(). Any field
		// added to the class needs its own copy line here, or the clone keeps the default value.
		PositionInfo info = new PositionInfo();

		info.satelliteSystem = satelliteSystem;
		info.signalType = signalType;

		info.speed = speed;

		info.course = course;

		info.timeOfDay = timeOfDay;
		info.latitude = latitude;

		info.longitude = longitude;

		info.altitude = altitude;

		info.heading = heading;
		// Strings and the two status values are copied as shared references; a String cannot
		// change, so sharing it is the same as copying it.
		info.rawSentence = rawSentence;
		
		info.satelliteCount = satelliteCount;
		info.fixQuality = fixQuality;
		info.solutionStatus = solutionStatus;
		info.channelIndex = channelIndex;
		info.frameCount = frameCount;
		info.packetLength = packetLength;
		info.messageType = messageType;
		info.undulation = undulation;
		info.xRms = xRms;
		info.yRms = yRms;
		info.hRms = hRms;
		info.diffStationId = diffStationId;
		info.diffAge = diffAge;
		info.numSats = numSats;
		info.usedSats = usedSats;
		info.solutionUsedSats = solutionUsedSats;
		info.solnL1Svs = solnL1Svs;
		info.solnMultiSvs = solnMultiSvs;
		info.flags = flags;

		return info;
	}

}
