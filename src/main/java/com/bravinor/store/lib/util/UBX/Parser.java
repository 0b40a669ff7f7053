/*
 * Reassembles UBX packets from a byte stream fed one byte per call to ubx_parse_char. The state
 * field records how far into a frame the parser has got, so a frame may arrive split across any
 * number of calls. Two sync bytes open a frame; class, id, a two-byte low-first length, the
 * payload and two checksum bytes follow. Class, id, length and payload feed two running sums, and
 * a packet is returned only on the call that consumes a matching second checksum byte, with every
 * other call returning null.
 */
package com.bravinor.store.lib.util.UBX;

/**
 * Class to parse a byte at a time and return a UBX packet if one is received.
 */
public class Parser {
    
    /**
     * Each state is named for the last byte consumed, not the next one expected: in CHAR2 the next
     * byte is the class, and in LENGTH1 it is the high length byte.
     */
    enum UBX_states {
        UBX_PARSE_STATE_UNINIT,
        UBX_PARSE_STATE_CHAR1,
        UBX_PARSE_STATE_CHAR2,
        UBX_PARSE_STATE_CLASS,
        UBX_PARSE_STATE_ID,
        UBX_PARSE_STATE_LENGTH1,
        UBX_PARSE_STATE_LENGTH2,
        UBX_PARSE_STATE_PAYLOAD,
        UBX_PARSE_STATE_PADLOAD_FINISH,
        UBX_PARSE_STATE_CKA,
    }
    
    
    UBX_states state = UBX_states.UBX_PARSE_STATE_UNINIT;
        
    private UBXPacket packet;
    
    /**
     * Running sums over class, id, both length bytes and the payload; only their low 8 bits are
     * compared, through the byte casts in the checksum states.
     */
    private int checksumA = 0;
    private int checksumB = 0;
    
    /**
     * Low and high length bytes as received; getLengthShort joins them.
     */
    private int length1;
    private int length2;
    
    static boolean msg_received = false;

    /**
     * Entry point for data
     * @param data the next received byte (0-255)
     * @return The populated UBXPacket or null
     */ 
    public UBXPacket ubx_parse_char(int data) {
        
        msg_received = false;
        
        switch (state) {
            case UBX_PARSE_STATE_UNINIT:
               // Bytes other than the first sync byte are skipped here, so noise between frames is
               // ignored. A fresh UBXPacket is made for each frame, so a packet already returned
               // is not changed by later calls.
               if (data == UBXPacket.CHAR1) {
                   packet = new UBXPacket();
                   state = UBX_states.UBX_PARSE_STATE_CHAR1;
                    // Reset lengths and checksums for the new packet
                    length2 = 0;
                    length1 = 0;
                    checksumA = 0;
                    checksumB = 0;
                }
                break;
            case UBX_PARSE_STATE_CHAR1:
                if (data == UBXPacket.CHAR2) {
                    state = UBX_states.UBX_PARSE_STATE_CHAR2;
                } else {
                    // A wrong second byte resets the parser without rechecking that byte as a
                    // first sync byte, so the sequence B5 B5 62 loses the frame.
                    state = UBX_states.UBX_PARSE_STATE_UNINIT;
                }
                break;
            case UBX_PARSE_STATE_CHAR2:
                state = UBX_states.UBX_PARSE_STATE_CLASS;
                checksumA += data;
                checksumB += checksumA;
                packet.cla = data;
                break;
            case UBX_PARSE_STATE_CLASS:
                state = UBX_states.UBX_PARSE_STATE_ID;
                checksumA += data;
                checksumB += checksumA;
                packet.id = data;
                break;
            case UBX_PARSE_STATE_ID:
                state = UBX_states.UBX_PARSE_STATE_LENGTH1;
                checksumA += data;
                checksumB += checksumA;
                length1 = data;
                break;
            case UBX_PARSE_STATE_LENGTH1:
                checksumA += data;
                checksumB += checksumA;
                length2 = data;
                packet.length = getLengthShort();
                // A zero length skips the payload states, and the next byte is read as the first
                // checksum.
                if (packet.length > 0) {
                    state = UBX_states.UBX_PARSE_STATE_LENGTH2;
                } else {
                    state = UBX_states.UBX_PARSE_STATE_PADLOAD_FINISH;
                }
                break;
            case UBX_PARSE_STATE_PAYLOAD:
            case UBX_PARSE_STATE_LENGTH2:
                checksumA += data;
                checksumB += checksumA;
                packet.payload.add((byte)data);
                // Collection stops at the declared length or at 256 bytes, whichever comes first;
                // with a declared length of 300, byte 257 is read as the first checksum.
                if (packet.payload.size() == packet.length || packet.payload.size() == 256) {
                    state = UBX_states.UBX_PARSE_STATE_PADLOAD_FINISH;
                } else {
                    state = UBX_states.UBX_PARSE_STATE_PAYLOAD;
                }
               break;
            case UBX_PARSE_STATE_PADLOAD_FINISH:
                packet.ckA = (byte)data;
                // A mismatch drops the frame and waits for a new sync byte.
                if (packet.ckA == (byte)checksumA) {
                    state = UBX_states.UBX_PARSE_STATE_CKA;
                } else {
                    state = UBX_states.UBX_PARSE_STATE_UNINIT;
                }
                break;
            case UBX_PARSE_STATE_CKA:
                packet.ckB = (byte)data;
                if (packet.ckB == (byte)checksumB) {
                    msg_received = true;
                }
               // The frame ends here whether or not the second checksum matched.
               state = UBX_states.UBX_PARSE_STATE_UNINIT;
                break;
            default:
                break;
        }
            
        if (msg_received) {
            return packet;
        } else {
            return null;
        }
    }
    
    /**
     * Joins the length bytes low byte first: length1 0x1C with length2 0x00 gives 28, and 0x00
     * with 0x01 gives 256.
     */
    public int getLengthShort() {
      int out = 0x0;
      out |= ((length2 & 0xFF) << 8);
      out |= (length1 & 0xFF);
      return out;
  }
    
}
