/*
 * Holds an operator status line as a severity byte plus a fixed 50-byte text buffer. setText turns
 * a String into UTF-8 bytes in that buffer, and getText turns the buffer back into a String. pack
 * and unpack always move the severity and all 50 buffer bytes, however much text they hold.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * A status text for the operator, with its severity.
 */
public class msg_statustext extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_STATUSTEXT = 253;
    /**
     * 1 severity byte + 50 text bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 51;
    private static final long serialVersionUID = MAVLINK_MSG_ID_STATUSTEXT;

    public byte severity;
    /**
     * Always exactly 50 bytes; after setText the unused tail bytes are zero.
     */
    public byte text[] = new byte[50];

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_STATUSTEXT;
        packet.payload.putByte(severity);
        // Writes all 50 bytes, padding included, which keeps the payload at its fixed length.
        for (int i = 0; i < text.length; i++) {
            packet.payload.putByte(text[i]);
        }
        return packet;
    }

    /**
     * Decode a statustext message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.severity = payload.getByte();
        for (int i = 0; i < this.text.length; i++) {
            this.text[i] = payload.getByte();
        }
    }

    public msg_statustext() {
        msgid = MAVLINK_MSG_ID_STATUSTEXT;
    }

    public msg_statustext(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_STATUSTEXT;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Copies at most 50 UTF-8 bytes and zero-fills the rest: a 60-byte string keeps its first 50
     * bytes, and a 10-byte one is followed by 40 zeros. A null str throws NullPointerException.
     */
    public void setText(String str) {
        byte[] bytes = str.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int len = Math.min(bytes.length, text.length);
        for (int i = 0; i < text.length; i++) {
            text[i] = i < len ? bytes[i] : 0;
        }
    }

    /**
     * Reads up to the first zero byte, or all 50 bytes when there is none, and decodes that prefix
     * as UTF-8.
     */
    public String getText() {
        int len = 0;
        while (len < text.length && text[len] != 0) {
            len++;
        }
        return new String(text, 0, len, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // Prints the raw byte values, not the decoded text; use getText for readable output.
        return "MAVLINK_MSG_ID_STATUSTEXT -" + " severity:" + severity + " text:" + java.util.Arrays.toString(text);
    }
}
