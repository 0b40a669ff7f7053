package com.elnozo.j2xx;

/**
 * Event notification settings.
 *
 */
class TFtEventNotify {

	/**
	 * All fields are public and mutable, with no validation on assignment.
	 */
	public long Ref;
	
	/**
	 * The mask of events.
	 */
	public long Mask;
	
	public String Param;
}
