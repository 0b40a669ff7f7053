package com.elnozo.j2xx;

/**
 * Holds the event and error characters.
 *
 */
class TFtSpecialChars {

	/**
	 * The event character.
	 */
	public byte EventChar;
	
	/**
	 * Stored as a byte, not a boolean, so callers must compare it numerically.
	 */
	public byte EventCharEnabled;
	
	/**
	 * The error character.
	 */
	public byte ErrorChar;
	
	public byte ErrorCharEnabled;
}
