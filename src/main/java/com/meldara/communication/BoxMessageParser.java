/*
 * Extracts checksummed frames from a shared receive byte list and turns them into device state.
 * onReceive picks one of two frame formats according to the device type held in CommHub. It
 * removes each recognised frame from the list and parks the newest frame of each kind in a field.
 * onStart later consumes those fields, updating the shared bubble bias, the enable flag and the
 * receiver state, and posts handler messages with what 300 and arg1 311. Parsing a rover-info
 * frame can itself switch the device type, which changes the format onReceive expects on its next
 * call. The rest builds rate and mode command frames and sends them.
 */
package com.meldara.communication;

import android.os.Handler;
import android.os.Message;

import com.meldara.communication.object.BubbleBias;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumWorkMode;

import java.util.ArrayList;
import java.util.Date;

class BoxMessageParser extends Protocol2<ResourcePools> {

    /**
     * Target for every result message; the code always uses what 300 and arg1 311, with arg2
     * differing per kind of result.
     */
    private Handler handler;

    public BoxMessageParser(ResourcePools resourcePools, AbstractCommunication com, Handler handler){
        super(resourcePools,com);
        this.handler = handler;
    }
    /**
     * Newest verified frame of each kind, written by onReceive and cleared by onStart after use; a
     * second frame of the same kind arriving before onStart replaces the first one unread.
     */
    private byte[] kbFrame = null;
    private byte[] kcFrame = null;
    private byte[] vbFrame = null;
    private byte[] wxFrame = null;
    /**
     * Reads two bytes as an unsigned little-endian value with the first byte low: bytes 0x10 and
     * 0x01 give 16 + 256 = 272. Masking with 0xFF keeps a byte such as 0xF0 at 240 instead of -16.
     */
    public static int toUnsignedShort(byte a, byte b) {
        return (a & 0xFF) + (b & 0xFF) * 256;
    }
    /**
     * Builds a ReceiverState from a rover-info frame of at least 55 bytes, otherwise returns null.
     * Fields are read at fixed offsets, and besides the returned object it also writes
     * CommHub.lastFixTime and the global device type.
     */
    private ReceiverState parseRoverInfo(byte[] frame)
    {
        if (frame == null || frame.length < 55) {
            return null;
        }
        ReceiverState localReceiverState = new ReceiverState();
        localReceiverState.setWorkMode(EnumWorkMode.RoverStation);
        byte[] desBuffer = new byte[8];
        // Bytes 6 to 13 become the description, decoded with the platform default charset; any
        // padding bytes stay in the string.
        System.arraycopy(frame, 6, desBuffer, 0, 8);
        String description = new String(desBuffer);
        localReceiverState.setDescription(description);
        // The year is stored as two bytes, the century and then the year within it; bytes are
        // signed, so each part reads correctly only up to 127.
        int year = frame[14] * 100 + frame[15];
        int month = frame[16];
        int day = frame[17];

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month; the
        // time is always set to 23:59:59 of that day.
        Date startTime = new Date(year - 1900, month - 1, day, 23, 59, 59);
        localReceiverState.setStartTime(startTime);
        CommHub.lastFixTime = localReceiverState.getStartTime();

        if (frame[18] == 1) {
            localReceiverState.setRunning(true);
        } else {
            localReceiverState.setRunning(false);
        }
        // Stored in tenths: a byte of 23 gives 2.3.
        float firmwareVersion = frame[19] / 10.0F;
        localReceiverState.setFirmwareLevel(firmwareVersion);

        // A value of 17 in byte 21 selects QBOX6 and any other value falls back to QBOX5. Either
        // way the device now counts as QBOX5 or QBOX6, so later onReceive calls use the
        // length-prefixed format.
        if (frame[21] == 17){
            CommHub.getGps().deviceType = EnumDeviceType.QBOX6;
        } else {
            CommHub.getGps().deviceType = EnumDeviceType.QBOX5;
        }

        // Stored in hundredths: a byte of 105 gives 1.05, and bytes above 127 read as negative.
        float protocolVersion = frame[22] / 100.0F;
        localReceiverState.setProtocolVersion(protocolVersion);

        // Byte 34 is taken as a signed value, so the result lies between -128 and 127.
        localReceiverState.setCoordY((double)frame[34]);
        return localReceiverState;
    }
    /**
     * XORs buffer[start] through buffer[start + length - 1] and returns the result through outXOR;
     * a length of zero or less gives 0. Example: 75 XOR 66 = 9.
     */
    public static void computeXorChecksum(byte[] buffer, int start, int length, ValueHolder<Byte> outXOR) {
        byte xor = 0;
        for (int i = start; i < start + length; ++i) {
            xor = (byte)((xor ^ buffer[i]) & 0xFF);
        }
        outXOR.value = xor;
    }
    /**
     * Builds a 10-byte mode frame: two 36 bytes, the ids 75 and 66, payload length 1, flags, the
     * state, the checksum, then 13 and 10. The checksum is the XOR of bytes 2 to 6 and goes into
     * index 7, the slot named reserved; for state 0 it is 75^66^1^0^0 = 8.
     */
    private byte[] buildModeCommand(int state) {
        byte[] command;
        byte start = 36;
        byte sub = 75;
        byte protocol = 66;
        byte payloadLength = 1;
        byte flags = 0;
        byte stateByte = (byte)state;
        byte reserved = 0;
        byte end1 = 13;
        byte end2 = 10;
        byte[] buffer = new byte[]{start, start, sub, protocol, payloadLength, flags, stateByte, reserved, end1, end2};
        command = buffer;
        ValueHolder<Byte> outXOR = new ValueHolder<Byte>(Byte.valueOf((byte)0));
        BoxMessageParser.computeXorChecksum(command, 2, 5, outXOR);
        command[command.length - 3] = outXOR.value;
        return command;
    }
    /**
     * Uses the same layout as buildModeCommand with a two-byte payload (frequency, duration),
     * which makes 11 bytes; the checksum covers bytes 2 to 7 and lands at index 8. A hz outside
     * 0..4 is sent as 0, and only the low 8 bits of duration are kept.
     */
    private byte[] buildRateCommand(int duration, int hz) {
        byte[] command;
        byte start = 36;
        byte sub = 75;
        byte protocol = 66;
        byte payloadLength = 2;
        byte flags = 0;
        byte frequency = (byte)((hz < 0 || hz > 4) ? 0 : hz);
        byte durationByte = (byte)(duration & 0xFF);
        byte reserved = 0;
        byte end1 = 13;
        byte end2 = 10;
        byte[] buffer = new byte[]{start, start, sub, protocol, payloadLength, flags, frequency, durationByte, reserved, end1, end2};
        command = buffer;
        ValueHolder<Byte> outXOR = new ValueHolder<Byte>(Byte.valueOf((byte)0));
        BoxMessageParser.computeXorChecksum(command, 2, 6, outXOR);
        command[command.length - 3] = outXOR.value;
        return command;
    }
    /**
     * Sends with three attempts and a 2000 ms timeout.
     */
    public int sendCommand(int duration, int sendType, boolean waitForReplay) {
        return sendCommand(duration, sendType, waitForReplay, 3, 2000);
    }
    /**
     * Clamps duration to 1..20, so 0 becomes 1 and 30 becomes 20, then builds the rate frame.
     * Returns -2 when no reply is awaited, -1 when waitForPatterns fails, and otherwise the value
     * left in replayValue.
     */
    public int sendCommand(int duration, int sendType, boolean waitForReplay, int attempts, int timeoutMs) {
        if (duration > 20) {
            duration = 20;
        } else if (duration < 1) {
            duration = 1;
        }
        byte[] command = this.buildRateCommand(duration, sendType);
        if (!waitForReplay) {
            this.writeBytes(command, 0, command.length);
            return -2;
        }
        ValueHolder<Integer> replayValue = new ValueHolder<Integer>(-1);
        // The mode frames for states 0, 1 and 2 are the reply patterns handed to waitForPatterns
        // along with the outgoing command.
        boolean success = this.waitForPatterns(command, this.buildModeCommand(0), this.buildModeCommand(1), this.buildModeCommand(2), attempts, timeoutMs, replayValue);
        if (success) {
            return (int)replayValue.value;
        }
        return -1;
    }
    @Override
    public void onReceive(ValueHolder<ArrayList<Byte>> receiveBytes) {
        // Devices other than QBOX5 and QBOX6 send CR LF terminated frames, which a byte state
        // machine finds; those two send a length-prefixed format handled in the else branch.
        if (!CommHub.isQbox5Or6(CommHub.getGps().deviceType)){
            // Stage 0 hunts for a header and stage 1 for the CR LF that ends the frame; command
            // holds the index of the header's first byte.
            int stage = 0;
            int headState = 0;
            int ridState = 0;
            int command = 0;
            for (int index = 0; index < receiveBytes.value.size(); ++index) {
                byte b = receiveBytes.value.get(index).byteValue();
                switch (stage) {
                    case 0: {
                        // Two headers are accepted: 38 38 75 66 through ridStates 1 to 3, and 36
                        // 36 75 67 through ridStates 4 to 6. A byte that breaks a header resets
                        // ridState to 0 without being tested as the start of a new header.
                        switch (ridState) {
                            case 0: {
                                if (b == 38) {
                                    ridState = 1;
                                    break;
                                }
                                if (b != 36) break;
                                ridState = 4;
                                break;
                            }
                            case 1: {
                                if (b == 38) {
                                    ridState = 2;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            case 2: {
                                if (b == 75) {
                                    ridState = 3;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            case 3: {
                                if (b == 66) {
                                    // The fourth header byte is at index, so the frame began three
                                    // bytes earlier.
                                    command = index - 3;
                                    headState = 0;
                                    ridState = 0;
                                    stage = 1;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            case 4: {
                                if (b == 36) {
                                    ridState = 5;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            case 5: {
                                if (b == 75) {
                                    ridState = 6;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            case 6: {
                                if (b == 67) {
                                    command = index - 3;
                                    headState = 0;
                                    ridState = 0;
                                    stage = 1;
                                    break;
                                }
                                ridState = 0;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (headState) {
                            case 0: {
                                if (b != 13) break;
                                headState = 1;
                                break;
                            }
                            case 1: {
                                if (b == 10) {
                                    // With the frame starting at command and LF at index, dataSize
                                    // covers everything before the CR. For a frame at 0 whose LF
                                    // is at index 9, commandSize is 9 and dataSize is 8, so tmpArr
                                    // holds bytes 0 to 7 with the checksum last.
                                    int commandSize = index - command;
                                    int dataSize = commandSize - 1;
                                    byte[] tmpArr = new byte[dataSize];
                                    ArrayUtils.copyToArray(receiveBytes.value, command, tmpArr, 0, dataSize);
                                    ValueHolder<Byte> xor = new ValueHolder<Byte>((byte)0);
                                    // XOR of bytes 2 up to the one before the checksum, the same
                                    // range buildModeCommand and buildRateCommand use to fill
                                    // their checksum.
                                    BoxMessageParser.computeXorChecksum(tmpArr, 2, tmpArr.length - 3, xor);
                                    if (xor.value.byteValue() != tmpArr[tmpArr.length - 1]) {
                                        // checksum mismatch: stay in the current state
                                        continue;
                                    }
                                    // drop the whole frame including CR LF
                                    ArrayUtils.removeRange(receiveBytes.value, command, commandSize + 1);
                                    if (tmpArr[2] == 75 && tmpArr[3] == 67) {
                                        this.kcFrame = tmpArr;
                                    } else if (tmpArr[2] == 75 && tmpArr[3] == 66) {
                                        // updateBias reads up to index 14 of a kb frame, which a
                                        // dataSize of at least 17 covers; shorter frames are
                                        // dropped, since they were already removed from the list.
                                        if (dataSize >= 17) {
                                            this.kbFrame = tmpArr;
                                        }
                                    }
                                    ridState = 0;
                                    stage = 0;
                                } else {
                                    // A CR not followed by LF abandons the frame; its bytes stay
                                    // in the list and the header search resumes at the next byte.
                                    stage = 0;
                                }
                                headState = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            // Each frame here is 36 36 (0x24 0x24), two id bytes, a two-byte little-endian payload
            // length, the payload and one checksum byte.
            for (int i = 0; i < receiveBytes.value.size(); i++) {
                int allLength = receiveBytes.value.size();
                // Fewer than six bytes left means the length field is not yet readable, so the
                // rest stays in the list for a later call.
                if (i + 6 > allLength) {
                    return;
                }
                if (receiveBytes.value.get(i) == 0x24 && receiveBytes.value.get(i+1) == 0x24) {
                    byte id1 = receiveBytes.value.get(i + 2);
                    byte id2 = receiveBytes.value.get(i + 3);
                    if ((id1 == 0x56 && (id2 == 0x42 || id2 == 0x43)) ||
                            (id1 == 0x57 && id2 == 0x78)) {

                        byte leng = receiveBytes.value.get(i+4);
                        byte num = receiveBytes.value.get(i+5);

                        // Seven bytes of overhead: two header, two id, two length and the
                        // checksum. A length field of 48 gives a 55-byte frame, the minimum
                        // parseRoverInfo accepts.
                        int length = toUnsignedShort(leng, num)+7;

                        // The frame is incomplete: stop and keep its bytes until more arrive.
                        if (i + length > allLength){
                            return;
                        }

                        byte[] tmpArr = new byte[length];
                        ArrayUtils.copyToArray(receiveBytes.value, i, tmpArr, 0, length);
                        // The frame is removed before its checksum is checked, so a corrupt frame
                        // is discarded too; i-- makes the next pass look at the byte that moved
                        // into position i.
                        ArrayUtils.removeRange(receiveBytes.value, i, length);
                        i--;

                        ValueHolder<Byte> xor = new ValueHolder<Byte>((byte) 0);
                        BoxMessageParser.computeXorChecksum(tmpArr, 2, tmpArr.length - 3, xor);
                        if (xor.value.byteValue() == tmpArr[tmpArr.length - 1]) {
                            // Every frame that passes the checksum is posted raw with arg2 31101,
                            // before any length checks.
                            Message message = handler.obtainMessage(300, 311, 31101, tmpArr);
                            message.sendToTarget();
                            if (tmpArr[2] == 86 && (tmpArr[3] == 66 || tmpArr[3] == 67)) {
                                // 86 and 87 are 0x56 and 0x57. A short frame of a known id ends
                                // this whole call and leaves any later bytes unparsed until the
                                // next one.
                                if (length < 55) {
                                    return;
                                }
                                vbFrame = tmpArr;
                            } else if (tmpArr[2] == 87 && tmpArr[3] == 120) {
                                // onStart reads byte 6 of this frame, which a length of at least 8
                                // covers.
                                if (length < 8) {
                                    return;
                                }
                                wxFrame = tmpArr;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each axis is a sign byte followed by a big-endian value in hundredths of a degree; it is
     * converted to radians and written into the shared bubble bias in place. Example: sign byte 1
     * with bytes 0x01 0xF4 gives 500, so 5.00 degrees, about -0.0873 rad.
     */
    private void updateBias(byte[] frame, int xIndex, int yIndex, int dirIndex) {
        // sign byte before each value: 0 = positive, 1 = negative, otherwise zero
        double xSign = frame[xIndex - 1] != 0 && frame[xIndex - 1] != 1 ? 0 : frame[xIndex - 1] == 0 ? 1 : -1;
        double ySign = frame[yIndex - 1] != 0 && frame[yIndex - 1] != 1 ? 0 : frame[yIndex - 1] == 0 ? 1 : -1;

        BubbleBias bias = getMessage().bubbleBiasPool.value;

        bias.X = Math.toRadians(((frame[xIndex] & 0xff) * 256 + (frame[xIndex + 1] & 0xff)) / 100.0) * xSign;
        bias.Y = Math.toRadians(((frame[yIndex] & 0xff) * 256 + (frame[yIndex + 1] & 0xff)) / 100.0) * ySign;

        // The direction has no sign byte; -1.0 marks it as absent when direction reporting is off.
        if (hasDirection) {
            bias.Dir = Math.toRadians(((frame[dirIndex] & 0xff) * 256 + (frame[dirIndex + 1] & 0xff)) / 100.0);
        } else {
            bias.Dir = -1.0;
        }
    }
    /**
     * Off by default, so Dir stays -1.0 until setHasDirection(true) is called.
     */
    private boolean hasDirection;
    public void setHasDirection(boolean val) {
        this.hasDirection = val;
    }
    /**
     * Applies whatever onReceive parked since the last call, each frame kind on its own, and
     * clears each field after use so every frame is applied once.
     */
    @Override
    public void onStart() {
        if (kbFrame != null){
            // Sign bytes sit at 6, 9 and 12, just before each value; arg2 31130 goes out after the
            // bias is updated.
            updateBias(kbFrame, 7, 10, 13);
            handler.obtainMessage(300,311,31130).sendToTarget();
            kbFrame = null;
        }
        if(kcFrame != null && kcFrame.length > 6){
            // Byte 6 equal to 0 means enabled; any other value disables.
            boolean enabled = kcFrame[6] == 0;
            getMessage().getDataPool().value.setEnabled(enabled);
            handler.obtainMessage(300,311,31129).sendToTarget();
            kcFrame = null;
        }
        if (vbFrame != null){
            ReceiverState rs = parseRoverInfo(vbFrame);
            if (rs != null){
                Message message = handler.obtainMessage(300,311,31103, rs);
                message.sendToTarget();
                // pendingByte comes from a wx frame, and only a 0 there lets this rover state set
                // silent mode, after which the byte is consumed. The null check keeps an unset
                // Byte from being unboxed.
                if (getMessage().pendingByte != null && getMessage().pendingByte == 0){
                    CommHub.getGps().setSilent(rs.isRunning());
                    getMessage().pendingByte = null;
                }
            }
            vbFrame = null;
        }
        // Handled after the vb frame, so a wx frame arriving in the same cycle affects only the
        // next rover-info frame.
        if (wxFrame != null){
            getMessage().pendingByte = wxFrame[6];
            wxFrame = null;
        }
    }
}
