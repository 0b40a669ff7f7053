/*
 * Supplies the RCProtocol frame layout to BaseRCWrapper's reassembly. A frame has a two-byte
 * big-endian start frame at offset 0, a little-endian payload length in bytes 3 and 4, and 10
 * bytes of overhead around the payload. Validation, ack detection, head length, minimum length and
 * the start constant come from RCProtocol. Resynchronisation scans for the two-byte start frame
 * with findHeadIndex.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.contract.protocol.RCProtocol;
import com.selrevio.imagetransmission.driver.UsbSerialPort;
import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.ByteUtil;

public class RCWrapper extends BaseRCWrapper {
    private static final String TAG = "RCWrapper";

    public RCWrapper(BaseParser parser, UsbSerialPort serialPort) {
        super(parser, serialPort);
    }

    @Override
    protected byte[] getHeadArray(byte[] buff) {
        return ByteUtil.subBytes(buff, 0, RCProtocol.Head.HEAD_LEN);
    }

    @Override
    protected BaseProtocol createProtocol() {
        return new RCProtocol();
    }

    @Override
    protected int getHeadStx(byte[] headArray) {
        // Bytes 0 and 1 are read big-endian and masked so a negative byte does not sign-extend;
        // 0x12, 0x34 gives 0x1234.
        int head = headArray[1] & 0xFF;
        head |= (headArray[0] << 8) & 0xFF00;
        return head;
    }

    @Override
    protected boolean isNeedAck(byte[] head) {
        return RCProtocol.isNeedAck(head);
    }

    @Override
    protected int getDataLen(byte[] head) {
        // Byte 3 is the low byte and byte 4 the high byte, so 0x10, 0x01 gives 0x0110 = 272 and a
        // full frame of 282 bytes.
        int dataLen = head[3] & 0xFF;
        dataLen |= (head[4] << 8) & 0xFF00;
        return dataLen;
    }

    @Override
    protected boolean checkProtocolValid(byte[] dataArray) {
        return RCProtocol.checkProtocolValid(dataArray) == RCProtocol.VALID_PROTOCOL;
    }

    @Override
    protected byte[] abandonHeadFindProtocol(byte[] protocol) {
        // 防死循环，扔掉2个字节开头，查找新的帧头
        if (protocol == null || protocol.length == 0) {
            return null;
        }
        // Dropping the two start-frame bytes keeps the search off offset 0, so the array handed
        // back to packagingData's recursion is always shorter than the input.
        byte[] protocolTemp = ByteUtil.subBytes(protocol, 2, protocol.length - 2);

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
        // packagingData calls this only after bytes 0 and 1 failed to match the same constant, so
        // any match lies further in and the returned array is shorter.
        if (index != -1) {
            buffTemp = ByteUtil.subBytes(buff, index, buff.length - index);
        }
        return buffTemp;
    }

    @Override
    protected boolean isAckProtocol(byte[] dataArray) {
        return RCProtocol.isAckProtocol(dataArray);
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
        // Every offset is checked, so a start frame at an odd offset is found; the last byte pair
        // is tested too.
        for (int i = 0; i < len - 1; i++) {
            int stx = (buff[i] << 8) & 0xFF00;
            stx |= (buff[i + 1] & 0xFF);
            if (stx == getHeadConstant()) {
                start = i;
                break;
            }
        }
        return start;
    }

    @Override
    protected int getFullDataLen(int dataLen) {
        // Ten bytes of overhead on top of the payload, so a zero-length payload makes a 10-byte
        // frame.
        return dataLen + 10;
    }

    @Override
    protected int getHeadConstant() {
        return RCProtocol.Head.STX;
    }

    @Override
    protected int getProtocolMinLen() {
        return RCProtocol.MIN_LEN;
    }


}
