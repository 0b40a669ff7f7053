/*
 * Supplies the RCProtocolV2 frame layout to BaseRCWrapper's reassembly. A frame has a four-byte
 * big-endian start frame at offset 0, a little-endian payload length in bytes 5 and 6, and 18
 * bytes of overhead. The minimum length is a fixed 18, so a frame with an empty payload is the
 * smallest accepted. Validation, ack detection, head length and the start constant come from
 * RCProtocolV2. Resynchronisation scans for the four-byte start frame with findHeadIndex.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.contract.protocol.RCProtocolV2;
import com.selrevio.imagetransmission.driver.UsbSerialPort;
import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.ByteUtil;

public class RCWrapperV2 extends BaseRCWrapper {
    private static final String TAG = "RCWrapperV2";

    public RCWrapperV2(BaseParser parser, UsbSerialPort serialPort) {
        super(parser, serialPort);
    }

    @Override
    protected byte[] getHeadArray(byte[] buff) {
        return ByteUtil.subBytes(buff, 0, RCProtocolV2.Head.HEAD_LEN);
    }

    @Override
    protected BaseProtocol createProtocol() {
        return new RCProtocolV2();
    }

    @Override
    protected int getHeadStx(byte[] headArray) {
        // Bytes 0 to 3 are read big-endian with each byte masked; 0x12, 0x34, 0x56, 0x78 gives
        // 0x12345678.
        int head = headArray[3] & 0xFF;
        head |= (headArray[2] << 8) & 0xFF00;
        head |= (headArray[1] << 16) & 0xFF0000;
        head |= (headArray[0] << 24) & 0xFF000000;
        return head;
    }

    @Override
    protected boolean isNeedAck(byte[] head) {
        return RCProtocolV2.isNeedAck(head);
    }

    @Override
    protected int getDataLen(byte[] head) {
        // Byte 5 is the low byte and byte 6 the high byte, so 0x10, 0x01 gives 272 and a full
        // frame of 290 bytes.
        int dataLen = head[5] & 0xFF;
        dataLen |= (head[6] << 8) & 0xFF00;
        return dataLen;
    }

    @Override
    protected boolean checkProtocolValid(byte[] dataArray) {
        return RCProtocolV2.checkProtocolValid(dataArray) == RCProtocolV2.VALID_PROTOCOL;
    }

    @Override
    protected byte[] abandonHeadFindProtocol(byte[] protocol) {
        // 防死循环，扔掉4个字节开头，查找新的帧头
        if (protocol == null || protocol.length == 0) {
            return null;
        }
        // Skipping the four start-frame bytes keeps the new search off offset 0, so the array
        // handed back to packagingData is always shorter than the input.
        byte[] protocolTemp = ByteUtil.subBytes(protocol, 4, protocol.length - 4);

        int index = findHeadIndex(protocolTemp);

        Logcat.e(TAG, "invalid protocol from full data, throw head and find index: " + index);

        if (index != -1) {
            return ByteUtil.subBytes(protocolTemp, index, protocolTemp.length - index);
        } else {
            return null;
        }
    }

    /**
     * 从数据（仅数据有效区）内，寻找出可能存在的协议数据（负载了真实的有效数据）。
     *
     * @param buff
     * @return
     */
    @Override
    protected byte[] findProtocol(byte[] buff) {
        byte[] buffTemp = null;
        int index = findHeadIndex(buff);
        // packagingData calls this only after bytes 0 to 3 failed to match the same constant, so
        // any match lies further in and the returned array is shorter.
        if (index != -1) {
            buffTemp = ByteUtil.subBytes(buff, index, buff.length - index);
        }
        return buffTemp;
    }

    @Override
    protected boolean isAckProtocol(byte[] dataArray) {
        return RCProtocolV2.isAckProtocol(dataArray);
    }

    /**
     * 该方法，寻找'起始帧'的下标
     *
     * @param buff
     * @return
     */
    private int findHeadIndex(byte[] buff) {
        if (buff == null) return -1;
        int start = -1;
        int len = buff.length;
        // Every byte offset is checked, up to and including the last 4 bytes.
        for (int i = 0; i <= len - 4; i++) {
            int stx = (buff[i] << 24) & 0xFF000000;
            stx |= (buff[i + 1] << 16) & 0xFF0000;
            stx |= (buff[i + 2] << 8) & 0xFF00;
            stx |= buff[i + 3] & 0xFF;
            if (stx == getHeadConstant()) {
                start = i;
                break;
            }
        }
        return start;
    }

    @Override
    protected int getFullDataLen(int dataLen) {
        // Eighteen bytes of overhead around the payload; a payload length of 272 gives a 290-byte
        // frame.
        return dataLen + 18;
    }

    @Override
    protected int getHeadConstant() {
        return RCProtocolV2.Head.STX;
    }

    @Override
    protected int getProtocolMinLen() {
        // Equals the overhead from getFullDataLen, so any buffer shorter than an empty-payload
        // frame is cached without its head being read.
        return 18;
    }


}
