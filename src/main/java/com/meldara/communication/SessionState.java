/*
 * Holds the current ReceiverState and ReceiverConfig of a session; getters return the live
 * objects, and setters replace them outright.
 */
package com.meldara.communication;

class SessionState {
	private ReceiverState state = new ReceiverState();
	private ReceiverConfig config = new ReceiverConfig();
	private Placeholder auxHolder = new Placeholder();

	public final  ReceiverState getState() {
		return state;
	}

	public final void setConfig(ReceiverConfig value) {
		this.config = value;
	}

	public final void setState(ReceiverState value) {
		this.state = value;
	}

	
	public final ReceiverConfig getConfig() {
		return this.config;
	}

}
