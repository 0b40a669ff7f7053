/*
 * Builds and checks version-2 remote-control packets laid out as a 7-byte head, a 3-byte command,
 * a 4-byte head CRC, an optional payload and a 4-byte package CRC. getFullData and genFullData
 * serialize the inherited mHead and mCommand together with a payload. The head CRC covers head
 * plus command, and the package CRC covers everything before the last four bytes. The static
 * helpers work on received arrays: isNeedAck and isAckProtocol read control bits, and
 * checkProtocolValid recomputes both CRCs.
 */
package com.selrevio.imagetransmission.contract.protocol;

import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.ByteUtil;

/**
 * description: 遥控器通信协议v2由协议头，协议命令，与协议尾组成
 */

public class RCProtocolV2 extends BaseRCProtocol {

    private static final String TAG = "RemoteControlProtocol";

    /**
     * Index of the command-ID byte: 7 head bytes plus 2 sequence bytes.
     */
    public static final int CMDID_START_INDEX = 9;
    /**
     * Total of the two 4-byte CRC fields added to every packet.
     */
    public static final int CHECK_SUM_CRC_LEN = 8;
    /**
     * Payload offset: 7 head + 3 command + 4 head-CRC bytes = 14.
     */
    public static final int DATA_START_INDEX = 14;
    public static final int HEAD_CRC_START_INDEX = 10;
    /**
     * Control byte following the four sync bytes; bit 0 is need-ack and bit 1 is ack.
     */
    public static final int CTRL_INDEX = 4;

    /**
     * Payload length, stored little-endian in bytes 5 and 6.
     */
    public static final int DATA_LEN_START_INDEX = 5;
    public static final int CHECK_SUM_HEAD_CRC_LEN = 4;
    public static final int CHECK_SUM_PACKAGE_CRC_LEN = 4;

    /**
     * Installs a V2 Head so the gen* helpers and genFullData can use mHead right away.
     */
    public RCProtocolV2() {
        mHead = new Head();
    }

    @Override
    public boolean isNeedAck() {
        if (mHead != null) {
            return mHead.isNeedAck();
        }
        return false;
    }

    @Override
    public byte[] getFullData() {
        return genFullData(mHead, mCommand, mData);
    }

    @Override
    public byte[] genFullData(byte[] stuff) {
        return genFullData(mHead, mCommand, stuff);
    }

    /**
     * Packet size is 7 + 3 + data length + 8. For example, a 1-byte payload gives 19 bytes: head
     * CRC at 10..13, payload at 14, package CRC at 15..18. The head's declared length is not
     * derived from data here.
     */
    private byte[] genFullData(BaseRCProtocol.BaseHead head, BaseRCProtocol.Command command, byte[] data) {
        byte[] headBytes = head.toBytes();
        byte[] cmdBytes  = command.toBytes();

        byte[] full;
        if (data != null) {
            full = new byte[headBytes.length + cmdBytes.length + data.length + CHECK_SUM_CRC_LEN];
            // The offset skips the head-CRC slot, placing the payload at DATA_START_INDEX.
            System.arraycopy(data, 0, full, headBytes.length + cmdBytes.length + CHECK_SUM_HEAD_CRC_LEN, data.length);
        } else {
            full = new byte[headBytes.length + cmdBytes.length + CHECK_SUM_CRC_LEN];
        }


        byte[] crcData = new byte[headBytes.length + cmdBytes.length];
        System.arraycopy(headBytes, 0, crcData, 0, headBytes.length);
        System.arraycopy(cmdBytes, 0, crcData, headBytes.length, cmdBytes.length);

        // The head CRC is computed over head and command only (10 bytes) and stored little-endian,
        // which is how checkProtocolValid reads it back.
        int headCRC = calculateCRC32(crcData, crcData.length);
        byte[] headCRCBytes = ByteUtil.toBytesLittleEndian(headCRC);

        // The head CRC must already be in place before the package CRC is computed, because the
        // package CRC covers it.
        System.arraycopy(crcData, 0, full, 0, crcData.length);
        System.arraycopy(headCRCBytes, 0, full, crcData.length, headCRCBytes.length);

        int packageCRC = calculateCRC32(full, full.length - 4);

        // Stored low byte first, matching the little-endian read in checkProtocolValid.
        full[full.length - 4] = (byte) (packageCRC & 0xFF);
        full[full.length - 3] = (byte) (packageCRC >>> 8 & 0xFF);
        full[full.length - 2] = (byte) (packageCRC >>> 16 & 0xFF);
        full[full.length - 1] = (byte) (packageCRC >>> 24 & 0xFF);

        return full;
    }

