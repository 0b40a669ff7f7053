/*
 * Talks to a GNSS receiver over a shared connection using a binary command protocol. Each request
 * is a frame built by buildCommand: four ASCII header bytes, a two-byte little-endian payload
 * length, the payload, an XOR checksum and CR LF. sendCommand sends the frame and waits for a
 * reply frame that starts with the same header. Most public methods send one command and copy
 * fixed byte offsets of the reply into the ReceiverState and ReceiverConfig reached through
 * getMessage(); payload byte k of a reply always sits at index k + 6. The detected layout (field
 * protocolVersion, 7 or 8) and the receiver's version tests decide which command and offsets a
 * method uses, so connect or a settings read has to run before most writes. Every exchange
 * switches CommHub.lock to Command mode and returns it to Data mode when done.
 */
package com.meldara.communication;

import com.meldara.communication.object.CorsNode;
import com.meldara.communication.object.DiffServerInfo;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumDiffServerType;
import com.meldara.communication.object.EnumGGAStatus;
import com.meldara.communication.object.EnumRtcmFormat;
import com.meldara.communication.object.EnumWorkMode;
import com.meldara.communication.object.FileInfo;
import com.meldara.communication.object.TrackManagerInfo;
import com.meldara.communication.object.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * One instance serves one connection and the instance fields below are shared by every exchange it
 * runs, while the two static flags are shared by all instances.
 */
class ProtocolZhdGps extends Protocol2<SessionState> {

    /**
     * Master switch read by the send paths. When false, sendCommandDirect reports success without
     * sending anything, and readSourceNodes returns true without asking. writeFrames, readUserList
     * and verifyKey return false.
     */
    public static boolean enabled;
    /**
     * Set by readConfigAlt and readCommandConfig when the $$GC reply payload is longer than 160
     * bytes. The two GPRS writers then build the 190-byte layout, which has room for a login
     * longer than 30 characters.
     */
    public static boolean longFrame;
    /**
     * Checked by the loops of sendCommandDirect and readSourceNodes so a pending exchange ends
     * early. It stays set until setCancelled(false) is called.
     */
    private boolean cancelled = false;
    /**
     * Carries the result of sendCommandDirect back from the worker thread started by
     * sendCommandByThread.
     */
    private boolean threadResult = false;
    /**
     * Written only by readSourceNodes, recording whether the receiver acknowledged $$GB.
     */
    private boolean waiting = false;
    /**
     * Layout selector, 7 or 8. It chooses $$VC over $$SI, and it is also the length of the
     * description text at the start of those replies, so every later field offset shifts with it.
     * readLegacySettings, readSettingsFull, readEightByteSettings and readVersionInfo overwrite
     * it.
     */
    private int protocolVersion = 7;

    /**
     * XOR of every byte from index 2 up to, but not including, the checksum byte; the frame's own
     * length field gives that byte's index. The two leading '$' bytes and the trailing CR LF
     * therefore never count. Example: an empty $$SV frame XORs 'S', 'V', 0 and 0, giving 0x05.
     */
    private static byte checksum(byte[] commandResponseBuffer) {
        int end = getFrameLength(commandResponseBuffer, 0) - 1;
        byte checksum = 0;
        if (end - 1 >= 0 && end - 1 <= commandResponseBuffer.length) {

            for (int i = 2; i < end; i++) {
                checksum ^= commandResponseBuffer[i];
            }//加校验和
        }
        return checksum;
    }

    /**
     * Frame length without the CR LF: the little-endian payload length at offsets 4 and 5, plus 7
     * for header, length field and checksum. Length bytes 3 and 1 give 3 + 256 + 7 = 266. The
     * caller must make sure six bytes exist from startIndex.
     */
    private static int getFrameLength(ArrayList<Byte> buffer, int startIndex) {
        return (buffer.get(startIndex + 4) & 0xFF) + (buffer.get(startIndex + 5) & 0xFF) * 256 + 7;
    }

    /**
     * Array form of the same calculation, used on a frame already copied to index 0 of a reply
     * buffer.
     */
    private static int getFrameLength(byte[] buffer, int startIndex) {
        return (buffer[startIndex + 4] & 0xFF) + (buffer[startIndex + 5] & 0xFF) * 256 + 7;
    }

    // Writes the checksum into the last byte of the frame and returns the frame length.
    private static int writeChecksum(byte[] buffer) {
        int length = getFrameLength(buffer, 0);
        int index = length - 1;
        if (index >= 0 && index <= buffer.length) {
            buffer[index] = checksum(buffer);
            return length;
        }
        return 0;
    }

    /**
     * Maps the two reply layouts to their numeric codes; getValue2 supplies the number that is
     * compared with the protocolVersion field.
     */
    enum ProtocolVersion {
        Seven(7),
        Eight(8);

        /**
         * Has no initializer because enum constants are built before the enum's other static
         * initializers run. An initializer would replace the map after the constructors had filled
         * it, and a field without one is still null at that point, hence the lazy getter.
         */
        private static HashMap<Integer, ProtocolVersion> valueMap;

        ProtocolVersion(int value) {
            this.value = value;
            // Registers each constant under its value while the constant is being constructed.
            getValueMap().put(value, this);
        }

        /**
         * Creates the map on first use, which happens inside the first constant's constructor.
         */
        private static synchronized HashMap<Integer, ProtocolVersion> getValueMap() {
            if (valueMap == null) {
                valueMap = new HashMap<Integer, ProtocolVersion>();
            }

            return valueMap;
        }

        private int value;

        public int getValue2() {
            return value;
        }
    }

    public ProtocolZhdGps(AbstractCommunication connection) {
        super(new SessionState(), connection);
    }

