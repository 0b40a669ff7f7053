/*
 * Holds the shared state and packet builders for remote-control protocols: each instance owns a
 * head, a Command carrying sequence and command ID, and an optional payload. The head is a
 * BaseHead subclass supplied by the concrete protocol. The static gen* helpers take an existing
 * instance and rewrite its head flags, declared data length, command ID and payload in place. They
 * return that same instance, which a subclass serializer then turns into bytes. Nested types
 * define the head's ack flags and length, the 3-byte command encoding, and the accepted verify and
 * version codes.
 */
package com.selrevio.imagetransmission.contract.protocol;

import com.selrevio.imagetransmission.log.Logcat;

/**
 * description: 遥控器通信协议抽象类
 */

public abstract class BaseRCProtocol extends BaseProtocol{

    @SuppressWarnings("unused")
    private static final String TAG = "BaseRCProtocol";

    /**
     * Result codes returned by packet checks such as RCProtocolV2.checkProtocolValid.
     */
    public static final int WRONG_PROTOCOL_ENCRYPT = -1;
    public static final int VALID_PROTOCOL = 1;

    /**
     * Null until setHead or a subclass constructor assigns it; isNeedAck then answers false, but
     * the gen* helpers dereference it and would throw.
     */
    protected BaseHead mHead;
    protected Command mCommand = new Command();
    /**
     * Null means the packet carries no payload section.
     */
    protected byte[] mData = null;

    public void setHead(BaseHead head) {
        mHead = head;
    }

    @Override
    public boolean isNeedAck() {
        if (mHead != null) {
            return mHead.isNeedAck();
        }
        return false;
    }

    public BaseHead getHead() {
        return mHead;
    }

    public void setCommand(Command command) {
        mCommand = command;
    }

    public Command getCommand() {
        return mCommand;
    }

    public void setData(byte[] data) {
        mData = data;
    }


    @Override
    public void setSeq(int seq) {
        // mCommand is null only after setCommand(null); the sequence number is then dropped and
        // only logged.
        if (mCommand != null) {
            mCommand.setSeq(seq);
        } else {
            Logcat.d("BaseRCProtocol", "Protocol command = null!");
        }
    }


    /**
     * Requires a non-null head. The declared length of 4 matches the 4-byte payload set below, and
     * no ack is requested.
     */
    public static BaseProtocol genHeartBeat(BaseRCProtocol protocol) {
        BaseHead head = protocol.getHead();
        head.setAck(false);
        head.setNeedAck(false);
        head.setDataLen(4);
        protocol.setHead(head);

        Command command = protocol.getCommand();
        command.setCmdId(Command.ID.HEART_BEAT);
        protocol.setCommand(command);

        byte[] data = new byte[] { 99, 1, 2, 2 };

        protocol.setData(data);
        return protocol;
    }



    /**
     * Asks for an ack with no payload and declared length 0; the command ID is left as whatever
     * the Command already holds.
     */
    public static BaseProtocol genRequestDeviceInfo(BaseRCProtocol protocol) {
        BaseHead head = protocol.getHead();
        head.setAck(false);
        head.setNeedAck(true);
        head.setDataLen(0);

        protocol.setHead(head);

        Command command = protocol.getCommand();

        protocol.setCommand(command);

        protocol.setData(null);

        return protocol;
    }

    /**
     * Same shape as the device-info request, but it sets the command ID to IMAGE_DATA.
     */
    public static BaseProtocol genRequestImage(BaseRCProtocol protocol) {
        BaseHead head = protocol.getHead();
        head.setAck(false);
        head.setNeedAck(true);
        head.setDataLen(0);

        protocol.setHead(head);

        Command command = protocol.getCommand();
        command.setCmdId(Command.ID.IMAGE_DATA);
        protocol.setCommand(command);

        protocol.setData(null);

        return protocol;
    }

    /**
     * Sends a one-byte payload, so the declared length is set to 1 to match it.
     */
    public static BaseProtocol genRequestDecodeConfig(BaseRCProtocol protocol) {
        BaseHead head = protocol.getHead();
        head.setAck(false);
        head.setNeedAck(true);
        head.setDataLen(1);

        protocol.setHead(head);

        Command command = protocol.getCommand();
        command.setCmdId(Command.ID.REQUEST_DECODE_CONFIG);
        protocol.setCommand(command);

        byte[] data = new byte[] { 1 };
        protocol.setData(data);

        return protocol;
    }