    public static boolean isNeedAck(byte[] pkg) {
        if (pkg == null) {
            return false;
        }

        // 18 is the size of a packet with no payload (7 + 3 + 4 + 4), so anything shorter is
        // treated as no ack needed.
        if (pkg.length < 18) return false;

        return  ((pkg[CTRL_INDEX] & 0x1) == 1);
    }

    public static boolean isAckProtocol(byte[] pkg) {
        if (pkg == null) {
            return false;
        }

        if (pkg.length < 18) return false;

        // The byte is promoted to int before the shift, but masking with 0x1 keeps only bit 1 of
        // the original control byte.
        return (((pkg[CTRL_INDEX] >>> 1) & 0x1) == 1);
    }

    /**
     * Returns WRONG_PROTOCOL_ENCRYPT if either CRC fails and VALID_PROTOCOL if both match. It
     * assumes the input holds at least 14 bytes; shorter arrays cannot pass the head-CRC read.
     */
    public static int checkProtocolValid(byte[] stuff) {
        // The first 10 bytes are the head plus the command, the same span the sender's head CRC
        // covers.
        byte[] head = ByteUtil.subBytes(stuff, 0, HEAD_CRC_START_INDEX);
        int headCheckSum = calculateCRC32(head, head.length);

        // Each byte is masked after shifting because Java bytes sign-extend; a 0xFF at index 10
        // would otherwise fill the whole int with ones.
        int headCheckSumBuffer =
                (stuff[HEAD_CRC_START_INDEX + 3] << 24) & 0xFF000000 |
                        (stuff[HEAD_CRC_START_INDEX + 2] << 16) & 0x00FF0000 |
                        (stuff[HEAD_CRC_START_INDEX + 1] << 8) & 0x0000FF00 |
                        (stuff[HEAD_CRC_START_INDEX]) & 0xFF;

        if (headCheckSum != headCheckSumBuffer) {
            Logcat.e(TAG, "head check sum(" + headCheckSumBuffer + ") not equals to calculated(" + headCheckSum + ")");
            return WRONG_PROTOCOL_ENCRYPT;
        }

        // The last four bytes hold the package CRC, checked against everything before them.
        byte[] dataCrcBuffer = ByteUtil.subBytes(stuff, stuff.length - 4, 4);
        int dataCRC = 0xFF000000 & (dataCrcBuffer[3] << 24) | 0x00FF0000 & (dataCrcBuffer[2] << 16) | 0x0000FF00
                & (dataCrcBuffer[1] << 8) | 0x000000FF & (dataCrcBuffer[0]);

        int calCRC = calculateCRC32(stuff, stuff.length - 4);

        if (dataCRC != calCRC) {
            Logcat.e(TAG, "dataEntry from protocol not equal: " + dataCRC + ", calculate value: " + calCRC + ", buffer: " + ByteUtil.byteArray2Str(stuff));
            return WRONG_PROTOCOL_ENCRYPT;
        } else {
            return VALID_PROTOCOL;
        }
    }


    @Override
    public BaseProtocol createProtocol() {
        return null;
    }

    public static class Head extends BaseRCProtocol.BaseHead {
        public static final int  HEAD_LEN = 7;
        /**
         * The same four sync bytes that toBytes writes literally at indices 0..3.
         */
        public static final int STX = 0x55 << 24 | 0x66 << 16 | 0xaa << 8 | 0xbb;

        @Override
        public byte[] toBytes() {
            byte[] head = new byte[HEAD_LEN];
            head[0] = (byte) (0x55);
            head[1] = (byte) (0x66);
            head[2] = (byte) (0xaa);
            head[3] = (byte) (0xbb);

            int ctrl = 0;
            // The need-ack flag sets bit 0 and the ack flag sets bit 1, so both set gives a
            // control byte of 3.
            if (mNeedAck) {
                ctrl = ctrl | (0x1 << 0);
            }
            if (mIsAck) {
                ctrl = ctrl | (0x1 << 1);
            }

            head[4] = (byte) (ctrl & 0xFF);

            // Only the low 16 bits are kept, little-endian; a length of 300 becomes 0x2C, 0x01.
            head[5] = (byte) (mDataLen & 0xFF);
            head[6] = (byte) (mDataLen >>> 8 & 0xFF);

            return head;
        }

    }
}
