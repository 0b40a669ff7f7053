/*
 * Descriptor types pre-shifted into the high byte of wValue; STRING | 2 gives 0x0302.
 */
package com.elnozo.j2xx;

// Standard Device Descriptor Types

class DESCRIPTOR_TYPE {
static final int DEVICE 		= (0x01<<8);
static final int CONFIGUARTION 	= (0x02<<8);
static final int STRING 		= (0x03<<8);
static final int INTERFACE 		= (0x04<<8);
static final int ENDPOINT 		= (0x05<<8);
}
