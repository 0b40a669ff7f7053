/*
 * Plain holder built in one step.
 */
package com.meldara.communication;

/**
 * One output request to the receiver: which report, how it is sent, its interval in seconds,
 * and for base location whether the request begins a new output.
 */
class DataRequest {
	public ReportType type;
	public OutputMode mode;
	public int interval;
	/**
	 * Fields stay public and mutable, so a request can be changed after it is built.
	 */
	public boolean flag;

	public DataRequest(ReportType type, OutputMode mode, int interval, boolean flag) {
		this.type = type;
		this.mode = mode;
		this.interval = interval;
		this.flag = flag;
	}
}
