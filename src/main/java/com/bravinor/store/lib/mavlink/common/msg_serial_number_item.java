/*
 * Converts a ten-field message with id 15 between object fields and a packet payload. pack fills a
 * new packet with eight shorts followed by two bytes. unpack, which the packet constructor calls,
 * reads them back in that same sequence, so the two methods and the length constant must change
 * together.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_serial_number_item extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID = 15;
    /**
     * Payload size in bytes: eight shorts at two bytes each plus two single bytes, so 16 + 2 = 18.
     */
    public static final int MAVLINK_MSG_LENGTH = 18;
    private static final long serialVersionUID = MAVLINK_MSG_ID;


    public  short imp_edi; 
    public  short imu_ide; 
    public  short des_ver; 
    public  short har_pro_bat; 
    public  short har_pro_time; 
    public  short fli_con_seq; 
    public  short reserve_pos1; 
    public  short reserve_pos2; 
    public  byte bo; 
    public  byte ying; 

    
    /**
     * Generates the payload for a mavlink message for a message of this type
     * @return
     */
    @Override
	public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed message is stamped with sender ids 255 and 190, not with this object's own
        // sysid and compid.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID;
        
        packet.payload.putShort(imp_edi);
        packet.payload.putShort(imu_ide);
        packet.payload.putShort(des_ver);
        packet.payload.putShort(har_pro_bat);
        packet.payload.putShort(har_pro_time);
        packet.payload.putShort(fli_con_seq);
        packet.payload.putShort(reserve_pos1);
        packet.payload.putShort(reserve_pos2);
        // The two single-byte fields go last, after all the shorts, and unpack reads them last
        // too.
        packet.payload.putByte(bo);
        packet.payload.putByte(ying);
        
        return packet;
    }

    /**
     * Decode a serial_number_item message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
	public void unpack(MAVLinkPayload payload) {
        // The index is reset first so the reads begin at the first short, whatever was read from
        // this payload before.
        payload.resetIndex();
        
        this.imp_edi = payload.getShort();
        this.imu_ide = payload.getShort();
        this.des_ver = payload.getShort();
        this.har_pro_bat = payload.getShort();
        this.har_pro_time = payload.getShort();
        this.fli_con_seq = payload.getShort();
        this.reserve_pos1 = payload.getShort();
        this.reserve_pos2 = payload.getShort();
        this.bo = payload.getByte();
        this.ying = payload.getByte();
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     */
    public msg_serial_number_item(MAVLinkPacket mavLinkPacket){
      this.sysid = mavLinkPacket.sysid;
      this.compid = mavLinkPacket.compid;
      // The id is set from the constant instead of being copied from the packet.
      this.msgid = MAVLINK_MSG_ID;
      unpack(mavLinkPacket.payload);
    }
}
