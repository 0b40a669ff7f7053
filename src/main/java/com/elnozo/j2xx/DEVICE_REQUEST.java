package com.elnozo.j2xx;

// These are standard USB requests for all USB devices with the values of their bRequest fields

class DEVICE_REQUEST
{
/**
 * These go in the bRequest byte; the values 0x02 and 0x04 are not defined here.
 */
static final byte GET_STATUS 		= 0x00;
static final byte CLEAR_FEATURE 	= 0x01;
static final byte SET_FEATURE 		= 0x03;
static final byte SET_ADDRESS 		= 0x05;
static final byte GET_DESCRIPTOR 	= 0x06;
static final byte SET_DESCRIPTOR 	= 0x07;
static final byte GET_CONFIGURATION = 0x08;
static final byte SET_CONFIGURATION = 0x09;
}
