/*
 * Holds the link's mode and read state in volatile fields, so the reader thread and command
 * senders see changes without locking.
 */
package com.meldara.communication;

/**
 * The link's shared lock: whether the reader hands bytes to the data parser or to a waiting
 * command, and whether a read is under way.
 */
class CommLock {
	public enum Mode {
		Data, Command, IntervalCmd, Closing
	}

	public enum State {
		Idle, Reading
	}

	private volatile Mode mode = Mode.Data;
	/**
	 * Public and set directly; nothing here makes a check-then-set atomic.
	 */
	public volatile State state = State.Idle;

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}
}
