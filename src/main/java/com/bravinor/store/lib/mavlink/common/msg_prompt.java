/*
 * Converts a ten-field message with id 10 between object fields and a packet payload. pack writes
 * the fields into a new packet, and unpack, which the packet constructor calls, reads them back in
 * the same order. Any change to that order must be made in both methods and in the length
 * constant.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_prompt extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID = 10;
    /**
     * Payload size in bytes: three ints and three floats at four bytes each plus four shorts at
     * two each, so 12 + 12 + 8 = 32.
     */
    public static final int MAVLINK_MSG_LENGTH = 32;
    private static final long serialVersionUID = MAVLINK_MSG_ID;


    public  int command1; 
    public  int command2; 
    public  int command3; 
    public  float command4; 
    public  float command5; 
    public  float command6; 
    public  short gps_heading; 
    public  short command7; 
    public  short command8; 
    public  short command9; 

    
    /**
     * Generates the payload for a mavlink message for a message of this type
     * @return
     */
    @Override
	public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed at 255 and 190 on every packed message, whatever sysid and
        // compid this object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID;
        
        packet.payload.putInt(command1);
        packet.payload.putInt(command2);
        packet.payload.putInt(command3);
        packet.payload.putFloat(command4);
        packet.payload.putFloat(command5);
        packet.payload.putFloat(command6);
        packet.payload.putShort(gps_heading);
        packet.payload.putShort(command7);
        packet.payload.putShort(command8);
        packet.payload.putShort(command9);
        
        return packet;
    }

    /**
     * Decode a prompt message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
	public void unpack(MAVLinkPayload payload) {
        // The index is reset before any read so decoding starts at the payload's first field,
        // matching pack's write order.
        payload.resetIndex();
        
        this.command1 = payload.getInt();
        this.command2 = payload.getInt();
        this.command3 = payload.getInt();
        this.command4 = payload.getFloat();
        this.command5 = payload.getFloat();
        this.command6 = payload.getFloat();
        this.gps_heading = payload.getShort();
        this.command7 = payload.getShort();
        this.command8 = payload.getShort();
        this.command9 = payload.getShort();
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     */
    public msg_prompt(MAVLinkPacket mavLinkPacket){
      this.sysid = mavLinkPacket.sysid;
      this.compid = mavLinkPacket.compid;
      // msgid is taken from the constant rather than the packet, so the payload is decoded with
      // this layout whatever id the packet carries.
      this.msgid = MAVLINK_MSG_ID;
      unpack(mavLinkPacket.payload);
    }
}
