package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Message 16 has a 2-byte payload naming the system and component the request is addressed to.
 */
public class msg_serial_number_request extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID = 16;
    public static final int MAVLINK_MSG_LENGTH = 2;
    private static final long serialVersionUID = MAVLINK_MSG_ID;


    public  byte target_system; 
    public  byte target_component; 

    
    /**
     * Generates the payload for a mavlink message for a message of this type
     * @return
     */
    @Override
	public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sending identity is hardcoded to 255 and 190, independent of the target fields.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID;
        
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        
        return packet;
    }

    /**
     * Decode a serial_number_request message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
	public void unpack(MAVLinkPayload payload) {
        // Reads start from byte 0 so target_system always comes from the first byte.
        payload.resetIndex();
        
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_serial_number_request(){
      // Only msgid is set; the target fields stay 0 until assigned before pack.
      msgid = MAVLINK_MSG_ID;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_serial_number_request(MAVLinkPacket mavLinkPacket){
      this.sysid = mavLinkPacket.sysid;
      this.compid = mavLinkPacket.compid;
      this.msgid = MAVLINK_MSG_ID;
      unpack(mavLinkPacket.payload);
    }
}
