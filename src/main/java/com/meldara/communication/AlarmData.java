/*
 * Plain record: every field is public and set or read directly, and entries starts as sixteen null
 * slots until something fills them.
 */
package com.meldara.communication;

/**
 * Fields of the last RTCM 1023 (residual grid) message.
 */
class AlarmData {
	public int id;
	public boolean flagOne;
	public boolean flagTwo;
	public double scaleA;
	public double scaleB;
	public double biasA;
	public double biasB;
	public double ratioA;
	public double ratioB;
	public double ratioC;
	public CorrectionEntry[] entries = new CorrectionEntry[16];
	public int bandCount;
	public int cycleCount;
	public int interval;
	public int sequence;
	public int reserved;
}
