/*
 * Bit values for the USB bmRequestType byte; OR one from each group (direction, type, recipient):
 * DEVICE_TO_HOST | VENDOR | DEVICE gives 0xC0 after casting back to byte.
 */
package com.elnozo.j2xx;

// Bit definitions for bmRequestType field

class BM_REQUEST_TYPE
{
static final byte HOST_TO_DEVICE 	= (byte)0x00;
static final byte DEVICE_TO_HOST 	= (byte)0x80;

static final byte STANDARD 		= (byte)0x00;
static final byte CLASS 		= (byte)0x20;
static final byte VENDOR 		= (byte)0x40;
static final byte RESERVED 		= (byte)0x60;

static final byte DEVICE 		= (byte)0x00;
static final byte INTERFACE 	= (byte)0x01;
static final byte ENDPOINT 		= (byte)0x02;
static final byte OTHER 		= (byte)0x03;
}
