/*
 * Builds and checks v1 remote-control frames. genFullData joins head, command and payload, then
 * appends a CRC-16 over all of them. The static helpers read the ctrl byte and check the trailing
 * CRC of a received frame without building an object.
 */
package com.selrevio.imagetransmission.contract.protocol;

import com.selrevio.imagetransmission.log.Logcat;

/**
 * description: 遥控器通信协议v1: head (55 66, ctrl, data length), command (seq, id), data, and a
 * CRC-16 of everything before it, low byte first.
 */
public class RCProtocol extends BaseRCProtocol {

    private static final String TAG = "RCProtocol";

    public static final int CTRL_INDEX = 2;
    public static final int CHECK_SUM_LEN = 2;
    /** head 5 + command 3 + checksum 2 */
    public static final int MIN_LEN = 10;

    public RCProtocol() {
        mHead = new Head();
    }

    @Override
    public byte[] getFullData() {
        return genFullData(mData);
    }

    @Override
    public byte[] genFullData(byte[] stuff) {
        byte[] headBytes = mHead.toBytes();
        byte[] cmdBytes = mCommand.toBytes();
        // A null payload gives a frame of head and command only: 5 + 3 + 0 + 2 = 10 bytes, the
        // minimum.
        int dataLen = stuff != null ? stuff.length : 0;
        byte[] full = new byte[headBytes.length + cmdBytes.length + dataLen + CHECK_SUM_LEN];
        System.arraycopy(headBytes, 0, full, 0, headBytes.length);
        System.arraycopy(cmdBytes, 0, full, headBytes.length, cmdBytes.length);
        if (stuff != null) {
            System.arraycopy(stuff, 0, full, headBytes.length + cmdBytes.length, dataLen);
        }
        // The CRC covers every byte before the checksum. With 4 payload bytes the frame is 14
        // bytes long and bytes 0 to 11 are summed.
        int crc = calculateCRC16(full, full.length - CHECK_SUM_LEN);
        // Low byte first: a CRC of 0x1021 is written as 0x21 then 0x10.
        full[full.length - 2] = (byte) (crc & 0xFF);
        full[full.length - 1] = (byte) (crc >>> 8 & 0xFF);
        return full;
    }

    public static boolean isNeedAck(byte[] pkg) {
        // Anything shorter than MIN_LEN is treated as carrying no flags.
        if (pkg == null || pkg.length < MIN_LEN) {
            return false;
        }
        // Bit 0 of the ctrl byte is the need-ack flag that Head.toBytes sets.
        return (pkg[CTRL_INDEX] & 0x1) == 1;
    }

    public static boolean isAckProtocol(byte[] pkg) {
        if (pkg == null || pkg.length < MIN_LEN) {
            return false;
        }
        // Bit 1 of ctrl marks an ack, so a ctrl of 0x03 both is an ack and needs one.
        return ((pkg[CTRL_INDEX] >>> 1) & 0x1) == 1;
    }

    /**
     * Returns VALID_PROTOCOL when the trailing CRC-16 matches, else WRONG_PROTOCOL_ENCRYPT.
     */
    public static int checkProtocolValid(byte[] stuff) {
        if (stuff == null || stuff.length < MIN_LEN) {
            return WRONG_PROTOCOL_ENCRYPT;
        }
        // Rebuilds the little-endian CRC. The masks undo sign extension, so trailing bytes 0x21,
        // 0x10 give 0x1021.
        int crc = (stuff[stuff.length - 2] & 0xFF) | (stuff[stuff.length - 1] << 8 & 0xFF00);
        int calCRC = calculateCRC16(stuff, stuff.length - CHECK_SUM_LEN);
        if (crc != calCRC) {
            Logcat.e(TAG, "crc from protocol(" + crc + ") not equals to calculated(" + calCRC + ")");
            return WRONG_PROTOCOL_ENCRYPT;
        }
        return VALID_PROTOCOL;
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial value 0) of the first len bytes.
     */
    public static int calculateCRC16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // Each byte enters at the top of the 16-bit register, then eight shifts apply the
            // polynomial whenever bit 15 was set.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // Bits above 15 pile up in the int but never feed back, since only bit 15 is
                // tested, and the final mask drops them. The single byte 0x01 gives 0x1021.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    public static class Head extends BaseRCProtocol.BaseHead {
        public static final int HEAD_LEN = 5;
        /**
         * The same two start bytes that toBytes writes at indexes 0 and 1.
         */
        public static final int STX = 0x5566;

        @Override
        public byte[] toBytes() {
            byte[] head = new byte[HEAD_LEN];
            head[0] = (byte) 0x55;
            head[1] = (byte) 0x66;
            // Ctrl is bit 0 for need-ack and bit 1 for is-ack, the bits that the static isNeedAck
            // and isAckProtocol read back.
            int ctrl = 0;
            if (mNeedAck) {
                ctrl |= 0x1;
            }
            if (mIsAck) {
                ctrl |= 0x1 << 1;
            }
            head[2] = (byte) ctrl;
            // The data length goes little-endian into bytes 3 and 4, taken from mDataLen as set
            // rather than from the payload passed to genFullData: 300 gives 0x2C, 0x01.
            head[3] = (byte) (mDataLen & 0xFF);
            head[4] = (byte) (mDataLen >>> 8 & 0xFF);
            return head;
        }
    }
}
