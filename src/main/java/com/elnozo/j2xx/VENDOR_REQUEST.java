/*
 * Named integer request codes, held as package-private static constants with no other state or
 * behavior, so callers refer to each request by name.
 */
package com.elnozo.j2xx;

class VENDOR_REQUEST {
	static final int RESET = 0x0;
	static final int MODEM_CTRL = 0x1;
	static final int SET_FLOW_CONTROL = 0x2;
	static final int SET_BAUD_RATE = 0x3;
	static final int SET_DATA = 0x4;
	static final int GET_MODEM_STATUS = 0x5;
	static final int SET_EVENT_CHAR = 0x6;
	static final int SET_ERROR_CHAR = 0x7;
	/**
	 * No constant here takes 0x8, so the codes jump from 0x7 to 0x9.
	 */
	static final int SET_LATENCY_TIMER = 0x9;
	static final int GET_LATENCY_TIMER = 0xa;
	static final int SET_BIT_MODE = 0xb;
	static final int GET_BIT_MODE = 0xc;
	/**
	 * The three EE codes form a separate consecutive block from 0x90 to 0x92.
	 */
	static final int READ_EE = 0x90;
	static final int WRITE_EE = 0x91;
	static final int ERASE_EE = 0x92;
}
