/*
 * Packs a PARAM_SET message into a MAVLink v1 frame, checks the start byte and the length, and
 * feeds the frame byte by byte to a Parser that must return the same message. The same parser is
 * then fed the frame with one payload bit flipped; it must return no packet and count one CRC
 * error.
 */
package com.bravinor.store.lib.mavlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bravinor.store.lib.mavlink.common.msg_param_set;

import org.junit.Test;

/** A MAVLink v1 frame survives encode and parse; a frame with a changed byte is dropped. */
public class MAVLinkPacketTest {

    /**
     * Feeds the frame one byte at a time and keeps the last packet the parser completes, or
     * returns null if none completes. b & 0xff turns the signed byte into 0..255, so (byte) 0xFE
     * is passed as 254 instead of -2.
     */
    private static MAVLinkPacket parse(Parser parser, byte[] frame) {
        MAVLinkPacket result = null;
        for (byte b : frame) {
            MAVLinkPacket packet = parser.mavlink_parse_char(b & 0xff);
            if (packet != null) {
                result = packet;
            }
        }
        return result;
    }

    @Test
    public void roundTripAndFlippedByte() {
        msg_param_set msg = new msg_param_set();
        msg.target_system = 1;
        msg.target_component = 1;
        msg.setParam_Id("SPRAY_PERCENT");
        msg.param_value = 65.5f;
        msg.param_type = 9;
        byte[] frame = msg.pack().encodePacket();
        assertEquals(0xFE, frame[0] & 0xff);
        // The frame length is 6 header bytes, plus the message's payload length, plus the 2 CRC
        // bytes.
        assertEquals(6 + msg_param_set.MAVLINK_MSG_LENGTH + 2, frame.length);

        Parser parser = new Parser();
        MAVLinkPacket packet = parse(parser, frame);
        assertNotNull(packet);
        msg_param_set back = (msg_param_set) packet.unpack();
        assertEquals("SPRAY_PERCENT", back.getParam_Id());
        assertEquals(65.5f, back.param_value, 0f);
        // The test never sets sysid, so 255 is the value pack gave the message.
        assertEquals(255, back.sysid);

        frame[10] ^= 0x01; // a bit of the payload changes on the way
        // The flipped bit no longer matches the CRC, so no packet completes. The parser is the one
        // used for the clean frame, so an error count of exactly 1 also shows that the clean frame
        // raised no error.
        assertNull(parse(parser, frame));
        assertEquals(1, parser.crcErrors);
    }
}