    /**
     * Identical to genRequestDecodeConfig except for the DECODE_CONFIG command ID, and it also
     * requests an ack.
     */
    public static BaseProtocol genDecodeConfigAck(BaseRCProtocol protocol) {
        BaseHead head = protocol.getHead();
        head.setAck(false);
        head.setNeedAck(true);
        head.setDataLen(1);

        protocol.setHead(head);

        Command command = protocol.getCommand();
        command.setCmdId(Command.ID.DECODE_CONFIG);
        protocol.setCommand(command);

        byte[] data = new byte[] { 1 };
        protocol.setData(data);

        return protocol;
    }

    @Override
    public BaseProtocol createProtocol() {
        return null;
    }

    /**
     * Subclasses fix the byte layout in toBytes; this base only carries the two ack flags and the
     * declared payload length.
     */
    public static abstract class BaseHead {

        protected boolean mNeedAck = false;
        protected boolean mIsAck = false;
        protected int mDataLen = 0;

        public BaseHead() {
            mNeedAck = false;
            mIsAck = false;
            mDataLen = 0;
        }

        /**
         * Stored separately from the payload array, so callers must keep it equal to the data
         * length, as each gen* helper does.
         */
        public void setDataLen(int length) {
            mDataLen = length;
        }

        public void setNeedAck(boolean needAck) {
            mNeedAck = needAck;
        }

        public void setAck(boolean isAck) {
            mIsAck = isAck;
        }

        public boolean isNeedAck() {
            return mNeedAck;
        }

        public boolean isAck() {
            return mIsAck;
        }

        public abstract byte[] toBytes();

        public static class Verify {
            public static final int BUILT_IN = 0;
            public static final int CHECK_SUM = 1;
            public static final int CRC = 2;

            @interface Type {}

            /**
             * Accepts exactly the three codes 0, 1 and 2; any other int is rejected.
             */
            public static boolean isValidVerify(int verify) {
                return verify == BUILT_IN || verify == CHECK_SUM || verify == CRC;
            }
        }

        public static class Encrypt {
            public static final int NONE = 0;
            public static final int XOR = 1;

            @interface Type {}
        }

        public static class Version {
            public static final int VER0 = 0;
            public static final int VER1 = 1;
            public static final int VER2 = 2;

            @interface Type {}

            public static boolean isValidVersion(int version) {
                return version == VER0 || version == VER1 || version == VER2;
            }
        }
    }

    public static class Command {

        /** command length */
        public static final int CMD_LEN = 3;

        private int mCmdId = 0;
        private int mSeq = 0;

        public int getCmdId() {
            return mCmdId;
        }

        /**
         * Widens the stored int, so values never exceed the int range.
         */
        public long getSeq() {
            return mSeq;
        }

        public void setCmdId(int cmdId) {
            mCmdId = cmdId;
        }

        public void setSeq(int seq) {
            mSeq = seq;
        }


        /**
         * The sequence comes first, low byte before high, then the ID; seq 0x1234 with ID 0x2F
         * yields {0x34, 0x12, 0x2F}. Bits above 16 of seq and above 8 of the ID are lost.
         */
        public byte[] toBytes() {
            byte[] cmd = new byte[CMD_LEN];
            cmd[0] = (byte)(mSeq & 0xFF);
            //将int右移8位并与0xFF与运算，也就是取出第二位的值
            cmd[1] = (byte)(mSeq >>> 8 & 0xFF);
            cmd[2] = (byte)(mCmdId & 0xFF);

            return cmd;
        }

        /**
         * Each ID must fit in one byte, since toBytes keeps only its low 8 bits.
         */
        public interface ID {

            int HEART_BEAT = 0x2F;

            int IMAGE_DATA = 0x23;

            int DECODE_CONFIG = 0x2B;
            int REQUEST_DECODE_CONFIG = 0x2C;

            int PARAM_5_8_G = 0x83;

            int PARAM_2_4_G = 0x82;
            int RTP_DATA = 36;

            int RTP_DATA_NEW = 0x2D;

            int SERIAL_H264_DATA = 0x28;
        }
    }


}