    /**
     * Forwards raw correction data to the receiver as $$GI frames without waiting for replies.
     * Each frame's payload is a 0x02 byte followed by up to MTU data bytes. On the four listed
     * device types MTU is 699; elsewhere the whole block goes in one frame. Example: 1500 bytes on
     * such a device become chunks of 699, 699 and 102, so payloads of 700, 700 and 103 bytes. A
     * count of 0 sends nothing and still returns true.
     */
    public boolean writeFrames(byte[] data, int offset, int count) {
        try {
            if (!enabled)
                return false;
            // Remembers the lock mode so it can be put back if the reader is not idle within 500
            // ms; the data is sent either way.
            CommLock.Mode state = CommHub.lock.getMode();
            CommHub.lock.setMode(CommLock.Mode.Command);
            if (!waitWhileReading(500)) {
                CommHub.lock.setMode(state);
            }
            int MTU;
            if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.IRTK2
                    || DeviceManager.getInstance().getDeviceType() == EnumDeviceType.A12
                    || DeviceManager.getInstance().getDeviceType() == EnumDeviceType.V90
                    || DeviceManager.getInstance().getDeviceType() == EnumDeviceType.V90_PLUS) {
                MTU = 699;
            } else {
                MTU = count;
            }
            for (int i = 0; i < count; i += MTU) {
                int len = MTU;
                byte[] buff;
                // Full chunks take MTU bytes, and the last partial chunk takes whatever remains.
                if (i + MTU <= count) {
                    buff = new byte[MTU + 1];
                    len = MTU;
                } else {
                    len = count - i;
                    buff = new byte[len + 1];
                }
                // Byte 0 of every payload here is 2. sendDataFlag sends $$GI with a one-byte 0 or
                // 1 payload instead.
                buff[0] = 2;
                System.arraycopy(data, i, buff, 1, len);
                byte[] buffs = ProtocolZhdGps.buildCommand("$$GI", buff);
                writeBytes(buffs, 0, buffs.length);
                // writeLine("") follows every frame, as it follows every exchange in
                // sendCommandDirect, and the lock returns to Data mode after each frame.
                writeLine("");
                CommHub.lock.setMode(CommLock.Mode.Data);
            }
            return true;
        } catch (Exception ex) {
            CommLogger.logToFile(ex, "ProtocolZhdGps -> sendDiffData");
        }
        return false;
    }

    /**
     * Connection sequence for protocol version 5 receivers: identity, then work status, then the
     * $$SD coordinate bytes. It stops at the first failed exchange, so later values are only read
     * once the earlier ones succeeded.
     */
    private boolean initConnection() {
        if (!readId()) {
            return false;
        }
        //读取工作模式和连接状态
        if (!readWorkStatus()) {
            return false;
        }
        //读坐标系统
        if (!readSdStatus()) {
            return false;
        }
        return true;
    }

    /**
     * Queries $$SV and maps reply byte 6 to a work mode and link mode. Code 4 sets only the work
     * mode, and code 6 or any unlisted value leaves both unchanged. The low nibble of byte 8 is
     * the channel count, and byte 7 is the protocol version in tenths, so 51 becomes 5.1.
     */
    private boolean readWorkStatus() {
        byte[] command = ProtocolZhdGps.buildCommand("$$SV", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 1500, 500)) {
            switch (response[6]) {
                case 0:
                    getSettings().setLinkMode(EnumDataLinkMode.GPRS);
                    getSettings().setWorkMode(EnumWorkMode.BaseStation);
                    break;
                case 1:
                    getSettings().setLinkMode(EnumDataLinkMode.OuterDataLink);
                    getSettings().setWorkMode(EnumWorkMode.BaseStation);
                    break;
                case 2:
                    getSettings().setLinkMode(EnumDataLinkMode.InnerUHF);
                    getSettings().setWorkMode(EnumWorkMode.RoverStation);
                    break;
                case 3:
                    getSettings().setLinkMode(EnumDataLinkMode.GPRS);
                    getSettings().setWorkMode(EnumWorkMode.RoverStation);
                    break;
                case 4:
                    getSettings().setWorkMode(EnumWorkMode.StaticStation);
                    break;
                case 5:
                    getSettings().setLinkMode(EnumDataLinkMode.OuterDataLink);
                    getSettings().setWorkMode(EnumWorkMode.RoverStation);
                    break;
                case 7:
                    getSettings().setLinkMode(EnumDataLinkMode.InnerUHF);
                    getSettings().setWorkMode(EnumWorkMode.BaseStation);
                    break;
            }
            getSettings().setChannelCount(response[8] & 0x0F);
            getSettings().setProtocolVersion(((double) (response[7] & 0xFF)) / 10.0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads $$SD and stores reply bytes 6 and 7 as coordinate X and Y. The bytes are not masked,
     * so values above 127 come out negative.
     */
    private boolean readSdStatus() {
        byte[] command = ProtocolZhdGps.buildCommand("$$SD", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 1500, 500)) {
            getSettings().setCoordX((double) response[6]);
            getSettings().setCoordY((double) response[7]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both commands are always sent, because each result is stored before the two are combined.
     */
    private boolean sendWorkSettings() {
        boolean idSent = this.sendId();
        boolean workModeSent = this.sendWorkMode();
        return idSent && workModeSent;
    }

    /**
     * Writes $$Wf with the retry count as its single byte but never reads a reply, so it always
     * reports success.
     */
    private boolean sendId() {
        byte[] buffer = buildCommand("$$Wf", new byte[]{(byte) getSettings().getRetryCount()});
        this.writeBytes(buffer, 0, buffer.length);
        return true;
    }

    /**
     * Encodes the current work and link mode with the codes readWorkStatus decodes, then sends
     * $$Ws. Combinations not listed leave the byte at 0.
     */
    private boolean sendWorkMode() {
        byte[] buffer = new byte[1];
        byte[] dataBuf = new byte[1024];
        switch (getSettings().getWorkMode()) {
            case BaseStation:
                switch (getSettings().getLinkMode()) {
                    case GPRS:
                        buffer[0] = 0;
                        break;
                    case OuterDataLink:
                        buffer[0] = 1;
                        break;
                }
                break;
            case RoverStation:
                switch (getSettings().getLinkMode()) {
                    case InnerUHF:
                        buffer[0] = 2;
                        break;
                    case GPRS:
                        buffer[0] = 3;
                        break;
                    case OuterDataLink:
                        buffer[0] = 5;
                        break;
                }
                break;
            case StaticStation:
                buffer[0] = 4;
                break;
        }
        return sendCommand(ProtocolZhdGps.buildCommand("$$Ws", buffer), dataBuf, 1500, 500);
    }

    private boolean readRoverSetting() {
        return true;
    }

    private boolean writeRoverSetting() {
        return true;
    }

    /**
     * Sends a seven-byte block as $$VC when the version 8 layout was detected, and as $$SI
     * otherwise. The bytes are work mode, link mode, update rate, retry count, 0xFF, precision
     * code and 0xFF. sendLinkSettings differs only in byte 4.
     */
    private boolean sendSettings() {
        byte[] cmd = new byte[7];
        byte[] response = new byte[1024];
        // These are the enums' getValue codes, not the $$Ws codes that sendWorkMode uses.
        cmd[0] = (byte) this.getSettings().getWorkMode().getValue();
        cmd[1] = (byte) this.getSettings().getLinkMode().getValue();
        cmd[2] = (byte) this.getSettings().getUpdateRate();
        cmd[3] = (byte) this.getSettings().getRetryCount();
        cmd[4] = (byte) 0xff;
        cmd[5] = (byte) this.getSettings().getPrecision().getCode();
        cmd[6] = (byte) 0xff;
        if (this.protocolVersion == ProtocolVersion.Eight.getValue2()) {
            return sendCommand(ProtocolZhdGps.buildCommand("$$VC", cmd), response, 4000, 2000);
        }
        return sendCommand(ProtocolZhdGps.buildCommand("$$SI", cmd), response, 4000, 2000);
    }

    /**
     * Builds a complete frame of payload length + 9 bytes: command text, payload length, payload,
     * checksum, CR LF. The command must therefore be four ASCII characters. Example: a 300-byte
     * payload gives length bytes 44 and 1, since (byte)(300 - 256) keeps the low byte 44 and 300 /
     * 256 is 1.
     */
    public static byte[] buildCommand(String command, byte[] parameters) {
        byte[] cmd = new byte[parameters.length + 9];

        byte[] commandBuffer = null;
        try {
            commandBuffer = command.getBytes("US-ASCII");
        } catch (Exception ex) {
            CommLogger.logToFile(ex, "ProtocolZhdGps -> constructCommand");
        }

        System.arraycopy(commandBuffer, 0, cmd, 0, commandBuffer.length);
        if (parameters.length > 0) {
            // Subtracting 256 does not change the low eight bits, so this stores the low byte of
            // the length.
            cmd[commandBuffer.length] = (byte) (parameters.length - 256);
            cmd[commandBuffer.length + 1] = (byte) (parameters.length / 256);
            System.arraycopy(parameters, 0, cmd, commandBuffer.length + 2, parameters.length);
        } else {
            cmd[commandBuffer.length] = 0;
            cmd[commandBuffer.length + 1] = 0;
        }
        // Must run after the length bytes are written, because writeChecksum finds the checksum
        // slot through them.
        writeChecksum(cmd);
        // CR LF ends every frame; getFrameLength leaves these two bytes out.
        cmd[parameters.length + 7] = 13;
        cmd[parameters.length + 8] = 10;

        return cmd;
    }

    /**
     * Writes the $$GC network configuration in the byte layout that readCommandConfig and
     * readConfigAlt decode; payload offset k comes back at reply index k + 6. The size depends on
     * the receiver: 119 bytes when it is not connected or its ssCommandCode lacks the GS_COMMAND
     * bit, otherwise 160, or 190 when longFrame is set. In the 160-byte case a login longer than
     * 30 characters cannot fit, so nothing is sent and false is returned.
     */
    private boolean sendGprsConfig() {
        byte[] command;
        int len = 0;
        ReceiverConfig config = this.getConfigInfo();
        boolean lenEx = false;
        if (this.getSettings().isConnected() && (getSettings().getStatusFlags().ssCommandCode & CommandCodes.SsCommand.GS_COMMAND.getCode()) == CommandCodes.SsCommand.GS_COMMAND.getCode()) {
            if (longFrame) {
                len = 190;
            } else {
                if (this.getConfigInfo().loginBuffer.length > 30) {
                    return false;
                }
                len = 160;
            }
            command = new byte[len];
            lenEx = true;
        } else {
            len = 119;
            command = new byte[len];
        }
        // Header block: server code, network type, channelParts[0] high byte first,
        // channelParts[1], sequence, four IP bytes, then the port high byte first. Port 5000 gives
        // 19 and 136.
        command[0] = (byte) CommHub.toServerCode(config.getDeviceType());
        command[1] = (byte) config.networkType.getValue();
        command[2] = (byte) (config.channelParts[0] >> 8);
        command[3] = (byte) (config.channelParts[0]);
        command[4] = (byte) (config.channelParts[1]);
        command[5] = (byte) config.getSequence();
        System.arraycopy(config.ipBytes, 0, command, 6, 4);
        command[10] = (byte) ((short) config.getPort() >> 8);
        command[11] = (byte) config.getPort();

        command[12] = (byte) (config.enabled ? 1 : 0);

        // MAC goes at 13 to 28, server name at 29 to 58 and device id at 89 to 118; each array
        // must hold at least that many chars.
        for (int j = 0; j < 16; j++) {
            command[j + 13] = (byte) this.getConfigInfo().macAddress[j];
        }
        for (int j = 0; j < 30; j++) {
            command[j + 29] = (byte) this.getConfigInfo().serverName[j];
            command[j + 89] = (byte) this.getConfigInfo().deviceId[j];
        }

        // Only 29 login chars fit between 59 and 87, and byte 88 is cleared. The read side treats
        // a 0 at 87 followed by 0xAA at 88 as the mark of an extended login.
        for (int j = 0; j < 29; j++) {
            command[j + 59] = (byte) this.getConfigInfo().loginBuffer[j];
        }
        command[88] = (byte) 0;
        // The ip-resolve flag at 119 and the 40-char host name at 120 to 159 exist only in the
        // larger frames, under the same test that chose them.
        if (this.getSettings().isConnected() && (getSettings().getStatusFlags().ssCommandCode & CommandCodes.SsCommand.GS_COMMAND.getCode()) == CommandCodes.SsCommand.GS_COMMAND.getCode()) {
            command[119] = (byte) (this.getConfigInfo().ipResolveFailed ? 1 : 0);
            for (int j = 0; j < 40; j++) //添加主机域名字符
            {
                command[j + 120] = (byte) this.getConfigInfo().hostName[j];
            }
        }
        // Extended login: the marker goes into 87 and 88, and login chars 28 to 57 go into 160 to
        // 189. Char 28 is first written at 87 and then replaced by the marker, so it travels only
        // in the continuation; byte 189 is cleared afterwards.
        if (this.getConfigInfo().loginBuffer.length > 30 && lenEx) {
            command[87] = (byte) 0;
            command[88] = (byte) 0xAA;
            for (int j = 0; j < 30; j++) {
                command[j + 160] = (byte) this.getConfigInfo().loginBuffer[j + 28];
            }
            command[189] = (byte) 0;
        }

        return sendCommand(ProtocolZhdGps.buildCommand("$$GC", command), new byte[1024], 4000, 3000);

    }

    /**
     * Builds the same $$GC layout as sendGprsConfig for the newer receiver families and waits up
     * to 5000 ms instead of 4000. Its extended-login loop copies 29 continuation chars, so byte
     * 188 holds the last copied char and 189 is cleared.
     */
    private boolean sendGprsConfigAlt() {
        byte[] command;
        int len = 0;
        ReceiverConfig config = this.getConfigInfo();
        boolean lenEx = false;
        if (this.getSettings().isConnected() && (getSettings().getStatusFlags().ssCommandCode & CommandCodes.SsCommand.GS_COMMAND.getCode()) == CommandCodes.SsCommand.GS_COMMAND.getCode()) {
            if (longFrame) {
                len = 190;
            } else {
                if (this.getConfigInfo().loginBuffer.length > 30) {
                    return false;
                }
                len = 160;
            }
            command = new byte[len];
            lenEx = true;
        } else {
            len = 119;
            command = new byte[len];
        }
        command[0] = (byte) CommHub.toServerCode(config.getDeviceType());
        command[1] = (byte) config.networkType.getValue();
        command[2] = (byte) (config.channelParts[0] >> 8);
        command[3] = (byte) (config.channelParts[0]);
        command[4] = (byte) (config.channelParts[1]);
        command[5] = (byte) config.getSequence();
        System.arraycopy(config.ipBytes, 0, command, 6, 4);
        command[10] = (byte) ((short) config.getPort() >> 8);
        command[11] = (byte) config.getPort();

        command[12] = (byte) (config.enabled ? 1 : 0);

        for (int j = 0; j < 16; j++) {
            command[j + 13] = (byte) this.getConfigInfo().macAddress[j];
        }
        for (int j = 0; j < 30; j++) {
            command[j + 29] = (byte) this.getConfigInfo().serverName[j];
            command[j + 89] = (byte) this.getConfigInfo().deviceId[j];
        }

        for (int j = 0; j < 29; j++) {
            command[j + 59] = (byte) this.getConfigInfo().loginBuffer[j];
        }
        command[88] = (byte) 0;
        if (this.getSettings().isConnected() && (getSettings().getStatusFlags().ssCommandCode & CommandCodes.SsCommand.GS_COMMAND.getCode()) == CommandCodes.SsCommand.GS_COMMAND.getCode()) {
            command[119] = (byte) (this.getConfigInfo().ipResolveFailed ? 1 : 0);
            for (int j = 0; j < 40; j++) //添加主机域名字符
            {
                command[j + 120] = (byte) this.getConfigInfo().hostName[j];
            }
        }
        if (this.getConfigInfo().loginBuffer.length > 30 && lenEx) {
            command[87] = (byte) 0;
            command[88] = (byte) 0xAA;
            for (int j = 0; j < 29; j++) {
                command[j + 160] = (byte) this.getConfigInfo().loginBuffer[j + 28];
            }
            command[189] = (byte) 0;
        }

        return sendCommand(ProtocolZhdGps.buildCommand("$$GC", command), new byte[1024], 5000, 3000);
    }


    /**
     * Same seven-byte block as sendSettings, except that byte 4 carries the modem signal quality
     * code. It uses the same $$VC or $$SI choice with longer timeouts.
     */
    private boolean sendLinkSettings() {
        byte[] cmd = new byte[7];
        cmd[0] = (byte) this.getSettings().getWorkMode().getValue();
        cmd[1] = (byte) this.getSettings().getLinkMode().getValue();
        cmd[2] = (byte) this.getSettings().getUpdateRate();
        cmd[3] = (byte) this.getSettings().getRetryCount();
        cmd[4] = (byte) this.getSettings().getModemInfo().signalQuality.getCode();
        cmd[5] = (byte) this.getSettings().getPrecision().getCode();
        cmd[6] = (byte) 0xff;
        byte[] response = new byte[1024];
        return this.protocolVersion == ProtocolVersion.Eight.getValue2() ? sendCommand(ProtocolZhdGps.buildCommand("$$VC", cmd), response, 5000, 3000) :
                sendCommand(ProtocolZhdGps.buildCommand("$$SI", cmd), response, 5000, 3000);

    }

    /**
     * Reads $$GC and fills ReceiverConfig from fixed reply offsets, each being the write side's
     * payload offset plus 6; readCommandConfig does the same with shorter timeouts. longFrame is
     * set from the reply length so the next write uses a frame of matching size.
     */
    private boolean readConfigAlt() {
        byte[] command = ProtocolZhdGps.buildCommand("$$GC", new byte[0]);
        byte[] buffer = new byte[1024];
        if (sendCommand(command, buffer, 4000, 2000)) {
            // Payload length from the frame's length field; it decides which optional parts below
            // are present.
            int length = ByteConverter.readUInt16(buffer, 4);
            getConfigInfo().setDeviceType(CommHub.codeToServerType(buffer[6] & 0xFF));
            getConfigInfo().networkType = ReceiverConfig.NetworkType.forValue(buffer[7] & 0xFF);
            // The two bytes are swapped before readUInt16, mirroring the high-byte-first order in
            // which the writers store channelParts[0] and the port.
            byte[] extra = new byte[2];
            extra[0] = buffer[9];
            extra[1] = buffer[8];
            getConfigInfo().channelParts[0] = ByteConverter.readUInt16(extra, 0);
            getConfigInfo().channelParts[1] = buffer[10] & 0xFF;
            getConfigInfo().setSequence(buffer[11] & 0xFF);
            System.arraycopy(buffer, 12, getConfigInfo().ipBytes, 0, 4);
            extra[0] = buffer[17];
            extra[1] = buffer[16];
            getConfigInfo().setPort(ByteConverter.readUInt16(extra, 0));
            getConfigInfo().enabled = buffer[18] == 1;
            for (int j = 0; j < 16; j++) {
                getConfigInfo().macAddress[j] = (char) (buffer[j + 19] & 0xFF);
            }

            Arrays.fill(getConfigInfo().serverName, 0, 30, (char) 0);

            char[] tmp = new char[30];
            for (int j = 0; j < 30; j++) {
                getConfigInfo().serverName[j] = (char) (buffer[j + 35] & 0xFF);
                tmp[j] = (char) (buffer[j + 65] & 0xFF);
                getConfigInfo().deviceId[j] = (char) (buffer[j + 95] & 0xFF);
            }

            if (length > 160) {
                longFrame = true;
            } else {
                longFrame = false;
            }
            // tmp holds reply bytes 65 to 94, and a 0 in slot 28 with 0xAA in slot 29 is the
            // extended-login marker the GPRS writers put there. The 58-char buffer first takes all
            // 30 chars, then slots 28 to 57 are overwritten by reply bytes 166 to 195, which
            // replaces the marker.
            if (tmp[28] == 0 && tmp[29] == (char) 0xAA) {
                getConfigInfo().loginBuffer = new char[58];
                System.arraycopy(tmp, 0, getConfigInfo().loginBuffer, 0, 30);
                for (int j = 0; j < 30; j++) {
                    getConfigInfo().loginBuffer[j + 28] = (char) (buffer[j + 166] & 0xFF);
                }
            } else {
                getConfigInfo().loginBuffer = new char[30];
                System.arraycopy(tmp, 0, getConfigInfo().loginBuffer, 0, 30);
            }

            // Replies longer than 125 payload bytes carry the ip-resolve flag at 125 and a 40-char
            // host name at 126 to 165. NUL chars in that range remain in the string.
            if (length > 125) {
                getConfigInfo().ipResolveFailed = buffer[125] == 1;
                char[] charArr = new char[40];
                for (int j = 126; j < 166; j++) {
                    charArr[j - 126] = (char) (buffer[j] & 0xFF);
                }
                String hostName = new String(charArr);
                getConfigInfo().setHostName(hostName);
            }
            return true;
        } else {
            return false;
        }
    }

    private void setConfigInfo(ReceiverConfig configInfo) {
        getMessage().setConfig(configInfo);
    }

    private void setWaiting(boolean value) {
        this.waiting = value;
    }

    /**
     * Reads the receiver state for the older families. It sends $$SI first; a reply whose byte 6
     * is 0 switches to the version 8 layout, sends $$VC and decodes that reply instead. Otherwise
     * the $$SI reply itself is decoded with the version 7 layout. Passing false for readLinkMode
     * keeps the current link mode.
     */
    private boolean readLegacySettings(boolean readLinkMode) {
        byte[] command = ProtocolZhdGps.buildCommand("$$SI", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 1500, 500)) {
            if (response[6] == 0) {
                this.protocolVersion = ProtocolVersion.Eight.getValue2();
                command = ProtocolZhdGps.buildCommand("$$VC", new byte[0]);
                if (sendCommand(command, response, 4000, 2000)) {
                    getSettings().setDescription("");
                    // The description is protocolVersion chars from index 6, so in the version 8
                    // layout the fields start at 14 and firmware level sits at 14 + 5 = 19.
                    for (int i = 6; i < this.protocolVersion + 6; i++) {
                        getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
                    }

                    getSettings().setFirmwareLevel(((double) (response[this.protocolVersion + 6 + 5] & 0xFF)) / 10.0);
                    getSettings().setProtocolVersion(((double) (response[this.protocolVersion + 6 + 6] & 0xFF)) / 10.0);
                    getSettings().setRetryCount(response[this.protocolVersion + 6 + 8] & 0xFF);
                    getSettings().setUiLanguage(Language.fromCode(response[this.protocolVersion + 6 + 9] & 0xFF));
                    getSettings().setWorkMode(EnumWorkMode.forValue(response[this.protocolVersion + 6 + 15] & 0xFF));
                    if (readLinkMode) {
                        getSettings().setLinkMode(EnumDataLinkMode.forValue(response[this.protocolVersion + 6 + 16] & 0xFF));
                    }
                    getSettings().setUpdateRate(response[this.protocolVersion + 6 + 17] & 0xFF);
                    getSettings().setChannelCount(response[this.protocolVersion + 6 + 18] & 0xFF);
                    getSettings().setCoordX((double) (response[this.protocolVersion + 6 + 19] & 0xFF));
                    getSettings().setCoordY((double) (response[this.protocolVersion + 6 + 20] & 0xFF));
                    getSettings().setCoordZ((double) (response[this.protocolVersion + 6 + 21] & 0xFF));
                    // Payload length. Precision is read only when the reply reaches index 14 + 34
                    // = 48, which needs at least 8 + 35 = 43 payload bytes.
                    int responseLength = ((response[4] & 0xFF) + (response[5] & 0xFF) * 256);
                    if (responseLength >= this.protocolVersion + 35) {
                        // Only codes 1 and 2 are taken from the reply; any other value means HIGH.
                        getSettings().setPrecision((response[this.protocolVersion + 6 + 34] == 1 || response[this.protocolVersion + 6 + 34] == 2) ? Priority.fromCode(response[6 + this.protocolVersion + 34] & 0xFF) : Priority.HIGH);
                    }

                    return true;
                } else {
                    return false;
                }

            } else {
                // Version 7 layout: a seven-char description, then consecutive bytes from index 13
                // for firmware, protocol version, language, work mode, link mode, update rate,
                // channels and three coordinate bytes.
                this.protocolVersion = ProtocolVersion.Seven.getValue2();
                getSettings().setDescription("");
                for (int i = 6; i < this.protocolVersion + 6; i++) {
                    getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
                }

                getSettings().setFirmwareLevel(((double) (response[this.protocolVersion + 6] & 0xFF)) / 10.0);
                getSettings().setProtocolVersion(((double) (response[this.protocolVersion + 6 + 1] & 0xFF)) / 10.0);
                getSettings().setUiLanguage(Language.fromCode(response[this.protocolVersion + 6 + 2] & 0xFF));
                getSettings().setWorkMode(EnumWorkMode.forValue(response[this.protocolVersion + 6 + 3] & 0xFF));
                if (readLinkMode) {
                    getSettings().setLinkMode(EnumDataLinkMode.forValue(response[this.protocolVersion + 6 + 4] & 0xFF));
                }
                getSettings().setUpdateRate(response[this.protocolVersion + 6 + 5] & 0xFF);
                getSettings().setChannelCount(response[this.protocolVersion + 6 + 6] & 0xFF);
                getSettings().setCoordX((double) (response[this.protocolVersion + 6 + 7] & 0xFF));
                getSettings().setCoordY((double) (response[this.protocolVersion + 6 + 8] & 0xFF));
                getSettings().setCoordZ((double) (response[this.protocolVersion + 6 + 9] & 0xFF));
                // Precision at reply index 35 is read only when the payload has at least 30 bytes,
                // that is, when payload byte 29 exists.
                int responseLength = ((response[4] & 0xFF) + (response[5] & 0xFF) * 256);
                if (responseLength >= 30) {
                    if (response[6 + 29] == 1 || response[6 + 29] == 2) {
                        getSettings().setPrecision(Priority.fromCode(response[6 + 29]));
                    } else {
                        getSettings().setPrecision(Priority.HIGH);
                    }
                }
                return true;
            }

        } else {
            return false;
        }
    }

    /**
     * Decodes the version 8 $$VC reply directly, without the $$SI probe, including modem details
     * and the mode flag bits. connect takes this path for the wifi family.
     */
    private boolean readEightByteSettings(boolean readLinkMode) {
        this.protocolVersion = ProtocolVersion.Eight.getValue2();
        byte[] command = ProtocolZhdGps.buildCommand("$$VC", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            getSettings().setDescription("");
            for (int i = 6; i < this.protocolVersion + 6; i++) {
                getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
            }
            getSettings().setFirmwareLevel(((double) (response[this.protocolVersion + 6 + 5] & 0xFF)) / 10.0);
            getSettings().setProtocolVersion(((double) (response[this.protocolVersion + 6 + 6] & 0xFF)) / 10.0);
            // 0 means English, 1 Chinese, and any other value Other.
            byte languageIndex = response[this.protocolVersion + 6 + 7];
            getSettings().setLanguage(languageIndex == 0 ? LanguageType.English :
                    (languageIndex == 1 ? LanguageType.Chinese : LanguageType.Other));
            getSettings().setRetryCount(response[this.protocolVersion + 6 + 8] & 0xFF);
            getSettings().setUiLanguage(Language.fromCode(response[this.protocolVersion + 6 + 9] & 0xFF));
            getSettings().setWorkMode(EnumWorkMode.forValue(response[this.protocolVersion + 6 + 15] & 0xFF));
            if (readLinkMode) {
                getSettings().setLinkMode(EnumDataLinkMode.forValue(response[this.protocolVersion + 6 + 16] & 0xFF));
            }
            getSettings().setUpdateRate(response[this.protocolVersion + 6 + 17] & 0xFF);
            getSettings().setChannelCount(response[this.protocolVersion + 6 + 18] & 0xFF);
            getSettings().setCoordX((double) (response[this.protocolVersion + 6 + 19] & 0xFF));
            getSettings().setCoordY((double) (response[this.protocolVersion + 6 + 20] & 0xFF));
            getSettings().setCoordZ((double) (response[this.protocolVersion + 6 + 21] & 0xFF));

            // Modem fields in this layout: version text at 36 to 42, signal level and baud rate in
            // tenths at 43 and 44, type at 45, quality at 46 and state at 47. They are copied only
            // when the state is not None; otherwise the modem info is reset.
            getSettings().getModemInfo().state = ModemStatus.ModemState.fromCode(response[this.protocolVersion + 6 + 33] & 0xFF);
            getSettings().setPrecision((response[this.protocolVersion + 6 + 34] == 1 || response[this.protocolVersion + 6 + 34] == 2) ? Priority.fromCode(response[this.protocolVersion + 6 + 34] & 0xFF) : Priority.HIGH);

            if (getSettings().getModemInfo().state != ModemStatus.ModemState.None) {
                getSettings().getModemInfo().modemVersion = "";
                for (int i = this.protocolVersion + 6 + 22; i < this.protocolVersion + 6 + 29; i++) {
                    getSettings().getModemInfo().modemVersion += (char) (response[i] & 0xFF);
                }
                getSettings().getModemInfo().signalLevel = ((double) (response[this.protocolVersion + 6 + 29] & 0xFF)) / 10.0;
                getSettings().getModemInfo().baudRate = ((double) (response[this.protocolVersion + 6 + 30] & 0xFF)) / 10.0;
                getSettings().getModemInfo().modemType = ModemStatus.ModemType.fromCode(response[this.protocolVersion + 6 + 31] & 0xFF);
                getSettings().getModemInfo().signalQuality = ModemStatus.SignalLevel.fromCode(response[this.protocolVersion + 6 + 32] & 0xFF);
            } else {
                getSettings().getModemInfo().reset();
            }

            // reset runs first so that any flag fields not assigned below start from their
            // defaults.
            getSettings().getModeFlags().reset();
            // Flag bytes sit at 50, 51 and 52; only the high nibble of byte 52 is used here.
            int index1 = this.protocolVersion + 6 + 36;
            int index2 = this.protocolVersion + 6 + 37;
            int index3 = this.protocolVersion + 6 + 38;
            getSettings().getModeFlags().flagB = ((response[index3] >> 4) & 1) == 1;
            getSettings().getModeFlags().flagC = ((response[index3] >> 5) & 1) == 1;
            getSettings().getModeFlags().flagD = ((response[index3] >> 6) & 1) == 1;
            getSettings().getModeFlags().flagE = ((response[index3] >> 7) & 1) == 1;
            getSettings().getModeFlags().flagF = ((response[index2]) & 1) == 1;
            getSettings().getModeFlags().flagG = ((response[index2] >> 1) & 1) == 1;
            getSettings().getModeFlags().flagH = ((response[index2] >> 2) & 1) == 1;
            getSettings().getModeFlags().flagI = ((response[index2] >> 3) & 1) == 1;
            getSettings().getModeFlags().flagJ = ((response[index2] >> 4) & 1) == 1;
            getSettings().getModeFlags().flagN = ((response[index2] >> 5) & 1) == 1;
            getSettings().getModeFlags().flagO = ((response[index2] >> 6) & 1) == 1;
            getSettings().getModeFlags().flagP = ((response[index2] >> 7) & 1) == 1;
            getSettings().getModeFlags().flagM = ((response[index1]) & 1) == 1;
            getSettings().getModeFlags().flagL = ((response[index1] >> 1) & 1) == 1;
            getSettings().getModeFlags().flagK = ((response[index1] >> 2) & 1) == 1;
            // These two are true when their bit is clear, the reverse of the other flags.
            getSettings().getModeFlags().flagQ = ((response[index1] >> 3) & 1) == 0;
            getSettings().getModeFlags().flagR = ((response[index1] >> 4) & 1) == 0;

            // The model code is read from index 22, the same byte that supplied the retry count.
            getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(response[this.protocolVersion + 6 + 8] & 0xFF);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same $$SI probe and layouts as readLegacySettings, with longer timeouts. It adds modem
     * details and, for receivers where isIrtk is true, the mode flags and model; other receivers
     * get their flags reset instead.
     */
    private boolean readSettingsFull(boolean readLinkMode) {
        byte[] command = ProtocolZhdGps.buildCommand("$$SI", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[6] == 0) {
                this.protocolVersion = ProtocolVersion.Eight.getValue2();
                command = ProtocolZhdGps.buildCommand("$$VC", new byte[0]);
                if (sendCommand(command, response, 4000, 2000)) {
                    getSettings().setDescription("");
                    for (int i = 6; i < this.protocolVersion + 6; i++) {
                        getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
                    }
                    getSettings().setFirmwareLevel(((double) (response[this.protocolVersion + 6 + 5] & 0xFF)) / 10.0);
                    getSettings().setProtocolVersion(((double) (response[this.protocolVersion + 6 + 6] & 0xFF)) / 10.0);
                    byte languageIndex = response[this.protocolVersion + 6 + 7];
                    getSettings().setLanguage(languageIndex == 0 ? LanguageType.English :
                            (languageIndex == 1 ? LanguageType.Chinese : LanguageType.Other));
                    getSettings().setRetryCount(response[this.protocolVersion + 6 + 8] & 0xFF);
                    getSettings().setUiLanguage(Language.fromCode(response[this.protocolVersion + 6 + 9] & 0xFF));
                    getSettings().setWorkMode(EnumWorkMode.forValue(response[this.protocolVersion + 6 + 15] & 0xFF));
                    if (readLinkMode) {
                        getSettings().setLinkMode(EnumDataLinkMode.forValue(response[this.protocolVersion + 6 + 16] & 0xFF));
                    }
                    getSettings().setUpdateRate(response[this.protocolVersion + 6 + 17] & 0xFF);
                    getSettings().setChannelCount(response[this.protocolVersion + 6 + 18] & 0xFF);
                    getSettings().setCoordX((double) (response[this.protocolVersion + 6 + 19] & 0xFF));
                    getSettings().setCoordY((double) (response[this.protocolVersion + 6 + 20] & 0xFF));
                    getSettings().setCoordZ((double) (response[this.protocolVersion + 6 + 21] & 0xFF));
                    getSettings().getModemInfo().state = ModemStatus.ModemState.fromCode(response[this.protocolVersion + 6 + 33] & 0xFF);
                    getSettings().setPrecision((response[this.protocolVersion + 6 + 34] == 1 || response[this.protocolVersion + 6 + 34] == 2) ? Priority.fromCode(response[this.protocolVersion + 6 + 34] & 0xFF) : Priority.HIGH);
                    if (getSettings().getModemInfo().state != ModemStatus.ModemState.None) {
                        getSettings().getModemInfo().modemVersion = "";
                        for (int i = this.protocolVersion + 6 + 22; i < this.protocolVersion + 6 + 29; i++) {
                            getSettings().getModemInfo().modemVersion += (char) (response[i] & 0xFF);
                        }
                        getSettings().getModemInfo().signalLevel = (double) (response[this.protocolVersion + 6 + 29] & 0xFF) / 10;
                        getSettings().getModemInfo().baudRate = (double) (response[this.protocolVersion + 6 + 30] & 0xFF) / 10;
                        getSettings().getModemInfo().modemType = ModemStatus.ModemType.fromCode(response[this.protocolVersion + 6 + 31] & 0xFF);
                        getSettings().getModemInfo().signalQuality = ModemStatus.SignalLevel.fromCode(response[this.protocolVersion + 6 + 32] & 0xFF);
                    } else {
                        getSettings().getModemInfo().reset();
                    }

                    if (isIrtk()) {
                        int index1 = this.protocolVersion + 6 + 36;
                        int index2 = this.protocolVersion + 6 + 37;
                        int index3 = this.protocolVersion + 6 + 38;
                        getSettings().getModeFlags().flagB = ((response[index3] >> 4) & 1) == 1;
                        getSettings().getModeFlags().flagC = ((response[index3] >> 5) & 1) == 1;
                        getSettings().getModeFlags().flagD = ((response[index3] >> 6) & 1) == 1;
                        getSettings().getModeFlags().flagE = ((response[index3] >> 7) & 1) == 1;
                        getSettings().getModeFlags().flagF = ((response[index2]) & 1) == 1;
                        getSettings().getModeFlags().flagG = ((response[index2] >> 1) & 1) == 1;
                        getSettings().getModeFlags().flagH = ((response[index2] >> 2) & 1) == 1;
                        getSettings().getModeFlags().flagI = ((response[index2] >> 3) & 1) == 1;
                        getSettings().getModeFlags().flagJ = ((response[index2] >> 4) & 1) == 1;
                        // Receivers failing supportsFeatureAt3Point3 report only the lower flag
                        // bits. The remaining flags are derived from the version tests, and the
                        // model from the low nibble of byte 52.
                        if (!getSettings().supportsFeatureAt3Point3()) {
                            getSettings().getModeFlags().flagN = isHpcEnabled() || isOuterLinkEnabled();
                            getSettings().getModeFlags().flagO = false;
                            getSettings().getModeFlags().flagP = false;
                            getSettings().getModeFlags().flagM = isHpcEnabled() || isOuterLinkEnabled();
                            getSettings().getModeFlags().flagL = isNetworkMode();
                            getSettings().getModeFlags().flagK = !(isZhdEnabled() || isCorsEnabled());
                            getSettings().getModeFlags().flagQ = true;
                            getSettings().getModeFlags().flagR = true;
                            // Raw codes are moved into a different numbering: 1 to 6 add 9 and 7
                            // or more add 13. So 3 becomes 12, 8 becomes 21, and 0 stays 0.
                            int rawModel = response[index3] & 0x0F;
                            if (rawModel > 0 && rawModel < 7) {
                                rawModel += 9;
                            } else if (rawModel >= 7) {
                                rawModel += 13;
                            }
                            getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(rawModel);
                            return true;
                        } else {
                            getSettings().getModeFlags().flagN = ((response[index2] >> 5) & 1) == 1;
                            getSettings().getModeFlags().flagO = ((response[index2] >> 6) & 1) == 1;
                            getSettings().getModeFlags().flagP = ((response[index2] >> 7) & 1) == 1;
                            getSettings().getModeFlags().flagM = ((response[index1]) & 1) == 1;
                            getSettings().getModeFlags().flagL = ((response[index1] >> 1) & 1) == 1;
                            getSettings().getModeFlags().flagK = ((response[index1] >> 2) & 1) == 1;
                            getSettings().getModeFlags().flagQ = ((response[index1] >> 3) & 1) == 0;
                            getSettings().getModeFlags().flagR = ((response[index1] >> 4) & 1) == 0;
                            getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(response[this.protocolVersion + 6 + 8] & 0xFF);
                        }
                    } else {
                        getSettings().getModeFlags().reset();
                        getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(response[this.protocolVersion + 6 + 8] & 0xFF);
                    }
                    return true;
                } else {
                    return false;
                }

            } else {
                // Version 7 layout with modem details: modem version at 23 to 29, signal and baud
                // rate at 30 and 31, type at 32, quality at 33, state at 34 and precision at 35.
                this.protocolVersion = ProtocolVersion.Seven.getValue2();
                getSettings().setDescription("");
                for (int i = 6; i < this.protocolVersion + 6; i++) {
                    getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
                }
                getSettings().setFirmwareLevel(((double) (response[this.protocolVersion + 6] & 0xFF)) / 10.0);
                getSettings().setProtocolVersion(((double) (response[this.protocolVersion + 6 + 1] & 0xFF)) / 10.0);
                getSettings().setUiLanguage(Language.fromCode(response[this.protocolVersion + 6 + 2] & 0xFF));
                getSettings().setWorkMode(EnumWorkMode.forValue(response[this.protocolVersion + 6 + 3] & 0xFF));
                if (readLinkMode) {
                    getSettings().setLinkMode(EnumDataLinkMode.forValue(response[this.protocolVersion + 6 + 4] & 0xFF));
                }
                getSettings().setUpdateRate(response[this.protocolVersion + 6 + 5] & 0xFF);
                getSettings().setChannelCount(response[this.protocolVersion + 6 + 6] & 0xFF);
                getSettings().setCoordX((double) (response[this.protocolVersion + 6 + 7] & 0xFF));
                getSettings().setCoordY((double) (response[this.protocolVersion + 6 + 8] & 0xFF));
                getSettings().setCoordZ((double) (response[this.protocolVersion + 6 + 9] & 0xFF));
                getSettings().getModemInfo().state = ModemStatus.ModemState.fromCode(response[this.protocolVersion + 6 + 21] & 0xFF);
                getSettings().setPrecision((response[this.protocolVersion + 6 + 22] == 1 || response[this.protocolVersion + 6 + 22] == 2) ? Priority.fromCode(response[this.protocolVersion + 6 + 22] & 0xFF) : Priority.HIGH);
                if (getSettings().getModemInfo().state != ModemStatus.ModemState.None) {
                    getSettings().getModemInfo().modemVersion = "";
                    for (int i = this.protocolVersion + 6 + 10; i < this.protocolVersion + 6 + 17; i++) {
                        getSettings().getModemInfo().modemVersion += (char) (response[i] & 0xFF);
                    }
                    getSettings().getModemInfo().signalLevel = (double) (response[this.protocolVersion + 6 + 17] & 0xFF) / 10;
                    getSettings().getModemInfo().baudRate = (double) (response[this.protocolVersion + 6 + 18] & 0xFF) / 10;
                    getSettings().getModemInfo().modemType = ModemStatus.ModemType.fromCode(response[this.protocolVersion + 6 + 19] & 0xFF);
                    getSettings().getModemInfo().signalQuality = ModemStatus.SignalLevel.fromCode(response[this.protocolVersion + 6 + 20] & 0xFF);
                } else {
                    getSettings().getModemInfo().reset();
                }
                // Flag byte 38 holds the lower flag bits. Byte 39 holds the model in its low
                // nibble, with four more flags above it.
                if (isIrtk()) {
                    int index1 = this.protocolVersion + 6 + 25;
                    int index2 = this.protocolVersion + 6 + 26;
                    getSettings().getModeFlags().flagF = ((response[index1]) & 1) == 1;
                    getSettings().getModeFlags().flagG = ((response[index1] >> 1) & 1) == 1;
                    getSettings().getModeFlags().flagH = ((response[index1] >> 2) & 1) == 1;
                    getSettings().getModeFlags().flagI = ((response[index1] >> 3) & 1) == 1;
                    getSettings().getModeFlags().flagJ = ((response[index1] >> 4) & 1) == 1;
                    getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(response[index2] & 0x0F);
                    getSettings().getModeFlags().flagB = ((response[index2] >> 4) & 1) == 1;
                    getSettings().getModeFlags().flagC = ((response[index2] >> 5) & 1) == 1;
                    getSettings().getModeFlags().flagD = ((response[index2] >> 6) & 1) == 1;
                    getSettings().getModeFlags().flagE = ((response[index2] >> 7) & 1) == 1;

                }
                return true;
            }

        } else {
            return false;
        }
    }

    /**
     * Each predicate below only forwards to a version test on the receiver state. connect,
     * connectSimple, applySettings, readSettingsAll and applyDataLink test them in a fixed order,
     * so a receiver that passes several tests is handled by the first branch it matches.
     */
    public boolean isLegacyDevice() {
        return getSettings().isVersionAtLeast8();
    }

    public boolean isReceiverEnabled() {
        return getSettings().isVersionAtLeast9();
    }

    public boolean isIrtk() {
        return getSettings().isVersion9Point0();
    }

    public boolean isNetworkMode() {
        return getSettings().isVersion9Point1();
    }

    public boolean isHpcEnabled() {
        return getSettings().isVersion9Point2();
    }

    public boolean isOuterLinkEnabled() {
        return getSettings().isVersion9Point3();
    }

    public boolean isCorsEnabled() {
        return getSettings().isVersion8Point0();
    }

    public boolean isZhdEnabled() {
        return getSettings().isVersion8Point1();
    }

    public boolean isFixedMode() {
        return getSettings().isVersion8Point2();
    }

    public boolean isWifiDevice() {
        return getSettings().isVersionInFiveSeries();
    }

    /**
     * Reads $$GC and turns it into a DiffServerInfo according to the server type in byte 6. Type 0
     * gives address, port, user name, password and mount point; type 1 gives address, port, user
     * group and work group; type 3 gives an empty object. Any other code returns null, as does a
     * failed exchange.
     */
    public DiffServerInfo readDiffServerInfo() {
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$GC", new byte[0]), response, 4000, 2000)) {
            DiffServerInfo serverInfo = null;
            String ip = "";
            // Byte 125 is the ip-resolve flag. 0 means the four bytes at 12 to 15 form a dotted
            // address; anything else means host name text from 126, at most 40 bytes up to the
            // first NUL.
            if (response[125] == 0) {
                ip = Integer.toString(response[12] & 0xFF) + "." + Integer.toString(response[13] & 0xFF) + "."
                        + Integer.toString(response[14] & 0xFF) + "." + Integer.toString(response[15] & 0xFF);
            } else {
                int i = 0;
                for (; response[126 + i] != 0 && i < 40; i++) ;
                byte[] ipBytes = new byte[i];
                System.arraycopy(response, 126, ipBytes, 0, i);
                ip = new String(ipBytes);
            }

            // The port is stored high byte first, the reverse of the frame length field.
            int port = (response[16] & 0xFF) * 256 + (response[17] & 0xFF);

            // The strings reuse the generic $$GC fields: user name in the login field at 65,
            // password in the login continuation at 166, and mount point in the device id field at
            // 95. Each stops at a NUL or after 30 bytes.
            if (response[6] == 0) {
                String mountPoint = "";
                String userName = "";
                String password = "";
                int i = 0;
                for (; response[65 + i] != 0 && i < 30; i++) ;
                byte[] userNameBytes = new byte[i];
                System.arraycopy(response, 65, userNameBytes, 0, i);
                userName = new String(userNameBytes);

                int j = 0;
                for (; response[166 + j] != 0 && j < 30; j++) ;
                byte[] passwordBytes = new byte[j];
                System.arraycopy(response, 166, passwordBytes, 0, j);
                password = new String(passwordBytes);

                int k = 0;
                for (; response[95 + k] != 0 && k < 30; k++) ;
                byte[] mountPointBytes = new byte[k];
                System.arraycopy(response, 95, mountPointBytes, 0, k);
                mountPoint = new String(mountPointBytes);

                serverInfo = new DiffServerInfo(ip, port, userName, password, mountPoint);
            } else if (response[6] == 1) {
                String userGroup = "";
                // A 24-bit number in bytes 8 to 10, high byte first, printed one digit at a time
                // with leading zeros; 1234 becomes 0001234.
                int userGroupNumber = (response[8] & 0xFF) * 65536 + (response[9] & 0xFF) * 256 + (response[10] & 0xFF);
                int digit = 0;
                digit = userGroupNumber / 1000000;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 / 100000;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 % 100000 / 10000;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 % 100000 % 10000 / 1000;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 % 100000 % 10000 % 1000 / 100;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
                userGroup += Integer.toString(digit);
                digit = userGroupNumber % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
                userGroup += Integer.toString(digit);

                int workGroup = response[11] & 0xFF;
                // The RTCM format is not part of the reply, so format code 0 is always used.
                serverInfo = new DiffServerInfo(ip, port, userGroup, workGroup, EnumRtcmFormat.fromInt(0));
            } else if (response[6] == 3) {
                serverInfo = new DiffServerInfo();
            }

            return serverInfo;
        } else {
            return null;
        }
    }

    /**
     * Reads $$Vc, takes an eight-char description from bytes 6 to 13 and builds a date from bytes
     * 14 to 17. The date is stored at 23:59:59 local time as the start time and also copied to
     * CommHub.lastFixTime.
     */
    public final boolean readWshEndDay() {
        byte[] response = new byte[512];
        if (sendCommand(buildCommand("$$Vc", new byte[0]), response, 4000, 2000)) {
            getSettings().setDescription("");
            for (int i = 6; i < 14; i++) {
                getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
            }
            // The year is a hundreds byte and a remainder byte, c * 100 + y. An out-of-range year,
            // month or day falls back to 1970, 1 and 1 instead of failing.
            int iYear = (response[14] & 0xFF) * 100 + (response[15] & 0xFF);
            int iMonth = response[16] & 0xFF;
            int iDay = response[17] & 0xFF;
            if (iYear < 1970 || iYear > 2999) {
                iYear = 1970;
            }
            if (iMonth < 1 || iMonth > 12) {
                iMonth = 1;
            }
            if (iDay < 1 || iDay > 31) {
                iDay = 1;
            }
            try {
                // The Date constructor counts years from 1900 and months from 0, hence the two
                // subtractions.
                getSettings().setStartTime(new Date(iYear - 1900, iMonth - 1, iDay, 23, 59, 59));
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getWshEndDay");
                getSettings().setStartTime(new Date(0L));
            }
            CommHub.lastFixTime = getSettings().getStartTime();
            return true;
        }
        return false;
    }

    /**
     * Reads the receiver state by whichever route matches its version. The loop runs at most
     * twice: if no branch matches, readSettingsSimple refreshes the protocol version from $$SV and
     * the tests are tried again. A failed $$SV, or a second pass with no match, ends with false.
     */
    public boolean connect() {
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            // Version 5 receivers use the $$Wr or $$VC, $$SV, $$SD sequence in initConnection.
            if (getSettings().getProtocolVersion() == 5) {
                success = this.initConnection();
                break;
            } else if (isLegacyDevice()) {
                success = readLegacySettings(true);
                break;
            } else if (isReceiverEnabled() || isIrtk()) {
                success = readSettingsFull(true);
                break;
            } else if (isWifiDevice()) {
                success = readEightByteSettings(true);
                break;
            } else if (readSettingsSimple()) {

            } else {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Same dispatch as connect, but it keeps the current link mode, and for version 5 it only
     * rereads $$SD.
     */
    public boolean connectSimple() {
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            if (getSettings().getProtocolVersion() == 5) {
                success = readSdStatus();
                break;
            } else if (isLegacyDevice()) {
                success = readLegacySettings(false);
                break;
            } else if (isReceiverEnabled() || isIrtk()) {
                success = readSettingsFull(false);
                break;
            } else if (isWifiDevice()) {
                success = readEightByteSettings(false);
                break;
            } else if (readSettingsSimple()) {
            } else {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Write counterpart of connect: sends the work settings by the route matching the version,
     * with the same two-pass fallback through readSettingsSimple.
     */
    public boolean applySettings() {
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            if (getSettings().getProtocolVersion() == 5) {
                success = sendWorkSettings();
                break;
            } else if (isLegacyDevice()) {
                success = sendSettings();
                break;
            } else if (isReceiverEnabled() || isIrtk() || isWifiDevice()) {
                success = sendLinkSettings();
                break;
            } else if (readSettingsSimple()) {
            } else {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Decodes the $$Vc reply at fixed offsets for an eight-char description and switches the
     * layout field to version 8. Besides the settings, it writes a firmware version string into
     * the device status reached through CommHub.getGps().
     */
    public boolean readVersionInfo(boolean readLinkMode) {
        this.protocolVersion = ProtocolVersion.Eight.getValue2();
        byte[] response = new byte[1024];
        byte[] command = ProtocolZhdGps.buildCommand("$$Vc", new byte[0]);
        if (sendCommand(command, response, 4000, 2000)) {
            getSettings().setDescription("");
            for (int i = 6; i < 14; i++) {
                getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
            }
            getSettings().setFirmwareLevel(0.0);
            // Here the firmware level is a 24-bit integer from bytes 19 to 21, high byte first: 1,
            // 2 and 3 give 65536 + 512 + 3 = 66051.
            getSettings().setFirmwareLevel((double) (((response[19] & 0xFF) << 16) + ((response[20] & 0xFF) << 8) + ((response[21] & 0xFF) << 0)));
            getSettings().setProtocolVersion((response[22] & 0xFF) / 10.0);
            byte languageIndex = response[23];
            getSettings().setLanguage(languageIndex == 0 ? LanguageType.English :
                    (languageIndex == 1 ? LanguageType.Chinese : LanguageType.Other));
            getSettings().setUiLanguage(Language.fromCode(response[25] & 0xFF));
            getSettings().setWorkMode(EnumWorkMode.forValue(response[31] & 0xFF));
            if (readLinkMode) {
                getSettings().setLinkMode(EnumDataLinkMode.forValue(response[32] & 0xFF));
            }
            getSettings().setUpdateRate(response[33] & 0xFF);
            getSettings().setChannelCount(response[34] & 0xFF);
            getSettings().setCoordX((double) (response[35] & 0xFF));
            getSettings().setCoordY((double) (response[36] & 0xFF));
            getSettings().setCoordZ((double) (response[37] & 0xFF));
            // Two bytes printed as major.minor, so 3 and 12 become "3.12".
            CommHub.getGps().getDevice().getStatus().getFirmware().value.version =
                    Integer.toString(response[45] & 0xFF) + "." + Integer.toString(response[46] & 0xFF);

            getSettings().getModeFlags().reset();
            getSettings().getModeFlags().flagB = ((response[55] >> 4) & 1) == 1;
            getSettings().getModeFlags().flagC = ((response[55] >> 5) & 1) == 1;
            getSettings().getModeFlags().flagD = ((response[55] >> 6) & 1) == 1;
            getSettings().getModeFlags().flagE = ((response[55] >> 7) & 1) == 1;
            getSettings().getModeFlags().flagF = ((response[53]) & 1) == 1;
            getSettings().getModeFlags().flagG = ((response[53] >> 1) & 1) == 1;
            getSettings().getModeFlags().flagH = ((response[53] >> 2) & 1) == 1;
            getSettings().getModeFlags().flagI = ((response[53] >> 3) & 1) == 1;
            getSettings().getModeFlags().flagJ = ((response[53] >> 4) & 1) == 1;
            getSettings().getModeFlags().flagN = ((response[53] >> 5) & 1) == 1;
            getSettings().getModeFlags().flagO = ((response[53] >> 6) & 1) == 1;
            getSettings().getModeFlags().flagP = ((response[53] >> 7) & 1) == 1;
            getSettings().getModeFlags().flagM = ((response[52]) & 1) == 1;
            getSettings().getModeFlags().flagL = ((response[52] >> 1) & 1) == 1;
            getSettings().getModeFlags().flagK = ((response[52] >> 2) & 1) == 1;
            // flagQ and flagR are set to fixed values here instead of being read from the reply.
            getSettings().getModeFlags().flagQ = false;
            getSettings().getModeFlags().flagR = true;
            // The model code comes from byte 22, the same byte as the protocol version.
            getSettings().getModeFlags().model = ReceiverStatus.ReceiverModel.fromCode(response[22] & 0xFF);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the network configuration by the route matching the version, with the same two-pass
     * fallback as connect. For the newer families, a WIFI network type also reads the $$GW wifi
     * settings, but only if $$GC succeeded. Version 5 goes to readRoverSetting, which returns true
     * without sending.
     */
    public final boolean readSettingsAll() {
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            if (getSettings().getProtocolVersion() == 5) {
                success = readRoverSetting();
                break;
            } else if (isLegacyDevice()) {
                success = readCommandConfig();
                break;
            } else if (isReceiverEnabled() || isIrtk()) {
                success = readConfigAlt();
                if (getConfigInfo().networkType == ReceiverConfig.NetworkType.WIFI && success) {
                    success = readWifiSettings();
                }
                break;
            } else if (readSettingsSimple()) {
            } else {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Same $$GC decoding as readConfigAlt, used for the legacy family with a 1500 ms overall
     * timeout and 500 ms per attempt.
     */
    private boolean readCommandConfig() {
        byte[] response = new byte[1024];
        byte[] command = ProtocolZhdGps.buildCommand("$$GC", new byte[0]);
        if (sendCommand(command, response, 1500, 500)) {
            int length = ByteConverter.readUInt16(response, 4);
            getConfigInfo().setDeviceType(CommHub.codeToServerType(response[6] & 0xFF));
            getConfigInfo().networkType = ReceiverConfig.NetworkType.forValue(response[7] & 0xFF);
            byte[] extra = new byte[2];
            extra[0] = response[9];
            extra[1] = response[8];
            getConfigInfo().channelParts[0] = ByteConverter.readUInt16(extra, 0);
            getConfigInfo().channelParts[1] = response[10] & 0xFF;
            getConfigInfo().setSequence(response[11] & 0xFF);
            System.arraycopy(response, 12, getConfigInfo().ipBytes, 0, 4);
            extra[0] = response[17];
            extra[1] = response[16];
            getConfigInfo().setPort(ByteConverter.readUInt16(extra, 0));
            getConfigInfo().enabled = response[18] == 1;
            for (int j = 0; j < 16; j++) {
                getConfigInfo().macAddress[j] = (char) (response[j + 19] & 0xFF);
            }
            Arrays.fill(getConfigInfo().serverName, 0, 30, (char) 0);
            char[] tmp = new char[30];
            for (int j = 0; j < 30; j++) {
                getConfigInfo().serverName[j] = (char) (response[j + 35] & 0xFF);
                tmp[j] = (char) (response[j + 65] & 0xFF);
                getConfigInfo().deviceId[j] = (char) (response[j + 95] & 0xFF);

            }
            if (length > 160) {
                longFrame = true;
            } else {
                longFrame = false;
            }
            if (tmp[28] == 0 && tmp[29] == (char) 0xAA) {
                getConfigInfo().loginBuffer = new char[58];
                System.arraycopy(tmp, 0, getConfigInfo().loginBuffer, 0, 30);
                for (int j = 0; j < 30; j++) {
                    getConfigInfo().loginBuffer[j + 28] = (char) (response[j + 166] & 0xFF);
                }
            } else {
                getConfigInfo().loginBuffer = new char[30];
                System.arraycopy(tmp, 0, getConfigInfo().loginBuffer, 0, 30);
            }
            if (length > 125) {
                getConfigInfo().ipResolveFailed = response[125] == 1;
                char[] charArr = new char[40];
                for (int j = 126; j < 166; j++) {
                    charArr[j - 126] = (char) (response[j] & 0xFF);
                }
                String hostName = new String(charArr);
                getConfigInfo().setHostName(hostName);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads two 50-character labels with $$GA. This only runs for the legacy or enabled families
     * at firmware 3.7 or higher, and for receivers where isIrtk is true; other receivers are left
     * untouched and true is returned.
     */
    public final boolean readVpnLink() {
        byte[] response = new byte[1024];
        if (((isLegacyDevice() || isReceiverEnabled()) && getSettings().getFirmwareLevel() >= 3.7 || isIrtk())
                && sendCommand(buildCommand("$$GA", new byte[0]), response, 4000, 2000)) {
            // Replies with fewer than 100 payload bytes cannot hold both labels and count as
            // failure.
            if ((response[5] & 0xFF) * 256 + (response[4] & 0xFF) < 100) {
                return false;
            }
            try {
                // The labels are at bytes 6 to 55 and 56 to 105, the same two halves applyVpn
                // sends.
                System.arraycopy(new String(response, 6, 50).toCharArray(), 0, getConfigInfo().label, 0, 50);
                System.arraycopy(new String(response, 56, 50).toCharArray(), 0, getConfigInfo().altLabel, 0, 50);
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getVPNLink");
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the network configuration by version. Version 5 goes to the writeRoverSetting stub,
     * the legacy family to sendGprsConfig, and the newer families to sendGprsConfigAlt; for WIFI
     * that is followed by enabling wifi and writing $$GW. If no branch matches, readSettingsSimple
     * refreshes the version once and the tests repeat.
     */
    public final boolean applyDataLink() {
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            if (getSettings().getProtocolVersion() == 5.0) {
                return writeRoverSetting();
            }
            if (isLegacyDevice()) {
                return sendGprsConfig();
            }
            if (isReceiverEnabled() || isIrtk()) {
                success = sendGprsConfigAlt();
                if (getConfigInfo().networkType == ReceiverConfig.NetworkType.WIFI && success) {
                    getSettings().setWifiEnabled(true);
                    success = writeWifiSettings();
                }
                break;
            }
            if (!readSettingsSimple()) {
                break;
            }
        }
        return success;
    }

    /**
     * Uses the same gate as readVpnLink and returns true without sending for receivers outside it.
     * Otherwise it sends the two labels as one 100-byte $$GA payload.
     */
    public final boolean applyVpn() {
        if ((!isLegacyDevice() && !isReceiverEnabled() || !(getSettings().getFirmwareLevel() >= 3.7)) && !isIrtk()) {
            return true;
        }
        byte[] command = new byte[100];
        for (int i = 0; i < 50; i++) {
            command[i] = (byte) getMessage().getConfig().label[i];
            command[i + 50] = (byte) getMessage().getConfig().altLabel[i];
        }
        return sendCommand(buildCommand("$$GA", command), new byte[1024], 6000, 4000);
    }

    /**
     * Reads $$IK on receivers passing isVersion9Point0 and returns true without sending for the
     * others. Mode is at 6, four yes/no options at 7 to 10, a 20-byte name at 11 cut at the first
     * NUL, and a port at 31 and 32, high byte first.
     */
    public final boolean readIrtkSetting() {
        if (!getSettings().isVersion9Point0()) {
            return true;
        }
        byte[] command = buildCommand("$$IK", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            getSettings().setIrtkMode(IrtkMode.fromCode(response[6] & 0xFF));
            getSettings().setIrtkOption7(response[7] == 1);
            getSettings().setIrtkOption8(response[8] == 1);
            getSettings().setIrtkOption9(response[9] == 1);
            getSettings().setIrtkOption10(response[10] == 1);
            try {
                String name = new String(response, 11, 20, "US-ASCII").split("\0")[0];
                getSettings().setIrtkName(name);
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getIRTKSetting");
            }
            byte[] portBytes = {response[32], response[31]};
            getSettings().setIrtkPort(ByteConverter.readUInt16(portBytes, 0));
            // Later options exist only in longer replies: bytes 34, 36 and 37 need more than 30
            // payload bytes, and byte 38 needs more than 31.
            int length = (response[4] & 0xFF) + (response[5] & 0xFF) * 256;
            if (length > 30) {
                getSettings().setWifiEnabled(response[34] == 1);
                getSettings().setIrtkOption36(response[36] == 1);
                byte level = (byte) (response[37] & 0xFF);
                getSettings().setIrtkLevel(level);
                if (length > 31) {
                    getSettings().setIrtkOption38(response[38] == 1);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends $$GW only when flagM is set and otherwise reports success. The 61-byte payload is the
     * security type, 30 password chars and 30 apn chars. The receiver accepts only when status
     * byte 6 is 0.
     */
    public boolean writeWifiSettings() {
        if (!getSettings().getModeFlags().flagM) {
            return true;
        }
        byte[] response = new byte[1024];
        Arrays.fill(response, (byte) 0);
        byte[] command = new byte[61];
        ReceiverConfig config = getConfigInfo();
        command[0] = (byte) config.getSecurityType().getValue();
        for (int i = 0; i < 30; i++) {
            command[i + 1] = (byte) config.passwordBuffer[i];
            command[i + 31] = (byte) config.apnBuffer[i];
        }
        if (sendCommand(buildCommand("$$GW", command), response, 4000, 2000)) {
            return response[6] == 0;
        }
        return false;
    }

    /**
     * Mirror of writeWifiSettings: payload offsets 0, 1 and 31 come back at reply indexes 6, 7 and
     * 37. Each string takes 30 bytes, NULs included.
     */
    public boolean readWifiSettings() {
        if (!getSettings().getModeFlags().flagM) {
            return true;
        }
        byte[] response = new byte[1024];
        Arrays.fill(response, (byte) 0);
        if (sendCommand(buildCommand("$$GW", new byte[0]), response, 4000, 2000)) {
            ReceiverConfig.SecurityType securityType = ReceiverConfig.SecurityType.forValue(response[6]);
            String password = new String(response, 7, 30);
            String apn = new String(response, 37, 30);

            getConfigInfo().setSecurityType(securityType);
            getConfigInfo().setPasswordBuffer(password);
            getConfigInfo().setApnBuffer(apn);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads $$IB into the alarm info block for receivers where isIrtk is true. The layout matches
     * sendGpsSettings with every payload offset plus 6.
     */
    public final boolean readGpsSettings() {
        if (!isIrtk()) {
            return true;
        }
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$IB", new byte[0]), response, 4000, 2000)) {
            // A 0 byte means enabled; sendGpsSettings writes the same inversion.
            getSettings().getAlarmInfo().setEnabled(response[6] == 0);
            try {
                getSettings().getAlarmInfo().setMode(ReceiverMode.forValue(response[7] & 0xFF));
                // An unknown mode or format code lands in the catch, which sets CMR as the
                // correction format.
                getSettings().getAlarmInfo().setCorrectionFormat(CorrectionFormat.fromIndex(response[8] & 0xFF));
            } catch (Exception ex) {
                getSettings().getAlarmInfo().setCorrectionFormat(CorrectionFormat.CMR);
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getGPSSetting");

            }
            getSettings().getAlarmInfo().setUpdateRate(response[9] & 0xFF);
            // Byte 10 is a bit set: 1 means track satellites, 2 auto start and 4 send RTCM.
            getSettings().getAlarmInfo().setTrackSatellites((response[10] & 1) == 1);
            getSettings().getAlarmInfo().setAutoStart((response[10] & 2) == 2);
            getSettings().getAlarmInfo().setSendRtcm((response[10] & 4) == 4);
            getSettings().getAlarmInfo().setCutoffAngle(response[11] & 0xFF);

            AntennaSettings antenna = new AntennaSettings();
            // Three 8-byte doubles at 12, 20 and 28, then antenna height at 36 and offset at 44;
            // these match the send side's offsets 6, 14, 22, 30 and 38.
            antenna.northOffset = ByteConverter.readDouble(response, 12);
            antenna.eastOffset = ByteConverter.readDouble(response, 20);
            antenna.upOffset = ByteConverter.readDouble(response, 28);
            getSettings().getAlarmInfo().setAntennaSettings((AntennaSettings) antenna.clone());
            getSettings().getAlarmInfo().setAntennaHeight(ByteConverter.readDouble(response, 36));
            getSettings().getAlarmInfo().setAntennaOffset(ByteConverter.readDouble(response, 44));
            getSettings().setGpsFlag(response[52] == 1);
            try {
                // Ten bytes of text. A plain decimal number becomes the protocol version rounded
                // to two places; anything else is stored as the login name.
                String gpsString = new String(response, 53, 10, "US-ASCII").trim();
                if (gpsString.matches("^\\d*\\.?\\d*$")) {
                    double value = ArrayUtils.parseDouble(gpsString);
                    getSettings().setProtocolVersion(ArrayUtils.round(2, value));
                } else {
                    getSettings().setLoginName(gpsString);
                }
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getGPSSetting");
            }
            // In byte 63, bit 1 is SBAS and bit 2 is low power; sendGpsSettings does not send
            // these.
            getSettings().getAlarmInfo().setUseSbas((response[63] & 1) == 1);
            getSettings().getAlarmInfo().setLowPowerMode((response[63] & 2) == 2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the alarm info block with $$IB. Receivers passing neither isIrtk nor isWifiDevice, and
     * whose description fails CommHub.isValidSerial, are skipped with a true result.
     */
    public final boolean sendGpsSettings() {
        if (!isIrtk()) {
            if (!isWifiDevice()) {
                if (!CommHub.isValidSerial(getSettings().getDescription())) {
                    return true;
                }
            }
        }
        byte[] cmd = new byte[60];
        byte[] northOffset = ByteConverter.doubleToBytes(getSettings().getAlarmInfo().getAntennaSettings().northOffset);
        byte[] eastOffset = ByteConverter.doubleToBytes(getSettings().getAlarmInfo().getAntennaSettings().eastOffset);
        byte[] upOffset = ByteConverter.doubleToBytes(getSettings().getAlarmInfo().getAntennaSettings().upOffset);
        byte[] antennaHeight = ByteConverter.doubleToBytes(getSettings().getAlarmInfo().getAntennaHeight());
        byte[] antennaDelta = ByteConverter.doubleToBytes(getSettings().getAlarmInfo().getAntennaOffset());

        cmd[0] = (byte) (getSettings().getAlarmInfo().getEnabled() ? 0 : 1);
        cmd[1] = (byte) getSettings().getAlarmInfo().getMode().getValue();
        cmd[2] = (byte) getSettings().getAlarmInfo().getCorrectionFormat().getIndex();
        cmd[3] = (byte) getSettings().getAlarmInfo().getUpdateRate();
        // Rebuilds the bit set that readGpsSettings splits: sending RTCM and tracking satellites
        // without auto start gives 4 + 1 = 5.
        cmd[4] = (byte) ((getSettings().getAlarmInfo().getSendRtcm() ? 1 : 0) * 4
                + (getSettings().getAlarmInfo().getAutoStart() ? 1 : 0) * 2
                + (getSettings().getAlarmInfo().getTrackSatellites() ? 1 : 0) * 1);
        cmd[5] = (byte) getSettings().getAlarmInfo().getCutoffAngle();
        System.arraycopy(northOffset, 0, cmd, 6, northOffset.length);
        System.arraycopy(eastOffset, 0, cmd, 14, eastOffset.length);
        System.arraycopy(upOffset, 0, cmd, 22, upOffset.length);
        System.arraycopy(antennaHeight, 0, cmd, 30, antennaHeight.length);
        System.arraycopy(antennaDelta, 0, cmd, 38, antennaDelta.length);
        // Byte 58 is the only field after the doubles; bytes 46 to 57 and 59 stay 0.
        cmd[58] = (byte) (getSettings().getAlarmInfo().getRecordRaw() ? 1 : 0);
        boolean success = sendCommand(buildCommand("$$IB", cmd), new byte[1024], 5000, 3000);
        CommLogger.logInfo("4: " + (success ? "iRTK setGPSSetting successfully" : "iRTK setGPSSetting failed"));
        return success;
    }

    /**
     * Reads $$IU on receivers where isIrtk is true. Status byte 6 must be 0, the text starts at 11
     * and runs for the payload length minus 5, and it must split on '&' into exactly three
     * addresses.
     */
    public final boolean readVpnAddress() {
        if (!isIrtk()) {
            return true;
        }
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$IU", new byte[0]), response, 3000, 2000)) {
            if (response[6] != 0) {
                return false;
            }
            int len = ((response[4] & 0xFF) + (response[5] & 0xFF) * 256);
            // Keeps the text inside the 1024-byte buffer; a length under 5 leaves no room for
            // text.
            if (len < 5 || len - 5 > response.length - 11) {
                return false;
            }
            String addressBuf = new String(response, 11, len - 5);
            String[] addresses = addressBuf.split("&");
            if (addresses.length != 3) {
                return false;
            }
            getSettings().getVpnAddress().first = addresses[0];
            getSettings().getVpnAddress().second = addresses[1];
            getSettings().getVpnAddress().third = addresses[2];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a hand-built frame without waiting for a reply: header, length 1, one payload byte
     * 0x05 and checksum 0x05. The checksum is 'I' ^ 'H' ^ 1 ^ 0 ^ 0x05, the same value
     * buildCommand would compute.
     */
    public final void sendHeartbeat() {
        if (!isIrtk()) {
            return;
        }
        byte[] command = {'$', '$', 'I', 'H', 1, 0, 0x05, 0x05, (byte) 0x0D, (byte) 0x0A};
        this.writeBytes(command, 0, command.length);
    }

    public final void sendKeepAlive() {
        byte[] command;
        if (getSettings().getProtocolVersion() < 0) {
            command = ProtocolZhdGps.buildCommand("@@Wc", new byte[0]);
        } else {
            command = ProtocolZhdGps.buildCommand("$$SG", new byte[0]);
        }
        for (int i = 0; i < 3; i++) {
            this.writeBytes(command, 0, command.length);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                CommLogger.logException(ex);
            }
        }
    }

    /**
     * Reads the four command capability codes with $$MS on protocol 5.1 and later, and returns
     * true without sending on earlier versions. The GPRS writers test ssCommandCode for the
     * GS_COMMAND bit, so this must run first for them to use the larger frames.
     */
    public final boolean readMeasureStatus() {
        if (getSettings().getProtocolVersion() < 5.1) {
            return true;
        }
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$MS", new byte[0]), response, 4000, 2000)) {
            getSettings().getStatusFlags().fcCommandCode = response[6] & 0xFF;
            getSettings().getStatusFlags().sdCommandCode = response[7] & 0xFF;
            getSettings().getStatusFlags().ssCommandCode = response[8] & 0xFF;
            getSettings().getStatusFlags().ssGiCommandCode = response[9] & 0xFF;
            getSettings().setLocked(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Byte 37 of the $$VR reply is the receiver type, and 0 is stored as 5.
     */
    public boolean readReceiverType() {
        boolean result = false;
        byte[] command = buildCommand("$$VR", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 1500, 1000)) {
            if (response[37] == 0) {
                getSettings().setReceiverType(5);
            } else {
                getSettings().setReceiverType(response[37] & 0xFF);
            }
            result = true;
        }
        return result;
    }

    /**
     * Queries with $$RG sub-code 3. Reply byte 6 of 1 means open and 0 closed; any other value, or
     * a failed exchange, gives the default.
     */
    public EnumGGAStatus readGgaStatus() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x03;
        command = ProtocolZhdGps.buildCommand("$$RG", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[6] == 1) {
                return EnumGGAStatus.GGASTATUSOPEN;
            } else if (response[6] == 0) {
                return EnumGGAStatus.GGASTATUSCLOSE;
            } else {
                return EnumGGAStatus.GGASTATUSDEFAULT;
            }
        } else {
            return EnumGGAStatus.GGASTATUSDEFAULT;
        }
    }

    /**
     * Returns byte 7 of the $$GG reply when status byte 6 is 0. Failure also returns 0, so a real
     * interval of 0 looks the same.
     */
    public int readSyncInterval() {
        byte[] command = ProtocolZhdGps.buildCommand("$$GG", new byte[]{0x00});
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[6] == 0)
                return response[7] & 0xFF;
        }
        return 0;
    }

    /**
     * Sends $$SR with sub-codes 3 and 3 in a 1024-byte payload, so the length bytes are 0 and 4.
     * Returns true only when reply byte 7 is 1.
     */
    public boolean checkSwitch() {
        byte[] command = new byte[1024];
        command[0] = 0x03;
        command[1] = 0x03;

        command = ProtocolZhdGps.buildCommand("$$SR", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[7] == 0x00) {
                return false;
            } else if (response[7] == 0x01) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sub-codes 3 and 1 with the type in byte 2. As with checkSwitch, only a reply byte 7 of 1
     * counts as success.
     */
    public boolean setSwitch(int type) {
        byte[] command = new byte[1024];
        command[0] = 0x03;
        command[1] = 0x01;
        command[2] = (byte) type;

        command = ProtocolZhdGps.buildCommand("$$SR", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[7] == 0x00) {
                return false;
            } else if (response[7] == 0x01) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends $$SR with a single 0 byte. The reply holds a user name at 7 and a token at 71, each up
     * to 64 bytes ending at NUL, then a count at 136 and 137 (high byte first) and a time interval
     * at 139.
     */
    public TrackManagerInfo readTrackManagerInfo() {
        byte[] command = ProtocolZhdGps.buildCommand("$$SR", new byte[]{0x00});
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            TrackManagerInfo trackInfo = new TrackManagerInfo();
            int i = 0;
            for (; response[7 + i] != 0 && i < 64; i++) ;
            byte[] str = new byte[i];
            System.arraycopy(response, 7, str, 0, i);
            String userName = new String(str);

            i = 0;
            for (; response[7 + 64 + i] != 0 && i < 64; i++) ;
            str = new byte[i];
            System.arraycopy(response, 7 + 64, str, 0, i);
            String token = new String(str);

            int num = (response[7 + 129] & 0xFF) * 256 + (response[7 + 130] & 0xFF);
            int speed = response[7 + 132] & 0xFF;

            UserInfo userInfo = new UserInfo(userName, token);
            trackInfo.setUserInfo(userInfo);
            trackInfo.setUserCount(num);
            trackInfo.setTimeInterval(speed);
            return trackInfo;
        } else {
            return null;
        }
    }

    /**
     * Fallback the dispatchers call when no version test matches; it refreshes the protocol
     * version from byte 7 of $$SV, in tenths. A version of 0 is treated as no answer, and version
     * 5 also sets firmware level 1.0.
     */
    public boolean readSettingsSimple() {
        //获取协议版本号
        byte[] response = new byte[1024];
        byte[] command = ProtocolZhdGps.buildCommand("$$SV", new byte[0]);
        if (sendCommand(command, response, 4000, 2000)) {
            getSettings().setProtocolVersion(((double) (response[7] & 0xFF)) / 10.0);
            if (getSettings().getProtocolVersion() == 0) {
                return false;
            } else if (getSettings().getProtocolVersion() == 5) {
                getSettings().setFirmwareLevel(1.0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the description. In the version 8 layout it comes from the first eight bytes of the
     * $$VC reply. Otherwise it comes from $$Wr: bytes 7 to 25 are XOR-masked with 0xAA, and the
     * first seven unmasked bytes form the text. An empty description counts as failure.
     */
    public final boolean readId() {
        byte[] response = new byte[1024];
        byte[] command;
        if (this.protocolVersion == ProtocolVersion.Eight.getValue2()) {
            command = ProtocolZhdGps.buildCommand("$$VC", new byte[0]);
            if (sendCommand(command, response, 4000, 2000)) {
                getSettings().setDescription("");
                for (int i = 6; i < this.protocolVersion + 6; i++) {
                    getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
                }
                return true;
            } else {
                return false;
            }
        }
        command = ProtocolZhdGps.buildCommand("$$Wr", new byte[0]);
        if (sendCommand(command, response, 4000, 2000)) {
            byte[] data = new byte[19];
            for (int i = 7; i < 26; i++) {
                data[i - 7] = (byte) (response[i] ^ 0xAA);
            }
            try {
                getSettings().setDescription(new String(data, 0, 7, "US-ASCII"));
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getID");
            }
            if (getSettings().getDescription().equals("")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the description and a date, stores the date at 23:59:59 as the start time and copies
     * it to CommHub.lastFixTime. The version 8 layout takes both from $$VC; otherwise $$Wr
     * supplies them, protected by an XOR and a sum.
     */
    public final boolean readExpiry() {

        byte[] response = new byte[1024];

        byte[] command;
        if (this.protocolVersion == ProtocolVersion.Eight.getValue2()) {
            command = ProtocolZhdGps.buildCommand("$$VC", new byte[0]);
            if (!sendCommand(command, response, 4000, 2000)) {
                return false;
            }
            getSettings().setDescription("");
            for (int i = 6; i < this.protocolVersion + 6; i++) {
                getSettings().setDescription(getSettings().getDescription() + (char) (response[i] & 0xFF));
            }
            // The year is hundreds plus remainder, as in readWshEndDay.
            int iYear = (response[6 + this.protocolVersion] & 0xFF) * 100 + (response[6 + this.protocolVersion + 1] & 0xFF);
            int iMonth = response[6 + this.protocolVersion + 2] & 0xFF;
            int iDay = response[6 + this.protocolVersion + 3] & 0xFF;
            if (iYear < 1970 || iYear > 2999) {
                iYear = 1970;
            }
            if (iMonth < 1 || iMonth > 12) {
                iMonth = 1;
            }
            if (iDay < 1 || iDay > 31) {
                iDay = 1;
            }
            try {
                getSettings().setStartTime(new Date(iYear - 1900, iMonth - 1, iDay, 23, 59, 59));
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getEndDay");
                getSettings().setStartTime(new Date(0L));
            }
        } else {
            command = ProtocolZhdGps.buildCommand("$$Wr", new byte[0]);
            if (!sendCommand(command, response, 4000, 2000)) {
                return false;
            }

            // Unmasks in place. Bytes 7 to 20 then follow the layout verifyAuthCode builds in its
            // packet bytes 1 to 14: description, year, month, day, XOR, sum.
            for (int i = 7; i < 26; i++) {
                response[i] ^= 0xAA;
            }
            char[] b = new char[7];
            b[0] = (char) (response[7] & 0xFF);
            // A raw 0 byte unmasks to 0xAA, and in that case the first description char is shown
            // as '0'.
            if (b[0] == 0xAA) {
                b[0] = '0';
            }
            b[1] = (char) (response[8] & 0xFF);
            b[2] = (char) (response[9] & 0xFF);
            b[3] = (char) (response[10] & 0xFF);
            b[4] = (char) (response[11] & 0xFF);
            b[5] = (char) (response[12] & 0xFF);
            b[6] = (char) (response[13] & 0xFF);
            getSettings().setDescription(new String(b));

            // The XOR of bytes 7 to 17 must equal byte 18, and their sum must equal bytes 19 and
            // 20 read high byte first. A mismatch returns false before any date is stored.
            byte c = 0;
            int sum = 0;
            for (int i = 7; i < 18; i++) {
                c ^= response[i];
                sum += response[i] & 0xFF;
            }

            int iCode = (response[19] & 0xFF) * 256 + (response[20] & 0xFF);
            if ((c != response[18]) || (sum != iCode)) {
                return false;
            }

            // Here the year is binary, high byte times 256, unlike the hundreds encoding of the
            // version 8 branch.
            int iYear = (response[14] & 0xFF) * 256 + (response[15] & 0xFF);
            int iMonth = response[16];
            int iDay = response[17];
            if (iYear < 1970 || iYear > 2999) {
                iYear = 1970;
            }
            if (iMonth < 1 || iMonth > 12) {
                iMonth = 1;
            }
            if (iDay < 1 || iDay > 31) {
                iDay = 1;
            }
            try {
                getSettings().setStartTime(new Date(iYear - 1900, iMonth - 1, iDay, 23, 59, 59));
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> getEndDay");
                getSettings().setStartTime(new Date(0L));
            }
        }
        CommHub.lastFixTime = getSettings().getStartTime();
        return true;
    }

    /**
     * Receiver state held by the message object; every reader in this class writes into it and the
     * writers read from it.
     */
    public final ReceiverState getSettings() {
        return getMessage().getState();
    }

    public final void setSettings(ReceiverState value) {
        getMessage().setState(value);
    }

    /**
     * Network configuration held by the same message; setConfigInfo replaces it.
     */
    public final ReceiverConfig getConfigInfo() {
        return getMessage().getConfig();
    }

    /**
     * Setting true also forces the shared lock back to Data mode and Idle state, so it does not
     * stay in Command mode. The flag stays set until cleared.
     */
    public void setCancelled(boolean value) {
        if (value) {
            CommHub.lock.setMode(CommLock.Mode.Data);
            CommHub.lock.state = CommLock.State.Idle;
        }
        this.cancelled = value;
    }

    /**
     * Sends $$FJ with power and GPS setting bytes; readFileInfo sends the same header without a
     * payload to read values back.
     */
    public final boolean setFileParams(int power, int gpsSetting) {
        byte[] command = ProtocolZhdGps.buildCommand("$$FJ", new byte[]{(byte) power, (byte) gpsSetting});
        return sendCommand(command, new byte[1024], 6000, 3000);
    }

    /**
     * Lists files with $$FM; the payload is the buffer size byte followed by two bytes of order
     * from ByteConverter.toBytes. The reply length divided by 32 gives the number of 32-byte
     * entries, starting at index 6; a length of 96, for example, gives three entries.
     */
    public final boolean readFileList(int order, int buffSize, ArrayList<FileInfo> datas, ValueHolder<Integer> blockSize) {
        byte[] extra = new byte[3];
        extra[0] = (byte) buffSize;
        System.arraycopy(ByteConverter.toBytes(order), 0, extra, 1, 2);
        byte[] command = ProtocolZhdGps.buildCommand("$$FM", extra);
        char[] fileName = new char[8];
        char[] extName = new char[3];
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 5000, 3000)) {
            blockSize.value = ((response[5] & 0xFF) * 256 + (response[4] & 0xFF)) / 32;
            for (int i = 0; i < blockSize.value; i++) {
                for (int j = 0; j < 8; j++) {
                    if (j < 3) {
                        extName[j] = (char) (response[i * 32 + 14 + j] & 0xFF);
                    }
                    fileName[j] = (char) (response[i * 32 + 6 + j] & 0xFF);
                }
                // Name and extension are trimmed and joined with a dot, so an entry without an
                // extension ends in a dot.
                String name = String.format("%1$s.%2$s", new String(fileName).trim(),
                        new String(extName).trim());
                // Time is at entry byte 14, date at 16 and size at 28, the positions used in a FAT
                // directory entry.
                int entryOffset = i * 32;
                int timeWord = ByteConverter.readUInt16(response, entryOffset + 20);
                int dateWord = ByteConverter.readUInt16(response, entryOffset + 22);
                // Date word: day in bits 0 to 4, month in bits 5 to 8, years since 1980 in bits 9
                // to 15. Time word: seconds halved in bits 0 to 4, minutes in 5 to 10, hours in 11
                // to 15. A seconds field of 29 gives 58.
                int day = dateWord & 0x001F;
                int month = (dateWord & 0x01E0) >> 5;
                int year = ((dateWord & 0xFE00) >> 9);
                int sec = (timeWord & 0x001F) * 2;
                int min = (timeWord & 0x07E0) >> 5;
                int hour = (timeWord & 0xF800) >> 11;

                // Out-of-range fields are clamped to defaults instead of rejecting the entry.
                if (day < 1 || day > 31) {
                    day = 1;
                }
                if (month < 1 || month > 12) {
                    month = 1;
                }
                if (year < 0 || year > 127) {
                    year = 1;
                }
                if (sec < 0 || sec > 58) {
                    sec = 0;
                }
                if (min < 0 || min > 59) {
                    min = 0;
                }
                if (hour < 0 || hour > 23) {
                    hour = 0;
                }
                // Adding 80 turns years since 1980 into the Date constructor's years since 1900.
                Date time = new Date(year + 80, month - 1, day, hour, min, sec);
                int size = (int) ByteConverter.readUInt32(response, i * 32 + 34);
                datas.add(new FileInfo(name, time, size));
            }
            return true;
        } else {
            return false;

        }

    }

    /**
     * Sends $$SW with the current work mode code (0 to 3), a meters flag and the height code, then
     * stores the work and link mode the reply reports. Returns true only for a rover whose reply
     * byte 8 is 1, and sets the global connect status in that case. An unknown mode code on either
     * side returns false with nothing stored.
     */
    public boolean setWorkModeAndCheckConnection(ValueHolder<Byte> heightCode, int meters) {
        byte[] exWork = new byte[3];
        switch (getSettings().getWorkMode().getValue()) {
            case 0:
                exWork[0] = 0;
                break;
            case 1:
                exWork[0] = 1;
                break;
            case 2:
                exWork[0] = 2;
                break;
            case 3:
                exWork[0] = 3;
                break;
            default:
                return false;
        }
        // Meters values other than 0 or 1 leave byte 1 at 0.
        if (meters == 0) {
            exWork[1] = 0;
        } else if (meters == 1) {
            exWork[1] = 1;
        }
        exWork[2] = heightCode.value;
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$SW", exWork), response, 4000, 2000)) {
            EnumWorkMode workMode;
            boolean connected;
            switch (response[6]) {
                case 0:
                    workMode = EnumWorkMode.BaseStation;
                    connected = false;
                    break;
                case 1:
                    workMode = EnumWorkMode.RoverStation;
                    if (response[8] == 1) {
                        CommHub.setDeviceConnectStatus(EnumConnectStatus.CONNECTED);
                        connected = true;
                    } else {
                        CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
                        connected = false;
                    }
                    break;
                case 2:
                    workMode = EnumWorkMode.StaticStation;
                    connected = false;
                    break;
                case 3:
                    workMode = EnumWorkMode.RoverStaticStation;
                    connected = false;
                    break;
                default:
                    return false;
            }
            EnumDataLinkMode linkMode;
            switch (response[7]) {
                case 0:
                    linkMode = EnumDataLinkMode.HpcNetwork;
                    break;
                case 1:
                    linkMode = EnumDataLinkMode.GPRS;
                    break;
                default:
                    return false;
            }
            getSettings().setWorkMode(workMode);
            getSettings().setLinkMode(linkMode);
            return connected;
        }
        return false;
    }

    /**
     * Sends $$FS with no payload; success means only that a valid reply arrived.
     */
    public final boolean formatStorage() {
        byte[] command = ProtocolZhdGps.buildCommand("$$FS", new byte[0]);
        return sendCommand(command, new byte[1024], 6000, 4000);
    }

    /**
     * Sends $$FJ with no payload and reads a count from byte 6 and a flag from byte 7.
     */
    public final boolean readFileInfo(ValueHolder<Integer> count, ValueHolder<Integer> flag) {
        byte[] command = ProtocolZhdGps.buildCommand("$$FJ", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 6000, 4000)) {
            count.value = response[6] & 0xFF;
            flag.value = response[7] & 0xFF;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads $$FC with no payload. The volume name comes from bytes 6 to 13 trimmed of NUL and
     * space, and the port flag from byte 14. Free and total size are 32-bit values, high byte
     * first, at 15 and 23, followed by a FAT-style date and time.
     */
    public final boolean readFileSystemInfo(ValueHolder<String> volumeName, ValueHolder<Date> time, ValueHolder<Integer> flashSize, ValueHolder<Integer> emptySize, ValueHolder<Boolean> isHavePort) {
        byte[] command = ProtocolZhdGps.buildCommand("$$FC", new byte[0]);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 6000, 4000)) {
            char[] volNameC = new char[8];
            for (int i = 0; i < 8; i++) {
                volNameC[i] = (char) (response[i + 6] & 0xFF);
            }
            String volumeNameS = new String(volNameC);
            volumeName.value = ArrayUtils.trimChars(ArrayUtils.trimChars(volumeNameS, "\0".toCharArray()), " ".toCharArray());
            isHavePort.value = (response[14] == 1);
            //可用的空间
            emptySize.value = (response[18] & 0xFF) + (response[17] & 0xFF) * 256 + (response[16] & 0xFF) * 256 * 256 + (response[15] & 0xFF) * 256 * 256 * 256;
            // the low word holds the date, the high word holds the time
            byte[] tempNumber = new byte[2];
            tempNumber[0] = response[20];
            tempNumber[1] = response[19];
            int low = ByteConverter.readUInt16(tempNumber, 0);
            tempNumber[0] = response[22];
            tempNumber[1] = response[21];
            int high = ByteConverter.readUInt16(tempNumber, 0);
            //空间大小
            flashSize.value = (response[26] & 0xFF) + (response[25] & 0xFF) * 256 + (response[24] & 0xFF) * 256 * 256 + (response[23] & 0xFF) * 256 * 256 * 256;
            int day = (low & 0x001F);
            int month = (low & 0x01E0) >> 5;
            int year = ((low & 0xFE00) >> 9);

            int sec = (high & 0x001F) * 2;
            int min = (high & 0x07E0) >> 5;
            int hour = (high & 0xF800) >> 11;
            if (year < 0 || year > 127) {
                year = 1;
            }
            if (month < 1 || month > 12) {
                month = 1;
            }
            if (day < 1 || day > 31) {
                day = 1;
            }
            if (hour < 0 || hour > 23) {
                hour = 0;
            }
            if (min < 0 || min > 59) {
                min = 0;
            }
            if (sec < 0 || sec > 58) {
                sec = 0;
            }
            // The hour wraps with % 24 without moving the day, so an hour of 20 becomes 4 on the
            // same date.
            time.value = new Date(year + 80, month - 1, day, (hour + 8) % 24, min, sec);//增加8个小时
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the difference-server settings as a 190-byte $$GC payload in the layout
     * readDiffServerInfo decodes, with reply index = payload offset + 6. The three recognised
     * server types get codes 0, 1 and 3, and any other type is sent as 0. The result holder is not
     * written.
     */
    public boolean setDiffServer(ValueHolder<Boolean> result, DiffServerInfo diffServerInfo) {

        byte[] command = new byte[190];

        int serverTypeCode = 0;
        if (diffServerInfo.getServerType() == EnumDiffServerType.CORS) {
            serverTypeCode = 0;
        } else if (diffServerInfo.getServerType() == EnumDiffServerType.ZHD) {
            serverTypeCode = 1;
        } else if (diffServerInfo.getServerType() == EnumDiffServerType.QIANXUN) {
            serverTypeCode = 3;
        }
        command[0] = (byte) serverTypeCode;
        // Byte 1 is always 0x02 here, whatever the server.
        command[1] = (byte) 0x02;

        if (diffServerInfo.getServerType() == EnumDiffServerType.ZHD) {
            // The user group text is parsed as a number and stored in bytes 2 to 4 high byte
            // first, with the work group in byte 5. "0001234" gives 0, 4 and 210.
            int usergroup = Integer.valueOf(diffServerInfo.getUserGroup());
            command[2 + 2] = (byte) ((usergroup % 256) & 0xFF);
            command[2 + 1] = (byte) ((usergroup / 256 % 256) & 0xFF);
            command[2 + 0] = (byte) ((usergroup / 256 / 256) & 0xFF);
            command[2 + 3] = (byte) diffServerInfo.getWorkGroup();
        }

        String address = diffServerInfo.getAddress();
        // Any letter in the address marks it as a host name; otherwise it is parsed as four
        // dot-separated decimal numbers.
        boolean isHostName = Pattern.compile(".*[a-zA-Z]+.*").matcher(address).matches();
        if (!isHostName) {
            byte[] adressByte = diffServerInfo.getAddress().getBytes();
            int i = 0;
            int[] newAdress = new int[4];
            // Digits accumulate into the current part and each dot moves on to the next part.
            // Other characters are skipped, and parsing stops after a fourth dot.
            for (int j = 0; j < adressByte.length; j++) {
                if (i < newAdress.length) {
                    if (adressByte[j] >= 0x30 && adressByte[j] <= 0x39) {
                        newAdress[i] = newAdress[i] * 10 + (adressByte[j] - '0');
                    } else if (adressByte[j] == '.') {
                        i++;
                    }
                } else {
                    break;
                }
            }
            command[2 + 4 + 0] = (byte) newAdress[0];//6
            command[2 + 4 + 1] = (byte) newAdress[1];
            command[2 + 4 + 2] = (byte) newAdress[2];
            command[2 + 4 + 3] = (byte) newAdress[3];
        } else {
            // Host names go into the 40-byte host field at 120, and byte 119 below is set to 1 to
            // mark this.
            System.arraycopy(diffServerInfo.getAddress().getBytes(), 0, command, 120, diffServerInfo.getAddress().length());
        }

        // The port goes high byte first at 10 and 11, and byte 12 is cleared.
        command[2 + 4 + 4] = (byte) (diffServerInfo.getPort() / 256);
        command[2 + 4 + 5] = (byte) (diffServerInfo.getPort() % 256);
        command[2 + 4 + 6] = (byte) (0);
        if (diffServerInfo.getServerType() == EnumDiffServerType.CORS) {
            // User name and mount point go into the login field at 59 and the device id field at
            // 89, which is where readDiffServerInfo looks for them.
            System.arraycopy(diffServerInfo.getUserName().getBytes(), 0, command, 59, diffServerInfo.getUserName().length());
            System.arraycopy(diffServerInfo.getMountPoint().getBytes(), 0, command, 89, diffServerInfo.getMountPoint().length());
        }

        if (isHostName) {
            command[5 + 114] = 1;
        } else {
            command[5 + 114] = 0;
        }
        // The password goes into the login continuation at 160.
        System.arraycopy(diffServerInfo.getPassword().getBytes(), 0, command, 5 + 155, diffServerInfo.getPassword().length());

        byte[] commandrespone = new byte[1024];

        return sendCommand(ProtocolZhdGps.buildCommand("$$GC", command), commandrespone, 6000, 4000);
    }

    /**
     * Switches the receiver to rover work with the record's link, channel, precision and a copy of
     * its configuration. It then runs applySettings, applyDataLink and applyVpn in that order,
     * each only after the previous one succeeded, and logs each step.
     */
    public final boolean setRoverSettings(ConfigRecord setting) {
        getSettings().setWorkMode(EnumWorkMode.RoverStation);
        // An HpcNetwork request is sent as OuterDataLink unless the receiver has mode flag N.
        if (getSettings().hasModeFlagN() || setting.linkMode != EnumDataLinkMode.HpcNetwork)
            getSettings().setLinkMode(setting.linkMode);
        else
            getSettings().setLinkMode(EnumDataLinkMode.OuterDataLink);
        getSettings().setChannelCount(setting.slotIndex);
        getSettings().setPrecision(setting.priorityLevel);
        this.setConfigInfo((ReceiverConfig) setting.config.clone());
        // The copied configuration is sent with its enabled flag cleared.
        getConfigInfo().enabled = false;
        boolean success = applySettings();
        StringBuffer warning = new StringBuffer("1: " + (success ? "setSetting successfully" : "setSetting failed"));
        // Wifi receivers, and HpcNetwork without flag N, skip the data link and the labels.
        if (success && !isWifiDevice() && (getSettings().hasModeFlagN() || setting.linkMode != EnumDataLinkMode.HpcNetwork)) {
            success = applyDataLink();
            warning.append("\r\n2: " + (success ? "setDataLink successfully" : "setDataLink failed"));
            if (success) {
                success = applyVpn();
                warning.append("\r\n3: " + (success ? "setVPNLink successfully" : "setVPNLink failed"));
            }
        }
        // The requested link mode is restored afterwards, so the state shows HpcNetwork even when
        // OuterDataLink was sent.
        getSettings().setLinkMode(setting.linkMode);
        CommLogger.logInfo(warning.toString());
        return success;

    }

    /**
     * Sends $$SR sub-codes 2 and 2 followed by the password bytes; returns true only when reply
     * byte 7 is 1.
     */
    public boolean sendPassword(String password) {
        byte[] command = new byte[1024];
        command[0] = 2;
        command[1] = 2;
        System.arraycopy(password.getBytes(), 0, command, 2, password.length());
        command = ProtocolZhdGps.buildCommand("$$SR", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[7] == 0x00) {
                return false;
            } else if (response[7] == 0x01) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends $$SR sub-codes 1 and 0 in a 150-byte payload: user name from byte 2 and password from
     * byte 66, which leaves 64 bytes for the name.
     */
    public boolean registerUser(UserInfo userInfo) {
        byte[] command = new byte[150];
        command[0] = 1;
        command[1] = 0;
        System.arraycopy(userInfo.getUsername().getBytes(), 0, command, 2, userInfo.getUsername().length());
        System.arraycopy(userInfo.getPassword().getBytes(), 0, command, 66, userInfo.getPassword().length());
        command = ProtocolZhdGps.buildCommand("$$SR", command);
        byte[] response = new byte[1024];

        if (sendCommand(command, response, 4000, 2000)) {
            if (response[7] == 0x00) {
                return false;
            } else if (response[7] == 0x01) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same name and password offsets as registerUser, under sub-codes 2 and 1, in a 1024-byte
     * payload.
     */
    public boolean login(UserInfo userInfo) {
        byte[] command = new byte[1024];
        command[0] = 2;
        command[1] = 1;
        System.arraycopy(userInfo.getUsername().getBytes(), 0, command, 2, userInfo.getUsername().length());
        System.arraycopy(userInfo.getPassword().getBytes(), 0, command, 66, userInfo.getPassword().length());
        command = ProtocolZhdGps.buildCommand("$$SR", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[7] == 0x00) {
                return false;
            } else if (response[7] == 0x01) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends $$SR sub-codes 2 and 0. After a reply byte 7 of 1, it reads one more chunk straight
     * from the connection and decodes it as GB2312 text.
     */
    public boolean readUserList(ArrayList<UserInfo> userList) {
        try {
            if (!ProtocolZhdGps.enabled) {
                return false;
            }

            ArrayList<Byte> recBuffs = new ArrayList<>(1024 * 4);
            byte[] bufs = new byte[1024];
            byte[] command = new byte[1024];
            command[0] = 2;
            command[1] = 0;
            command = ProtocolZhdGps.buildCommand("$$SR", command);
            byte[] sreponse = new byte[1024];
            if (this.sendCommand(command, sreponse, 4000, 2000)) {
                if (sreponse[7] == 0x00) {
                    return false;
                } else if (sreponse[7] == 0x01) {
                    int count = connection.read(bufs, 0, bufs.length);
                    if (count > 0) {
                        ArrayUtils.append(recBuffs, Arrays.copyOfRange(bufs, 0, count));
                    }
                    String recString = new String(ArrayUtils.toByteArray(recBuffs), "GB2312");
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fetches a source table through the receiver with $$GB and adds one CorsNode per STR line.
     * The outer loop resends for up to 30 s. Each attempt waits 300 ms, then reads for up to 15 s,
     * first looking for the reply frame and then for the table text.
     */
    public final boolean readSourceNodes(ArrayList<CorsNode> nodes) {
        try {
            if (!ProtocolZhdGps.enabled) {
                return true;
            }
            byte[] response = new byte[1024];
            byte[] command = ProtocolZhdGps.buildCommand("$$GB", new byte[0]);
            CommLock.Mode lastMode = CommHub.lock.getMode();
            CommHub.lock.setMode(CommLock.Mode.Command);
            // Unlike sendCommandDirect, this aborts the fetch if the reader is not idle within 500
            // ms.
            if (!waitWhileReading(500)) {
                CommHub.lock.setMode(lastMode);
                return false;
            }
            ArrayList<Byte> receiveBuffer = new ArrayList<>(4096);
            double startTime = System.currentTimeMillis();
            boolean acknowledged = false;
            boolean parsed = false;
            outer:
            while (!cancelled && System.currentTimeMillis() - startTime < 30000.0) {
                // Each attempt starts from an empty buffer, but acknowledged carries over, so a
                // later attempt goes straight to collecting text.
                receiveBuffer.clear();
                writeBytes(command, 0, command.length);
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException ex) {
                    CommLogger.logException(ex);
                }
                double readStart = System.currentTimeMillis();
                byte[] bytes = new byte[1024];
                // Read window of 15 s per attempt, extended once by 5 s when the acknowledgement
                // arrives.
                while (!cancelled && System.currentTimeMillis() - readStart < 15000.0) {
                    int count = connection.read(bytes, 0, bytes.length);
                    if (count > 0) {
                        ArrayUtils.append(receiveBuffer, Arrays.copyOfRange(bytes, 0, count));
                        if (!acknowledged) {
                            // wait for the command echo before the source table arrives
                            for (int i = 0; i < receiveBuffer.size() && receiveBuffer.size() - i >= 6; i++) {
                                // The reply frame is found by matching the command's four header
                                // bytes, with at least six bytes available for the length field.
                                if (receiveBuffer.get(i) == command[0] && receiveBuffer.get(i + 1) == command[1]
                                        && receiveBuffer.get(i + 2) == command[2]
                                        && receiveBuffer.get(i + 3) == command[3]) {
                                    int length = getFrameLength(receiveBuffer, i);
                                    // Lengths above 666 are taken as garbage and the buffer is
                                    // dropped.
                                    if (length > 666) {
                                        receiveBuffer.clear();
                                        break;
                                    }
                                    if (receiveBuffer.size() - i >= length) {
                                        Arrays.fill(response, 0, response.length, (byte) 0);
                                        ArrayUtils.copyTo(receiveBuffer, i, response, 0, length);
                                        if (checksum(response) == response[length - 1]) {
                                            // A reply with byte 6 equal to 1 is the
                                            // acknowledgement: the read window grows by 5 s and
                                            // the frame is removed so that only table text
                                            // remains. Any other reply with a valid checksum ends
                                            // the fetch with no nodes.
                                            if (response[6] == 1) {
                                                readStart += 5000.0;
                                                ArrayUtils.removeRange(receiveBuffer, 0, i + length);
                                                acknowledged = true;
                                                break;
                                            }
                                            break outer;
                                        }
                                        Arrays.fill(response, 0, response.length, (byte) 0);
                                    }
                                }
                            }
                        } else {
                            // The text is decoded as GB2312 on every read and parsed only once
                            // both the header and ENDSOURCETABLE have arrived.
                            String text = new String(ArrayUtils.toByteArray(receiveBuffer), "GB2312");
                            if (text.indexOf("SOURCETABLE 200 OK") != -1 && text.indexOf("ENDSOURCETABLE") != -1) {
                                // Fields are taken by position from each semicolon-separated STR
                                // line. A shorter line leaves the later fields unset, and a line
                                // that throws is skipped.
                                String[] lines = text.split("\r\n");
                                for (int i = 0; i < lines.length; i++) {
                                    String[] fields = lines[i].split(";");
                                    if (fields != null && fields.length >= 2 && "STR".equals(fields[0])) {
                                        try {
                                            CorsNode node = new CorsNode();
                                            int length = fields.length;
                                            if (length > 1) {
                                                node.MountPoint = fields[1];
                                            }
                                            if (length > 2) {
                                                node.Identifier = fields[2];
                                            }
                                            if (length > 3) {
                                                node.RefType = fields[3];
                                            }
                                            if (length > 4) {
                                                node.Description = fields[4];
                                            }
                                            if (length > 5) {
                                                node.Carrier = fields[5];
                                            }
                                            if (length > 6) {
                                                node.GNSS = fields[6];
                                            }
                                            if (length > 7) {
                                                node.Network = fields[7];
                                            }
                                            if (length > 8) {
                                                node.Country = fields[8];
                                            }
                                            if (length > 9) {
                                                node.Latitude = fields[9];
                                                // Latitude and longitude keep their text and are
                                                // also converted from degrees to radians in B and L.
                                                node.B = Math.toRadians(ArrayUtils.parseDouble(fields[9]));
                                            }
                                            if (length > 10) {
                                                node.Longitude = fields[10];
                                                node.L = Math.toRadians(ArrayUtils.parseDouble(fields[10]));
                                            }
                                            if (length > 11) {
                                                node.NMEASend = fields[11];
                                            }
                                            if (length > 12) {
                                                node.Solution = fields[12];
                                            }
                                            if (length > 13) {
                                                node.Generator = fields[13];
                                            }
                                            if (length > 14) {
                                                node.Compression = fields[14];
                                            }
                                            if (length > 15) {
                                                node.Authentication = fields[15];
                                            }
                                            if (length > 16) {
                                                node.Fee = fields[16];
                                            }
                                            if (length > 17) {
                                                node.BitRate = fields[17];
                                            }
                                            nodes.add(node);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                                parsed = true;
                                break outer;
                            }
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ex) {
                            CommLogger.logException(ex);
                        }
                    }
                }
            }
            // Records whether the receiver acknowledged, then returns the lock to Data mode
            // whatever the outcome.
            setWaiting(acknowledged);
            CommHub.lock.setMode(CommLock.Mode.Data);
            writeLine("");
            return parsed;
        } catch (Exception ex) {
            CommLogger.logToFile(ex, "ProtocolZhdGps -> gprs_GetSourcenodes");
            return false;
        }
    }

    /**
     * Starts static recording with $$FC: an optional name of up to 8 ASCII chars padded with
     * spaces, then the interval from ByteConverter.toBytes in bytes 8 and 9. result receives reply
     * byte 6, or stays -1 if the exchange fails.
     */
    public final boolean startStatic(short interval, String fileName, ValueHolder<Integer> result) {
        result.value = -1;
        byte[] params = new byte[10];
        if (fileName != null && !fileName.equals("")) {
            // A name such as "AB" gives 'A', 'B' and six spaces; longer names are cut to 8.
            int length = Math.min(fileName.length(), 8);
            try {
                byte[] bytes = fileName.getBytes("US-ASCII");
                for (int i = 0; i < length; i++) {
                    params[i] = bytes[i];
                }
                for (; length < 8; length++) {
                    params[length] = 32;
                }
            } catch (Exception ex) {
                CommLogger.logToFile(ex, "ProtocolZhdGps -> static_Start");
            }
        } else {
            // With no name, all ten bytes are filled with 0xFF, and the interval then overwrites
            // the last two.
            for (int i = 0; i < params.length; i++) {
                params[i] = -1;
            }
        }
        byte[] intervalBytes = ByteConverter.toBytes(interval);
        params[8] = intervalBytes[0];
        params[9] = intervalBytes[1];
        byte[] command = ProtocolZhdGps.buildCommand("$$FC", params);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 5000, 5000)) {
            result.value = response[6] & 0xFF;
            return true;
        }
        return false;
    }

    /**
     * Entry point for every request/reply exchange. A missing connection fails at once; a
     * ThreadedConnection runs the exchange on a separate thread, which the caller still waits for.
     */
    public final boolean sendCommand(byte[] command, byte[] response, int timeout, int waitTime) {
        if (connection == null) {
            return false;
        }
        if (connection instanceof ThreadedConnection) {
            return sendCommandByThread(command, response, timeout, waitTime);
        }
        return sendCommandDirect(command, response, timeout, waitTime);
    }

    /**
     * Deletes up to eight files with $$FD, each name padded or cut to 8 bytes. More than eight
     * names returns false without sending, and no names send an empty payload. Both timeouts are
     * 60 s.
     */
    public final boolean deleteStaticFiles(String[] fileNames, ValueHolder<Integer> result) {
        result.value = -1;
        byte[] params = new byte[0];
        if (fileNames != null && fileNames.length > 0) {
            if (fileNames.length > 8) {
                return false;
            }
            params = new byte[fileNames.length * 8];
            int offset = 0;
            for (String fileName : fileNames) {
                int length = Math.min(fileName.length(), 8);
                try {
                    byte[] bytes = fileName.getBytes("US-ASCII");
                    for (int i = 0; i < length; i++) {
                        params[offset + i] = bytes[i];
                    }
                    for (; length < 8; length++) {
                        params[offset + length] = 32;
                    }
                    offset += 8;
                } catch (Exception ex) {
                    CommLogger.logToFile(ex, "ProtocolZhdGps -> static_DeleteFile");
                }
            }
        }
        byte[] command = ProtocolZhdGps.buildCommand("$$FD", params);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 60000, 60000)) {
            result.value = response[6] & 0xFF;
            return true;
        }
        return false;
    }

    /**
     * Sends $$GI with a 0 or 1 byte when the receiver supports it. The reply is waited for, but
     * its result is ignored.
     */
    public final void sendDataFlag(boolean rawFlag) {
        if (getSettings().supportsGiCommand()) {
            byte[] command = ProtocolZhdGps.buildCommand("$$GI", new byte[]{(byte) (rawFlag ? 1 : 0)});
            byte[] response = new byte[1024];
            sendCommand(command, response, 4000, 2000);
        }
    }

    /**
     * Sends $$RG sub-code 2 with the format type; only a reply byte 6 of 1 counts as success.
     */
    public boolean setRtcmFormat(byte type) {
        byte[] command = new byte[2];
        command[0] = 2;
        command[1] = type;
        command = ProtocolZhdGps.buildCommand("$$RG", command);
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            if (response[6] == 1) {
                return true;
            } else if (response[6] == 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same $$SV version refresh as readSettingsSimple, except that a status byte 6 of 10 sets
     * connectFlag and returns false without reading the version.
     */
    public boolean readConnectFlag(ValueHolder<Boolean> connectFlag) {
        byte[] command = ProtocolZhdGps.buildCommand("$$SV", new byte[0]);
        byte[] response = new byte[1024];
        connectFlag.value = false;
        if (sendCommand(command, response, 4000, 2000)) {
            int status = (response[6] & 0xFF);
            if (status == 10) {
                connectFlag.value = true;
                return false;
            }
            getSettings().setProtocolVersion(((double) (response[7] & 0xFF)) / 10.0);
            if (getSettings().getProtocolVersion() == 0) {
                return false;
            } else if (getSettings().getProtocolVersion() == 5) {
                getSettings().setFirmwareLevel(1.0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same $$SW exchange as setWorkModeAndCheckConnection, but returns true for any reply with
     * known codes. The connect status is still updated for a rover.
     */
    public boolean setWorkModeSmall(ValueHolder<Byte> heightCode, int meters) {
        byte[] exWork = new byte[3];
        EnumDataLinkMode linkMode;
        switch (getSettings().getWorkMode().getValue()) {
            case 0:
                exWork[0] = 0;
                break;
            case 1:
                exWork[0] = 1;
                break;
            case 2:
                exWork[0] = 2;
                break;
            case 3:
                exWork[0] = 3;
                break;
            default:
                return false;
        }
        EnumWorkMode workMode = EnumWorkMode.BaseStation;

        if (meters == 0) {
            exWork[1] = 0;
        } else if (meters == 1) {
            exWork[1] = 1;
        }
        exWork[2] = heightCode.value;
        byte[] cmd = buildCommand("$$SW", exWork);
        byte[] response = new byte[1024];
        if (sendCommand(cmd, response, 4000, 2000)) {
            switch (response[6]) {
                case 0:
                    workMode = EnumWorkMode.BaseStation;
                    break;
                case 1:
                    workMode = EnumWorkMode.RoverStation;
                    CommHub.setDeviceConnectStatus(response[8] == 1 ? EnumConnectStatus.CONNECTED : EnumConnectStatus.NO_CONNECT);
                    break;
                case 2:
                    workMode = EnumWorkMode.StaticStation;
                    break;
                case 3:
                    workMode = EnumWorkMode.RoverStaticStation;
                    break;
                default:
                    return false;
            }
            switch (response[7]) {
                case 0:
                    linkMode = EnumDataLinkMode.HpcNetwork;
                    break;
                case 1:
                    linkMode = EnumDataLinkMode.GPRS;
                    break;
                default:
                    return false;
            }

            getSettings().setWorkMode(workMode);
            getSettings().setLinkMode(linkMode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs sendCommandDirect on a new thread and joins it, so the caller blocks just as with a
     * direct call. The result travels through the threadResult field, which starts each call as
     * false; an interrupt returns whatever value it holds at that moment.
     */
    public final boolean sendCommandByThread(final byte[] command, final byte[] response, final int timeout, final int waitTime) {
        threadResult = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                threadResult = sendCommandDirect(command, response, timeout, waitTime);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            CommLogger.logToFile(ex, "ProtocolZhdGps -> sendZhdCommandByThread");
        }
        return threadResult;
    }

    /**
     * Reads the receiver date and time with $$KB, but only while the settings report running: year
     * as a short at 6, then month, day, hour, minute and second bytes, built as local time.
     */
    public boolean readDt(ValueHolder<Date> dt) {
        boolean flag = false;
        if (getSettings().isRunning()) {
            byte[] command = ProtocolZhdGps.buildCommand("$$KB", new byte[0]);
            byte[] response = new byte[1024];
            if (sendCommand(command, response, 3000, 2500)) {
                short year = ByteConverter.readShort(response, 6);
                int month = (response[8] & 0xFF);
                int day = (response[9] & 0xFF);
                int hour = (response[10] & 0xFF);
                int minute = (response[11] & 0xFF);
                int second = (response[12] & 0xFF);
                flag = true;
                dt.value = new Date(year - 1900, month - 1, day, hour, minute, second);
            }
        }
        return flag;
    }

    /**
     * Sends $$SW like setWorkModeSmall and returns true only when the reply's work mode, link mode
     * and byte 8 equal the values sent. The reply's modes are stored either way.
     */
    public boolean checkWorkMode(ValueHolder<Byte> heightCode, int meters) {
        byte[] exWork = new byte[3];
        EnumDataLinkMode linkMode;
        switch (getSettings().getWorkMode().getValue()) {
            case 0:
                exWork[0] = 0;
                break;
            case 1:
                exWork[0] = 1;
                break;
            case 2:
                exWork[0] = 2;
                break;
            case 3:
                exWork[0] = 3;
                break;
            default:
                return false;
        }
        EnumWorkMode workMode = EnumWorkMode.BaseStation;

        if (meters == 0) {
            exWork[1] = 0;
        } else if (meters == 1) {
            exWork[1] = 1;
        }
        exWork[2] = heightCode.value;
        byte[] cmd = buildCommand("$$SW", exWork);
        byte[] response = new byte[1024];
        if (sendCommand(cmd, response, 4000, 2000)) {
            switch (response[6]) {
                case 0:
                    workMode = EnumWorkMode.BaseStation;
                    break;
                case 1:
                    workMode = EnumWorkMode.RoverStation;
                    break;
                case 2:
                    workMode = EnumWorkMode.StaticStation;
                    break;
                case 3:
                    workMode = EnumWorkMode.RoverStaticStation;
                    break;
                default:
                    return false;
            }
            switch (response[7]) {
                case 0:
                    linkMode = EnumDataLinkMode.HpcNetwork;
                    break;
                case 1:
                    linkMode = EnumDataLinkMode.GPRS;
                    break;
                default:
                    return false;
            }

            if (workMode == getSettings().getWorkMode()
                    && linkMode == getSettings().getLinkMode()
                    && response[8] == heightCode.value) {
                getSettings().setWorkMode(workMode);
                getSettings().setLinkMode(linkMode);
                return true;
            } else {
                getSettings().setWorkMode(workMode);
                getSettings().setLinkMode(linkMode);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends $$MH with 1 or 0; success needs both a valid reply and a status byte 6 of 0.
     */
    public boolean setHeartbeatFlag(boolean heatFlag) {
        byte[] command = new byte[1];
        command[0] = (byte) (heatFlag ? 1 : 0);
        byte[] response = new byte[1024];

        return sendCommand(buildCommand("$$MH", command), response, 2000, 1500) && response[6] == 0;
    }

    /**
     * Sends the frame and waits for a reply frame with the same four header bytes and a good
     * checksum, then copies it into response from index 0. Each attempt waits up to waitTime ms
     * before resending, and attempts continue until timeout ms have passed since the start; -1
     * disables either limit. The method is synchronized, so one exchange per instance runs at a
     * time, and the lock always ends in Data mode.
     */
    public final synchronized boolean sendCommandDirect(byte[] command, byte[] response, int timeout, int waitTime) {
        if (!enabled) {
            return true;
        }
        // If the reader is not idle within 500 ms, the previous lock mode is restored, but the
        // command is still sent.
        CommLock.Mode lastMode = CommHub.lock.getMode();
        CommHub.lock.setMode(CommLock.Mode.Command);
        if (!waitWhileReading(500)) {
            CommHub.lock.setMode(lastMode);
        }
        // The loops continue only while running is set, cancelled is clear and the connection is
        // open.
        running = true;
        ArrayList<Byte> receiveBuffer = new ArrayList<>(4096);
        long startTime = System.currentTimeMillis();
        while (!cancelled && running && connection.isOpen()) {
            writeBytes(command, 0, command.length);
            long sentTime = System.currentTimeMillis();
            receiveBuffer.clear();
            boolean ackTimeout = false;
            while (!cancelled && running && connection.isOpen()) {
                byte[] bytes = new byte[1024];
                int count = connection.read(bytes, 0, bytes.length);
                if (count > 0) {
                    // Bytes accumulate across reads, so a reply split over several reads is still
                    // found.
                    receiveBuffer.addAll(ArrayUtils.toByteList(Arrays.copyOfRange(bytes, 0, count)));
                    // The scan needs six bytes from i so that the length field at i + 4 and i + 5
                    // can be read.
                    for (int i = 0; i < receiveBuffer.size() && receiveBuffer.size() - i >= 6; i++) {
                        if (receiveBuffer.get(i) == command[0] && receiveBuffer.get(i + 1) == command[1]
                                && receiveBuffer.get(i + 2) == command[2]
                                && receiveBuffer.get(i + 3) == command[3]) {
                            int length = getFrameLength(receiveBuffer, i);
                            if (length > 666) {
                                receiveBuffer.clear();
                                break;
                            }
                            // An incomplete frame stops the scan until more bytes arrive.
                            if (receiveBuffer.size() - i < length) {
                                break;
                            }
                            Arrays.fill(response, 0, response.length, (byte) 0);
                            ArrayUtils.copyTo(receiveBuffer, i, response, 0, length);
                            // The checksum is checked on the copy, whose own length field places
                            // the checksum byte at length - 1.
                            if (checksum(response) == response[length - 1]) {
                                CommHub.lock.setMode(CommLock.Mode.Data);
                                writeLine("");
                                return true;
                            }
                            Arrays.fill(response, 0, response.length, (byte) 0);
                            CommHub.lock.setMode(CommLock.Mode.Data);
                            writeLine("");
                            // A corrupt frame is skipped past its header, and scanning continues
                            // within the same read.
                            i += 3;
                        }
                    }
                }
                // Per-attempt limit; when it expires, the command is resent unless the overall
                // timeout below has also passed. With timeout 4000 and waitTime 2000, the command
                // goes out about twice before the method gives up.
                if (System.currentTimeMillis() - sentTime >= waitTime && waitTime != -1) {
                    ackTimeout = true;
                    break;
                }
            }
            if (ackTimeout) {
                CommLogger.logInfo("Ack Timeout.");
            }
            if (System.currentTimeMillis() - startTime >= timeout && timeout != -1) {
                break;
            }
        }
        CommHub.lock.setMode(CommLock.Mode.Data);
        writeLine("");
        return false;
    }

    @Override
    public void onStart() {
    }

    /**
     * Sends $$RG with a single 0 or 1 byte; the holder is replaced by the state in reply byte 6.
     */
    public boolean switchGga(ValueHolder<Boolean> ggaEnabled) {
        byte[] command = ProtocolZhdGps.buildCommand("$$RG", new byte[]{(byte) (ggaEnabled.value ? 1 : 0)});
        byte[] response = new byte[1024];
        if (sendCommand(command, response, 4000, 2000)) {
            ggaEnabled.value = response[6] == 1;
            return true;
        }
        return false;
    }

    /**
     * Sends the same three-byte $$SW as setWorkModeSmall without decoding the reply.
     */
    public boolean sendWorkModeCommand(ValueHolder<Byte> heightCode, int meters) {
        byte[] exWork = new byte[3];
        switch (getSettings().getWorkMode().getValue()) {
            case 0:
                exWork[0] = 0;
                break;
            case 1:
                exWork[0] = 1;
                break;
            case 2:
                exWork[0] = 2;
                break;
            case 3:
                exWork[0] = 3;
                break;
            default:
                return false;
        }
        if (meters == 0) {
            exWork[1] = 0;
        } else if (meters == 1) {
            exWork[1] = 1;
        }
        exWork[2] = heightCode.value;
        byte[] response = new byte[1024];
        return sendCommand(buildCommand("$$SW", exWork), response, 4000, 2000);
    }

    /**
     * Sends a 24-char key with $$Wx over a BLE connection only, writing it directly instead of
     * through sendCommand, and watches the analyzer's pendingByte for the outcome. The field is
     * cleared first. Up to eleven one-second polls then wait for a value: 0 means accepted and any
     * other value rejected. After acceptance, a further eleven seconds wait for the field to
     * become null again, and only that returns true.
     */
    public boolean verifyKey(String key) {
        if (key == null || key.length() != 24) {
            return false;
        }

        if (!ProtocolZhdGps.enabled) {

            return false;
        }

        if (!(connection instanceof BleConnection)) {
            return false;
        }

        BleConnection conn = (BleConnection) connection;
        if (conn == null) {
            return false;
        }

        if (!conn.isOpen()) {
            return false;
        }

        try {
            CommHub.getGps().getAnalyzer().getMessage().pendingByte = null;
            byte[] command = ProtocolZhdGps.buildCommand("$$Wx", key.getBytes("US-ASCII"));
            connection.write(command, 0, command.length);

            boolean accepted = false;
            for (int i = 10; i >= 0; i--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    CommLogger.logException(ex);
                }

                if (CommHub.getGps().getAnalyzer().getMessage().pendingByte == null) {
                    continue;
                }

                if (CommHub.getGps().getAnalyzer().getMessage().pendingByte == 0) {
                    accepted = true;
                }
                break;
            }

            if (accepted) {
                for (int i = 10; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        CommLogger.logException(ex);
                    }

                    if (CommHub.getGps().getAnalyzer().getMessage().pendingByte == null) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            // pendingByte is always cleared on the way out so the next check starts from null.
            CommHub.getGps().getAnalyzer().getMessage().pendingByte = null;
        }

        return false;
    }

    /**
     * Queries $$SW with no payload. matched is both input and output: on entry it holds the
     * expected connection flag, and on exit it says whether the reply's work mode, link mode and
     * byte 8 all agree with the current settings and that flag. The reply's modes and the connect
     * status are then stored.
     */
    public boolean readWorkModeStatus(ValueHolder<Boolean> matched) {
        byte[] response = new byte[1024];
        if (sendCommand(buildCommand("$$SW", new byte[0]), response, 4000, 2000)) {
            EnumConnectStatus status = EnumConnectStatus.NO_CONNECT;
            EnumWorkMode workMode;
            switch (response[6]) {
                case 0:
                    workMode = EnumWorkMode.BaseStation;
                    break;
                case 1:
                    workMode = EnumWorkMode.RoverStation;
                    if (response[8] == 1) {
                        status = EnumConnectStatus.CONNECTED;
                    }
                    break;
                case 2:
                    workMode = EnumWorkMode.StaticStation;
                    break;
                case 3:
                    workMode = EnumWorkMode.RoverStaticStation;
                    break;
                default:
                    return false;
            }
            EnumDataLinkMode linkMode;
            switch (response[7]) {
                case 0:
                    linkMode = EnumDataLinkMode.HpcNetwork;
                    break;
                case 1:
                    linkMode = EnumDataLinkMode.GPRS;
                    break;
                default:
                    return false;
            }
            matched.value = workMode == getSettings().getWorkMode() && linkMode == getSettings().getLinkMode()
                    && response[8] == (matched.value ? 1 : 0);
            getSettings().setWorkMode(workMode);
            getSettings().setLinkMode(linkMode);
            CommHub.setDeviceConnectStatus(status);
            return true;
        }
        return false;
    }

    /**
     * Checks an authorisation code and sends it to the receiver with $$Wx. Outside the version 8
     * layout, the code is 21 digits read as seven three-digit numbers, checked against the
     * seven-digit description, and a 20-byte packet is built from them. In the version 8 layout,
     * 24 chars are sent as they are. res gets -2 for a wrong length, -3 or -4 for failed checks
     * and -5 for a description that is not seven chars; otherwise it stays -1, including on
     * success.
     */
    public boolean verifyAuthCode(String keyPackStr, ValueHolder<Integer> res) {
        res.value = (-1);
        byte[] cmd2 = null;

        if (this.protocolVersion != ProtocolVersion.Eight.getValue2()) {
            keyPackStr = keyPackStr.replace(" ", "");
            if (keyPackStr.length() != 21) {
                res.value = (-2);
                return false;
            }
            try {
                byte[] keyPack = new byte[7];//[21/3=7];
                for (int i = 0; i < keyPack.length; i++) {
                    // Each three-digit group keeps only its low byte, so values above 255 wrap.
                    keyPack[i] = (byte) (ArrayUtils.parseInt(keyPackStr.substring(3 * i, 3 * i + 3)) & 0xFF);
                }
                byte[] keyBuff2 = new byte[7];
                for (int i = 0; i < keyBuff2.length; i++) {
                    // Each of the first seven description chars must be a digit; anything else
                    // throws and gives -4.
                    keyBuff2[i] = Byte.parseByte(getSettings().getDescription().substring(i, i + 1));
                }

                // Weighted digit sums: for description 1234567, the first check needs 1 + 3*3 +
                // 5*5 + 7*7 = 84 and the second 2*2 + 4*4 + 6*6 = 56.
                int val = (keyBuff2[0] & 0xFF) + (keyBuff2[2] & 0xFF) * 3 + (keyBuff2[4] & 0xFF) * 5 + (keyBuff2[6] & 0xFF) * 7;
                if (keyPack[0] != val) {
                    res.value = (-3);
                    return false;
                }
                val = (keyBuff2[1] & 0xFF) * 2 + (keyBuff2[3] & 0xFF) * 4 + (keyBuff2[5] & 0xFF) * 6;
                if (keyPack[1] != val) {
                    res.value = (-3);
                    return false;
                }
                // The last group must equal the XOR of the first six groups with 10.
                byte valByte = 0;
                for (int i = 0; i < 6; i++) {
                    valByte ^= keyPack[i];
                }
                valByte = (byte) (((byte) 10) ^ valByte);
                if (keyPack[6] != valByte) {
                    res.value = (-4);
                    return false;
                }

                // The date is recovered from XORs of group pairs, clamped like the other dates,
                // and then stored as the start time.
                int year = (((keyPack[2] ^ keyPack[0]) & 0xFF) / 18) * 256 + ((keyPack[3] ^ keyPack[1]) & 0xFF);
                int month = ((keyPack[4] ^ keyPack[0]) & 0xFF) / 19;
                int day = ((keyPack[1] ^ keyPack[5]) & 0xFF) / 8;
                if (year < 1970 || year > 2999) {
                    year = 1970;
                }
                if (month < 1 || month > 12) {
                    month = 1;
                }
                if (day < 1 || day > 31) {
                    day = 1;
                }
                getSettings().setStartTime(new Date(year - 1900, month - 1, day, 23, 59, 59));

                // Packet bytes 1 to 14 hold the description, year high and low, month, day, XOR,
                // and sum high byte first, the same layout readExpiry checks in the $$Wr reply.
                byte[] keyPack2 = new byte[20];
                keyPack2[0] = this.isLegacyDevice() || this.isReceiverEnabled() || this.isIrtk() ? (byte) 0 : (byte) 82;
                if (getSettings().getDescription().length() != 7) {
                    res.value = (-5);
                    return false;
                }
                byte[] cpuBuff = getSettings().getDescription().getBytes("US-ASCII");
                System.arraycopy(cpuBuff, 0, keyPack2, 1, cpuBuff.length);
                keyPack2[8] = (byte) (year / 256);
                keyPack2[9] = (byte) (year % 256);
                keyPack2[10] = (byte) month;
                keyPack2[11] = (byte) day;
                keyPack2[12] = 0;
                int valCode = 0;
                // Byte 12 is the XOR of bytes 1 to 11, and bytes 13 and 14 are their sum.
                for (int i = 1; i <= 11; i++) {
                    keyPack2[12] ^= keyPack2[i];
                    valCode += (keyPack2[i] & 0xFF);
                }
                keyPack2[13] = (byte) (valCode >> 8);
                keyPack2[14] = (byte) (valCode & 0xFF);
                for (int i = 15; i <= 19; i++)
                    keyPack2[i] = (byte) 0xAA;
                // Masking bytes 1 to 19 with 0xAA turns the 0xAA filler in bytes 15 to 19 into
                // zeros; byte 0 stays unmasked.
                for (int i = 1; i <= 19; i++)
                    keyPack2[i] ^= (byte) 0xAA;
                cmd2 = keyPack2;
            } catch (Exception ex) {
                res.value = (-4);
                return false;
            }
        } else {
            keyPackStr = keyPackStr.replace(" ", "");
            if (keyPackStr.length() != 24) {
                res.value = (-2);
                return false;
            }
            try {
                cmd2 = keyPackStr.getBytes("US-ASCII");
            } catch (Exception ex) {
                res.value = (-4);
                return false;
            }
        }
        byte[] response = new byte[1024];
        byte[] cmd3 = buildCommand("$$Wx", cmd2);
        boolean b = sendCommand(cmd3, response, 4000, 2000);
        // In the version 8 layout, a reply with no payload or a positive status byte 6 counts as
        // rejection.
        if (this.protocolVersion == ProtocolVersion.Eight.getValue2() && b) {
            int len = ByteConverter.readUInt16(response, 4);
            if (len == 0 || len > 0 && response[6] > 0) {
                res.value = (-4);
                b = false;
            }
        }
        return b;
    }

    /*
     * Commands the callers use but whose receiver codes this copy of the protocol does not hold:
     * they send nothing and report that the receiver did not do it.
     */
    public boolean deleteUser(String user) {
        return false;
    }

    public boolean cleanCache() {
        return false;
    }

    public boolean upLoadTrack(int index) {
        return false;
    }

    public boolean setReceiverDefault() {
        return false;
    }

    /** Static mode is entered before recording starts, not before the parameters are set. */
    public boolean isResetBeforeParams() {
        return false;
    }

    public boolean isResetBeforeRecord() {
        return true;
    }
}
