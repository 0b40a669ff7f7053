/*
 * Drives a GNSS receiver over a binary packet protocol. Outgoing methods either build command
 * objects through MessageCodec or patch a fixed byte template, then send them with writeBytes and
 * append a hex copy to a command log. onReceive removes packets framed by 0x02 and 0x03 from the
 * shared receive buffer and joins paged type-0x40 packets in frameBuffer. parseFrames then splits
 * each joined message into per-record byte slots, which onStart later decodes, together with any
 * pending GGA and GGK text sentences, into the receiver data's point, clock, solution and
 * satellite map before raising events. handleResult and queryStatus put CommHub.lock into command
 * mode and poll the connection directly for reply packets.
 */
package com.meldara.communication;

import android.os.Handler;

import com.meldara.communication.MessageCodec.BaudRate;
import com.meldara.communication.MessageCodec.ChannelStatusCommand;
import com.meldara.communication.MessageCodec.DoubleValueCommand;
import com.meldara.communication.MessageCodec.GsofOutputCommand;
import com.meldara.communication.MessageCodec.GsofOutputCommand.GsofMessageType;
import com.meldara.communication.MessageCodec.HealthCommand;
import com.meldara.communication.MessageCodec.LatencyMode;
import com.meldara.communication.MessageCodec.MessageType;
import com.meldara.communication.MessageCodec.OutputInterval;
import com.meldara.communication.MessageCodec.OutputMaskCommand;
import com.meldara.communication.MessageCodec.OutputRateCommand;
import com.meldara.communication.MessageCodec.Parity;
import com.meldara.communication.MessageCodec.PortStatusCommand;
import com.meldara.communication.MessageCodec.ReceiverModeCommand;
import com.meldara.communication.MessageCodec.ReceiverSettingsCommand;
import com.meldara.communication.MessageCodec.SatelliteDetailCommand;
import com.meldara.communication.MessageCodec.SerialPortCommand;
import com.meldara.communication.MessageCodec.SignalStatusCommand;
import com.meldara.communication.MessageCodec.SolutionFilter;
import com.meldara.communication.MessageCodec.TrackingCommand;
import com.meldara.communication.MessageCodec.UpdateRate;
import com.meldara.communication.object.EnumGpsQuality;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as the SettingsListener: each on...Changed callback sends one 23- or 19-byte
 * template after patching byte 15 and the checksum, and the enabled flag chooses between NMEA and
 * GSOF output requests.
 */
class TrimbleProtocol extends GpsProtocol implements SettingsListener {
    /**
     * Port index written into the output commands built from this field; handleMessage addresses
     * port 2 directly instead.
     */
    public byte port = 1;
    /**
     * Makes ephemeris requests use MULTI_SV_DETAILED_INFO instead of SV_DETAILED_INFO.
     * handleCommand and handleResult set it from a firmware version of at least 4.85, and
     * parseFrames sets it to true as soon as a 0x30 record arrives.
     */
    private boolean multiSvMode;

    /**
     * Holds the latest undecoded record of each kind, stored whole (id byte, length byte, body) by
     * parseFrames. onStart decodes each non-null slot and sets it back to null, so a record is
     * used at most once and a newer record with the same id replaces an unread older one.
     */
    protected byte[] timeMsg = null;
    protected byte[] posMsg = null;
    protected byte[] velMsg = null;
    protected byte[] clockMsg = null;
    protected byte[] dopMsg = null;
    protected byte[] rmsMsg = null;
    protected byte[] svCountMsg = null;
    protected byte[] svListMsg = null;
    protected byte[] extraMsg = null;
    protected byte[] attitudeMsg = null;
    /**
     * Pieces of the multi-part satellite record 0x30 from paged messages, in arrival order.
     * onStart rebuilds the satellite map from them and then empties the list.
     */
    protected final ArrayList<byte[]> svFrames = new ArrayList<>();

    /**
     * When true, the base class parses the stream and dispatchRecords asks for NMEA sentences.
     * When false, only binary records are decoded and output requests use GSOF messages.
     */
    public boolean enabled = true;
    /**
     * Reassembly state for paged 0x40 packets: frameBaseSeq is the sub-type byte of page 0,
     * lastFrameSeq is the last page number accepted, and lastFrameTotal is the last page number
     * announced by page 0.
     */
    protected ArrayList<Byte> frameBuffer = new ArrayList<>();
    protected int frameBaseSeq = 0;
    protected int lastFrameSeq = 0;
    protected int lastFrameTotal = 0;

    /**
     * Set once a GGK sentence has set the fix quality. The next GGA parse leaves Quality alone and
     * clears the flag, so the GGK quality wins over the GGA quality for one cycle.
     */
    public boolean ggkOverride = false;

    /**
     * Each instance owns a new GpsPointBuffer as its receiver data; applyFixQuality and
     * handleMessage cast getReceiverData() back to that type and depend on it.
     */
    public TrimbleProtocol(AbstractCommunication connection, Handler handler) {
        super(new GpsPointBuffer(), connection, handler);
    }

    public static double readDouble(byte[] data, int startIndex) {
        byte[] bytes = new byte[8];
        System.arraycopy(data, startIndex, bytes, 0, bytes.length);
        ArrayUtils.reverseBytes(bytes, 0, bytes.length);

        return ByteReader.toDouble(bytes, 0);
    }

    /**
     * Same reversal as readDouble, applied to 4 bytes read as a float.
     */
    public static float readFloat(byte[] data, int startIndex) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, startIndex, bytes, 0, bytes.length);
        ArrayUtils.reverseBytes(bytes, 0, bytes.length);

        return ByteReader.toFloat(bytes, 0);
    }

    /**
     * Reverses 4 bytes and reads them as unsigned; the cast to int turns values of 2^31 and above
     * negative.
     */
    public static int readInt(byte[] data, int startIndex) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, startIndex, bytes, 0, bytes.length);
        ArrayUtils.reverseBytes(bytes, 0, bytes.length);

        return (int) ByteReader.toUInt32(bytes, 0);
    }

    /**
     * Reverses 2 bytes and reads them as unsigned, so the result always lies between 0 and 65535.
     */
    public static int readShort(byte[] data, int startIndex) {
        byte[] bytes = new byte[2];
        System.arraycopy(data, startIndex, bytes, 0, bytes.length);
        ArrayUtils.reverseBytes(bytes, 0, bytes.length);

        return ByteReader.toUInt16(bytes, 0);
    }

    /**
     * Post-processes a freshly decoded point. While the GpsPointBuffer is paused, the position is
     * pinned to GpsPointBuffer.antennaSettings and the quality is forced to FIXED_POS; the stored
     * position is seeded from this point whenever any of its three coordinates is still zero.
     * Afterwards, fields that the point's quality code does not carry are zeroed. The receiver
     * data must be a GpsPointBuffer, since the conditional cast otherwise yields null before the
     * paused check.
     */
    private void applyFixQuality(GpsPoint point) {
        ReceiverData receiverData = getReceiverData();
        GpsPointBuffer dataStore = (GpsPointBuffer) (receiverData instanceof GpsPointBuffer ? receiverData : null);
        if (dataStore.paused) {
            if (GpsPointBuffer.antennaSettings.x == 0 || GpsPointBuffer.antennaSettings.y == 0 || GpsPointBuffer.antennaSettings.z == 0) {
                GpsPointBuffer.antennaSettings.x = point.B;
                GpsPointBuffer.antennaSettings.y = point.L;
                GpsPointBuffer.antennaSettings.z = point.H;
            }
            point.B = GpsPointBuffer.antennaSettings.x;
            point.L = GpsPointBuffer.antennaSettings.y;
            point.H = GpsPointBuffer.antennaSettings.z;
            point.Quality = EnumGpsQuality.FIXED_POS;
        }
        // Code 7 clears satellite count, differential age and all three RMS values; code 1 clears
        // count and age; codes 10 and 11 clear only the age; codes 0 and -1 return with the point
        // unchanged.
        if (point.Quality == 7) {
            point.SolnL1SVs = 0;
            point.DiffAge = 0;
            point.XRms = 0;
            point.YRms = 0;
            point.HRms = 0;
        } else if (point.Quality == 1) {
            point.SolnL1SVs = 0;
            point.DiffAge = 0;
        } else if (point.Quality == 11 || point.Quality == 10) {
            point.DiffAge = 0;
        } else if (point.Quality == 0 || point.Quality == -1) {
            new GpsPoint();
            return;
        } else if (point.Quality == 4 || point.Quality == 5 || point.Quality == 2) {
            if (point.DiffAge != 0) {
                return;
            }
            point.DiffAge = 1;
        }
    }

    /**
     * Appends two lines to Cmdline.txt under FileHelper2's base path: the label, then the command
     * as lowercase two-digit hex. For example, the bytes {2, -1, 3} give "02ff03". IO errors are
     * logged and not rethrown, so a command already sent is never reported as failed because
     * logging failed.
     */
    private void writeCmdLog(String cmdName, byte[] command) {
        String filePath = FileHelper2.getBasePath() + "Cmdline.txt";
        File cmdFile = new File(filePath);
        if (!cmdFile.exists()) {
            try {
                cmdFile.createNewFile();
            } catch (IOException e) {
                CommLogger.logToFile(e,
                        "ProtocolTrimble -> writeCmdLog");
            }
        }
        FileWriter fwriter = null;
        try {
            fwriter = new FileWriter(cmdFile, true);
            fwriter.write(cmdName + "\r\n");
            for (int i = 0; i < command.length; i++) {
                fwriter.write(String.format("%02x", command[i]));
            }
            fwriter.write("\r\n");
            fwriter.close();
        } catch (IOException e) {
            CommLogger.logToFile(e,
                    "ProtocolTrimble -> writeCmdLog");
        }
    }

    /**
     * Splits a reassembled paged payload into records made of an id byte, a length byte and that
     * many body bytes, and files each whole record into its slot field. Unknown ids are skipped. A
     * record whose declared length runs past the end stops the scan, which drops that record and
     * everything after it.
     */
    private void parseFrames(ArrayList<Byte> frames) {
        // Page number that 0x30 pieces must match within this call; it is replaced by the first
        // piece's low nibble whenever svFrames is empty.
        int frameSequence = 1;
        // The loop stops one byte before the end because both the id byte and the length byte must
        // be present.
        for (int index = 0; index < frames.size() - 1; ) {
            int messageId = frames.get(index) & 255;
            int messageLength = frames.get(index + 1) & 255;

            // Satellite list frames may be longer than a single length byte allows
            if (messageId == 0x22 && getReceiverData().getPortConfig().value.invertPolarity) {
                // With the extended-length flag (invertPolarity) set, the length byte of a 0x22
                // record counts from 256, so 0x10 means 272. This applies only if the buffer holds
                // more than that many bytes; otherwise the plain value is kept.
                int extendedLength = messageLength + 256;
                if (frames.size() > extendedLength) {
                    messageLength = extendedLength;
                }
            }

            // For example, a record at index 0 with length 40 needs 42 bytes in the buffer.
            if (messageLength + index + 2 > frames.size()) {
                break;
            }

            byte[] frame = new byte[messageLength + 2];
            ArrayUtils.copyToArray(frames, index, frame, 0, frame.length);
            index += frame.length;

            switch (messageId) {
                case 0x01:
                    timeMsg = frame;
                    break;
                case 0x02:
                    posMsg = frame;
                    break;
                case 0x05:
                    velMsg = frame;
                    break;
                case 0x06:
                    clockMsg = frame;
                    break;
                case 0x09:
                    dopMsg = frame;
                    break;
                case 0x0C:
                    rmsMsg = frame;
                    break;
                case 0x10:
                    extraMsg = frame;
                    break;
                case 0x21:
                    svCountMsg = frame;
                    break;
                case 0x22:
                    svListMsg = frame;
                    break;
                case 0x23:
                    attitudeMsg = frame;
                    break;
                case 0x30:
                    // A 0x30 piece needs at least four bytes because byte 3 carries two nibbles.
                    // Later pieces must have the first piece's low nibble and a high nibble no
                    // larger than it; a mismatching piece is dropped without discarding the pieces
                    // already collected.
                    if (frame.length < 4) {
                        break;
                    }
                    // Any 0x30 record switches later ephemeris requests in dispatchRecords to the
                    // multi-record message type.
                    multiSvMode = true;
                    if (svFrames.size() == 0) {
                        frameSequence = frame[3] & 0x0F;
                    } else if ((frame[3] & 0x0F) != frameSequence || ((frame[3] >> 4) > frameSequence)) {
                        break;
                    }
                    svFrames.add(frame);
                    break;
            }
        }
    }

    /**
     * Appends the text and a blank line to PPPTime.txt in the base path; IO errors are only
     * logged.
     */
    private void writePppTime(String text) {
        String filePath = FileHelper2.getBasePath() + "PPPTime.txt";
        File pppFile = new File(filePath);
        if (!pppFile.exists()) {
            try {
                pppFile.createNewFile();
            } catch (IOException e) {
                CommLogger.logToFile(e,
                        "ProtocolTrimble -> writePPPTime");
            }
        }
        FileWriter fwriter = null;
        try {
            fwriter = new FileWriter(pppFile, true);
            fwriter.write(text + "\r\n\r\n");
            fwriter.close();
        } catch (IOException e) {
            CommLogger.logToFile(e,
                    "ProtocolTrimble -> writePPPTime");
        }
    }

    /**
     * Sends a fixed 23-byte packet unchanged, then blocks the calling thread for 200 ms; an
     * interrupt is logged and ends the wait early.
     */
    @Override
    public void onReset() {
        byte[] command = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, -1, 0, 0, 0, 0, 0, 0, 0, -121, 3};
        this.writeBytes(command, 0, command.length);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Patches the 23-byte template before sending. Byte 15 becomes the OutputInterval code for
     * bindingType seconds, so 0.5 gives intervalFor(500). The second-to-last byte then receives
     * MessageCodec.arrayChecksum over the patched packet, which is why the checksum must be
     * written after byte 15. The trailing 0x03 stays in place, and the 200 ms sleep spaces out
     * consecutive commands.
     */
    @Override
    public void onRateChanged(float bindingType) {
        byte[] data = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, 6, 0, 3, 0, 0, 0, 0, 0, -111, 3};
        data[15] = (byte) MessageCodec.intervalFor((int) (bindingType * 1000)).getCode();
        data[data.length - 2] = MessageCodec.arrayChecksum(data);
        writeBytes(data, 0, data.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Same template scheme with a different byte 13; fileCount is taken as whole seconds, so 2
     * becomes intervalFor(2000).
     */
    @Override
    public void onModeChanged(int fileCount) {
        byte[] data = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, 12, 0, 3, 0, 0, 0, 0, 0, -105, 3};
        data[15] = (byte) MessageCodec.intervalFor(fileCount * 1000).getCode();
        data[data.length - 2] = MessageCodec.arrayChecksum(data);
        writeBytes(data, 0, data.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Requests GSOF BLH, SIGMA and POSITIONING_TIME output as one paged command: once, every index
     * seconds, or off. The float is scaled before it is truncated, so 1.5 gives 1500 ms and 0.0004
     * gives 0.
     */
    @Override
    public void updateLocation(OutputMode mode, float index) {
        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();

        GsofOutputCommand blhCommand = new GsofOutputCommand();
        GsofOutputCommand sigmaCommand = new GsofOutputCommand();
        GsofOutputCommand timeCommand = new GsofOutputCommand();
        GsofOutputCommand clockTimeCommand = new GsofOutputCommand();
        blhCommand.messageType = GsofMessageType.BLH;
        sigmaCommand.messageType = GsofMessageType.SIGMA;
        timeCommand.messageType = GsofMessageType.POSITIONING_TIME;
        clockTimeCommand.messageType = GsofMessageType.CURRENT_TIME;

        // An OutputMode other than once, interval or cancel leaves each interval at the
        // GsofOutputCommand default.
        switch (mode) {
            case once:
                sigmaCommand.interval = OutputInterval.MS_ONCE;
                blhCommand.interval = OutputInterval.MS_ONCE;
                timeCommand.interval = OutputInterval.MS_ONCE;
                clockTimeCommand.interval = OutputInterval.MS_ONCE;
                break;
            case interval:
                sigmaCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                blhCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                timeCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                clockTimeCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                break;
            case cancel:
                sigmaCommand.interval = OutputInterval.MS_OFF;
                blhCommand.interval = OutputInterval.MS_OFF;
                timeCommand.interval = OutputInterval.MS_OFF;
                clockTimeCommand.interval = OutputInterval.MS_OFF;
                break;
        }
        blhCommand.portIndex = port;
        messages.add(blhCommand);

        messages.add(sigmaCommand);
        messages.add(timeCommand);

        // encodeAll serialises the commands in list order and buildPagedPackets wraps the result
        // into transport packets; the same bytes are both sent and logged.
        byte[] packet = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));
        writeBytes(packet, 0, packet.length);

        writeCmdLog("LogPos:", packet);
    }

    /**
     * Requests the GSOF BASEINFO record with the same once/interval/cancel scheme as
     * updateLocation; refVelocity has no effect on the command.
     */
    @Override
    public void updateLocationFiltered(OutputMode mode, float index, boolean refVelocity) {
        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();

        GsofOutputCommand basePositionCommand = new GsofOutputCommand();
        basePositionCommand.messageType = GsofMessageType.BASEINFO;

        switch (mode) {
            case once:
                basePositionCommand.interval = OutputInterval.MS_ONCE;
                break;
            case interval:
                basePositionCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                break;
            case cancel:
                basePositionCommand.interval = OutputInterval.MS_OFF;
                break;
        }
        basePositionCommand.portIndex = port;
        messages.add(basePositionCommand);

        byte[] packet = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));
        writeBytes(packet, 0, packet.length);

        writeCmdLog("LogBasePos:", packet);
    }

    /**
     * Removes binary packets from the shared receive buffer in place. A packet is 0x02, one more
     * byte, type, body length n, sub-type, page number, last page number, n-3 data bytes, checksum
     * and 0x03, which is n+6 bytes in all. When enabled, the base class's onReceive runs both
     * before and after the scan, so it sees the buffer with and without these packets. Unconsumed
     * bytes stay in dataHolder.value for later calls.
     */
    @Override
    public void onReceive(ValueHolder<ArrayList<Byte>> dataHolder) {
        if (enabled) {
            super.onReceive(dataHolder);
        }
        // Scanning stops when fewer than 10 bytes remain after the current position; those bytes
        // wait for the next call.
        for (int index = 0; index < dataHolder.value.size() && dataHolder.value.size() - index >= 10; ) {
            if (dataHolder.value.get(index) == 0x02) {
                int messageLength = dataHolder.value.get(index + 3) & 255;
                // An incomplete packet ends the scan and stays buffered; for example, n = 20 needs
                // 26 bytes from index.
                if (dataHolder.value.size() < messageLength + 6 + index) {
                    break;
                }
                if (dataHolder.value.get(index + messageLength + 5) == 0x03) {
                    // Checksum over all bytes between the start byte and the checksum byte
                    int sum = 0;
                    for (int i = index + 1; i < index + messageLength + 4; i++) {
                        sum += dataHolder.value.get(i) & 0xFF;
                    }
                    // A body length below 3 or a wrong sum skips just one byte, so a stray 0x02
                    // inside data cannot swallow a real packet that follows. For example, bytes
                    // summing to 0x1F3 must carry the checksum 0xF3.
                    if (messageLength < 3 || sum % 256 != (dataHolder.value.get(index + messageLength + 4) & 0xFF)) {
                        ++index;
                        continue;
                    }
                    // The data starts at offset 7, after the sub-type, page and total bytes that
                    // count toward n; that is why n-3 bytes are copied.
                    byte[] messageData = new byte[messageLength - 3];
                    ArrayUtils.copyToArray(dataHolder.value, index + 7, messageData, 0, messageData.length);

                    int messageType = dataHolder.value.get(index + 2) & 255;
                    int subType = dataHolder.value.get(index + 4) & 255;
                    int seqNum = dataHolder.value.get(index + 5) & 255;
                    int totalSeq = dataHolder.value.get(index + 6) & 255;
                    // Because the packet is removed before it is handled, the loop continues at
                    // the same index, which now points at the following bytes.
                    ArrayUtils.removeRange(dataHolder.value, index, messageLength + 6);
                    // Only type 0x40 packets are assembled; any other valid packet is removed and
                    // dropped.
                    if (messageType == 0x40) {
                        // Page 0 starts a new message and discards any partial one; a message
                        // whose last page number is 0 is complete at once.
                        if (seqNum == 0) {
                            frameBuffer.clear();
                            frameBaseSeq = subType;
                            lastFrameSeq = seqNum;
                            lastFrameTotal = totalSeq;
                            ArrayUtils.addBytes(frameBuffer, messageData);
                            if (lastFrameSeq != lastFrameTotal) {
                                continue;
                            }
                            parseFrames(frameBuffer);
                        } else if (subType == frameBaseSeq) {
                            if (seqNum != lastFrameSeq + 1) {
                                continue;
                            }
                            ArrayUtils.addBytes(frameBuffer, messageData);
                            lastFrameSeq = seqNum;
                            if (lastFrameSeq != lastFrameTotal) {
                                continue;
                            }
                            parseFrames(frameBuffer);
                        }
                        // Reached after a completed message has been parsed, or after a non-zero
                        // page whose sub-type differs from frameBaseSeq; in the second case the
                        // partial message is discarded.
                        frameBuffer.clear();
                    }
                    continue;
                }
            }
            ++index;

        }
        if (enabled) {
            super.onReceive(dataHolder);
        }
    }

    /**
     * Replaces the receiver's output set with the requested records. The first command turns every
     * message off on the port, then each record adds one or more output commands, and everything
     * goes out as one paged packet logged as MixLog. A null or empty array sends nothing, so the
     * existing output stays on.
     */
    @Override
    public void dispatchRecords(DataRequest[] records) {
        if (records == null || records.length == 0) {
            return;
        }
        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();
        OutputRateCommand dataCommand = new OutputRateCommand();

        dataCommand.messageId = MessageType.ALLMSG;
        dataCommand.portIndex = port;
        dataCommand.interval = OutputInterval.MS_OFF;
        messages.add(dataCommand);
        // An Ephemeris record anywhere in the list suppresses the 5-second SV_BRIEF_INFO that a
        // Location record would otherwise add.
        boolean hasEphemeris = false;
        for (DataRequest record : records) {
            if (record.type == ReportType.Ephemeris) {
                hasEphemeris = true;
                break;
            }
        }
        // With base parsing off, position records come from GSOF at a fixed 1-second interval
        // whatever each record's interval says; only Ephemeris uses record.interval seconds.
        if (!enabled) {
            for (DataRequest record : records) {
                GsofOutputCommand gsofCommand;
                switch (record.type) {
                    case BaseLocation:
                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.BASEINFO;
                        gsofCommand.interval = MessageCodec.intervalFor(1000);
                        break;
                    case Location:
                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.POSITIONING_TIME;
                        gsofCommand.interval = MessageCodec.intervalFor(1000);
                        gsofCommand.portIndex = port;
                        messages.add(gsofCommand);

                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.BLH;
                        gsofCommand.interval = MessageCodec.intervalFor(1000);
                        gsofCommand.portIndex = port;
                        messages.add(gsofCommand);

                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.PDOP;
                        gsofCommand.interval = MessageCodec.intervalFor(1000);
                        gsofCommand.portIndex = port;
                        messages.add(gsofCommand);

                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.SIGMA;
                        gsofCommand.interval = MessageCodec.intervalFor(1000);
                        gsofCommand.portIndex = port;
                        messages.add(gsofCommand);

                        // continue skips the shared port assignment and add below, because the
                        // four Location commands are already in the list.
                        if (hasEphemeris) {
                            continue;
                        }
                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.SV_BRIEF_INFO;
                        gsofCommand.interval = MessageCodec.intervalFor(5000);
                        break;
                    case Ephemeris:
                        gsofCommand = new GsofOutputCommand();
                        gsofCommand.messageType = GsofMessageType.SV_DETAILED_INFO;
                        gsofCommand.interval = MessageCodec.intervalFor(record.interval * 1000);
                        break;
                    // Other report types add nothing in GSOF mode.
                    default:
                        continue;
                }
                gsofCommand.portIndex = port;
                messages.add(gsofCommand);
            }
        } else {
            for (DataRequest entry : records) {
                // An onchanged record is sent as 1-second output, and the 1 is written back into
                // the caller's record.
                if (entry.mode == OutputMode.onchanged) {
                    entry.interval = 1;
                }
                OutputRateCommand message;
                switch (entry.type) {
                    // BaseLocation still uses the GSOF BASEINFO record; because GsofOutputCommand
                    // is an OutputRateCommand, it shares the port assignment and add after the
                    // switch.
                    case BaseLocation:
                        message = new GsofOutputCommand();
                        ((GsofOutputCommand) message).messageType = GsofMessageType.BASEINFO;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    // Location requests GGA, GGK and GST together at the record's interval. In
                    // onStart, GGA fills position and time while GGK overrides the fix quality.
                    case Location:
                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_GGA;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        message.portIndex = port;
                        messages.add(message);

                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_GGK;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        message.portIndex = port;
                        messages.add(message);

                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_GST;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        message.portIndex = port;
                        messages.add(message);

                        if (!hasEphemeris) {
                            GsofOutputCommand briefCommand = new GsofOutputCommand();
                            briefCommand.messageType = GsofMessageType.SV_BRIEF_INFO;
                            briefCommand.interval = MessageCodec.intervalFor(5000);
                            briefCommand.portIndex = port;
                            messages.add(briefCommand);
                        }
                        continue;
                    case Dop:
                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_GSA;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    case Ephemeris:
                        message = new GsofOutputCommand();
                        ((GsofOutputCommand) message).messageType = multiSvMode ? GsofMessageType.MULTI_SV_DETAILED_INFO : GsofMessageType.SV_DETAILED_INFO;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    case Time:
                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_ZDA;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    case SpeedAzi:
                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_VTG;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    case VGK:
                        message = new OutputRateCommand();
                        message.messageId = MessageType.NMEA_VGK;
                        message.interval = MessageCodec.intervalFor(entry.interval * 1000);
                        break;
                    // Report types not listed here add no command.
                    default:
                        continue;
                }
                message.portIndex = port;
                messages.add(message);
            }
        }
        // The leading all-off command and the new outputs travel in the same packet, so no output
        // is active except those just requested.
        byte[] payload = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));
        writeBytes(payload, 0, payload.length);

        writeCmdLog("MixLog:", payload);
    }

    /**
     * Copies receiver settings into the shared PortConfig, including Cmd as host, and sets
     * multiSvMode when Cmd parses to at least 4.85 ("4.85" enables it, "4.8" does not). ppsEnabled
     * is forced true. Nothing is sent to the receiver, and the method always returns true.
     */
    @Override
    public boolean handleCommand(ReceiverSettings settings, String Cmd) {
        getReceiverData().getPortConfig().value.portIndex = settings.getUpdateRate();

        getReceiverData().getPortConfig().value.inputFormat = settings.getCorrectionFormat();

        getReceiverData().getPortConfig().value.outputFormat = settings.getCorrectionFormat();

        getReceiverData().getPortConfig().value.host = Cmd;

        getReceiverData().getPortConfig().value.rtcmEnabled = settings.getUseSbas();
        getReceiverData().getPortConfig().value.invertPolarity = settings.getRecordRaw();

        getReceiverData().getPortConfig().value.ppsEnabled = true;

        getReceiverData().getPortConfig().value.dgpsEnabled = settings.getAutoStart();

        getReceiverData().getPortConfig().value.keepAlive = settings.getSendRtcm();
        multiSvMode = ArrayUtils.parseDouble(Cmd) >= 4.85;

        return true;
    }

    /**
     * Sends one paged rover setup: all output off on port 2, receiver settings (elevation from
     * retryCount, 1 Hz, all solution types, low latency), port 2 at 19200 baud unless 115200 is
     * requested, rover mode, optional GGA, the output mask, tracking mode and a default
     * DoubleValueCommand. Afterwards the GpsPointBuffer is unpaused, so applyFixQuality stops
     * pinning positions. The method always returns true.
     */
    @Override
    public boolean handleMessage(CommSettings settings) {
        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();
        OutputRateCommand rateCommand = new OutputRateCommand();

        rateCommand.interval = OutputInterval.MS_OFF;
        rateCommand.messageId = MessageType.ALLMSG;
        rateCommand.portIndex = 2;
        messages.add(rateCommand);

        ReceiverSettingsCommand receiverSettings = new ReceiverSettingsCommand();
        receiverSettings.elevationDegrees = (byte) settings.retryCount;
        receiverSettings.rate = UpdateRate.Hz1;
        receiverSettings.solutionFilter = SolutionFilter.ALL_TYPE;
        receiverSettings.latencyMode = LatencyMode.LOW_LATENCY;
        messages.add(receiverSettings);

        SerialPortCommand portCommand = new SerialPortCommand();
        portCommand.baudRate = BaudRate.BR_19200;
        if (settings.baudRate == 115200) {
            portCommand.baudRate = BaudRate.BR_115200;
        }
        portCommand.parity = Parity.None;
        portCommand.port = 2;
        messages.add(portCommand);

        ReceiverModeCommand modeCommand = new ReceiverModeCommand();
        modeCommand.mode = ReceiverModeCommand.ReceiverMode.Rover;
        messages.add(modeCommand);

        // GGA output on port 2 is added only while posUpdated is false, at stopBits seconds; for
        // example, 1 gives intervalFor(1000).
        if (settings.ggaEnabled && !posUpdated) {
            rateCommand = new OutputRateCommand();
            rateCommand.messageId = MessageType.NMEA_GGA;
            rateCommand.portIndex = 2;
            rateCommand.interval = MessageCodec.intervalFor(settings.stopBits * 1000);
            messages.add(rateCommand);
        }

        // The mask flags move in groups: health and status share healthEnabled; time, velocity,
        // position and track share basicOutput; raw, diagnostic, extra and attitude share
        // extendedOutput.
        OutputMaskCommand outputMask = new OutputMaskCommand();
        outputMask.enableEphemeris = settings.ephemerisEnabled;
        outputMask.enableHealth = settings.healthEnabled;
        outputMask.enableStatus = settings.healthEnabled;
        outputMask.enableTime = settings.basicOutput;
        outputMask.enableVelocity = settings.basicOutput;
        outputMask.enablePosition = settings.basicOutput;
        outputMask.enableTrack = settings.basicOutput;
        outputMask.enableRaw = settings.extendedOutput;
        outputMask.enableDiagnostic = settings.extendedOutput;
        outputMask.enableExtra = settings.extendedOutput;
        outputMask.enableAttitude = settings.extendedOutput;
        messages.add(outputMask);

        TrackingCommand trackingCmd = new TrackingCommand();
        trackingCmd.trackMode = TrackingCommand.TrackMode.TRACK_NOUSE;
        messages.add(trackingCmd);


        DoubleValueCommand maskCommand = new DoubleValueCommand();
        messages.add(maskCommand);

        // Output the configuration command to the serial port
        byte[] payload = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));

        writeBytes(payload, 0, payload.length);

        writeCmdLog("SetRover:", payload);

        ReceiverData receiverData = getReceiverData();
        GpsPointBuffer dataStore = (GpsPointBuffer) (receiverData instanceof GpsPointBuffer ? receiverData : null);
        dataStore.paused = false;

        return true;
    }

    /**
     * Turns four receiver features on or off. A feature is touched only if the receiver reported
     * support for it (rtcmEnabled, invertPolarity, debugMode, logRaw, read by handleResult or
     * queryStatus) and its stored state (dgpsEnabled, keepAlive, echoInput, flowControl) differs
     * from the request. In that case the state is updated and a health command is added. The
     * output mask goes last, and the packet is sent only if something changed; the return value
     * tells whether a packet was sent.
     */
    @Override
    public boolean applyFlags(boolean isElevation, boolean infoType, boolean sessionError, boolean solutionState) {
        boolean needsUpdate = false;
        OutputMaskCommand outputMaskCommand = new OutputMaskCommand();
        ArrayList<MessageCodec.Encodable> messageList = new ArrayList<>();

        outputMaskCommand.enableEphemeris = isElevation;
        outputMaskCommand.enableHealth = infoType;
        outputMaskCommand.enableStatus = infoType;

        outputMaskCommand.enableTime = sessionError;
        outputMaskCommand.enableVelocity = sessionError;
        outputMaskCommand.enablePosition = sessionError;
        outputMaskCommand.enableTrack = sessionError;

        outputMaskCommand.enableRaw = solutionState;
        outputMaskCommand.enableDiagnostic = solutionState;
        outputMaskCommand.enableExtra = solutionState;
        outputMaskCommand.enableAttitude = solutionState;

        // For example, rtcmEnabled true, dgpsEnabled false and isElevation true add a
        // ChannelStatusCommand with HeedHealth and set dgpsEnabled to true; a second call with
        // true adds nothing.
        if (getReceiverData().getPortConfig().value.rtcmEnabled && getReceiverData().getPortConfig().value.dgpsEnabled != isElevation) {
            getReceiverData().getPortConfig().value.dgpsEnabled = isElevation;
            ChannelStatusCommand channelStatusCommand = new ChannelStatusCommand();
            channelStatusCommand.healthMode = isElevation ? HealthCommand.HealthMode.HeedHealth : HealthCommand.HealthMode.Disable;
            messageList.add(channelStatusCommand);
            needsUpdate = true;
        }
        if (getReceiverData().getPortConfig().value.invertPolarity && getReceiverData().getPortConfig().value.keepAlive != infoType) {
            getReceiverData().getPortConfig().value.keepAlive = infoType;
            PortStatusCommand portStatusCommand = new PortStatusCommand();
            portStatusCommand.healthMode = infoType ? HealthCommand.HealthMode.HeedHealth : HealthCommand.HealthMode.Disable;
            messageList.add(portStatusCommand);
            needsUpdate = true;
        }
        if (getReceiverData().getPortConfig().value.debugMode && getReceiverData().getPortConfig().value.echoInput != sessionError) {
            getReceiverData().getPortConfig().value.echoInput = sessionError;
            SatelliteDetailCommand satelliteDetailCommand = new SatelliteDetailCommand();
            satelliteDetailCommand.healthMode = sessionError ? HealthCommand.HealthMode.HeedHealth : HealthCommand.HealthMode.Disable;
            messageList.add(satelliteDetailCommand);
            needsUpdate = true;
        }
        if (getReceiverData().getPortConfig().value.logRaw && getReceiverData().getPortConfig().value.flowControl != solutionState) {
            getReceiverData().getPortConfig().value.flowControl = solutionState;
            SignalStatusCommand signalStatusCommand = new SignalStatusCommand();
            signalStatusCommand.healthMode = solutionState ? HealthCommand.HealthMode.HeedHealth : HealthCommand.HealthMode.Disable;
            messageList.add(signalStatusCommand);
            needsUpdate = true;
        }
        // When no feature changed, even a different mask is not sent.
        if (needsUpdate) {
            messageList.add(outputMaskCommand);

            byte[] encodedData = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messageList));
            writeBytes(encodedData, 0, encodedData.length);
            writeCmdLog("setSatSystemUsing: ", encodedData);
            return true;
        }

        return false;
    }

    /**
     * Uses the shorter 19-byte template with the same scheme: byte 15 gets the interval code for
     * baudRate seconds, then the checksum is recomputed.
     */
    @Override
    public void onBaudChanged(int baudRate) {
        byte[] commandPacket = new byte[]{2, 0, 100, 13, 0, 0, 0, 3, 0, 1, 0, 7, 4, 40, 0, 3, 0, -85, 3};
        commandPacket[15] = (byte) MessageCodec.intervalFor(baudRate * 1000).getCode();
        commandPacket[commandPacket.length - 2] = MessageCodec.arrayChecksum(commandPacket);
        writeBytes(commandPacket, 0, commandPacket.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Requests or stops the SV_DETAILED_INFO GSOF record with the once/interval/cancel scheme,
     * logged as LogEphemeris.
     */
    @Override
    public void updateVelocity(OutputMode mode, float index) {
        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();
        GsofOutputCommand velocityCommand = new GsofOutputCommand();

        velocityCommand.messageType = GsofMessageType.SV_DETAILED_INFO;
        switch (mode) {
            case once:
                velocityCommand.interval = OutputInterval.MS_ONCE;
                break;
            case interval:
                velocityCommand.interval = MessageCodec.intervalFor((int) (index * 1000));
                break;
            case cancel:
                velocityCommand.interval = OutputInterval.MS_OFF;

                break;
        }

        velocityCommand.portIndex = port;
        messages.add(velocityCommand);
        byte[] packet = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));
        writeBytes(packet, 0, packet.length);

        writeCmdLog("LogEphemeris:", packet);

    }

    /**
     * Identifies the receiver. It stops all output, moves CommHub.lock into command mode and
     * restores the old mode if waitWhileReading(500) fails. It then sends an options request (type
     * 74) and a version request (type 6) together and reads replies for up to 3 seconds. It
     * returns true only after both an options reply (type 75) and a version reply (type 7) have
     * been decoded; every other exit after the handshake sets the lock to data mode and returns
     * false.
     */
    @Override
    public boolean handleResult(ValueHolder<PortConfig> settings) {
        if (!getConnection().isOpen()) {
            return false;
        }
        clearState();

        CommLock.Mode arg = CommHub.lock.getMode();

        CommHub.lock.setMode(CommLock.Mode.Command);
        if (!waitWhileReading(500)) {
            CommHub.lock.setMode(arg);
            return false;
        }

        byte[] cmdGSOFMessage = MessageCodec.buildPacket((byte) 74, new byte[]{1});
        byte[] cmdSetCMR = MessageCodec.buildPacket((byte) 6, null);

        ArrayList<Byte> mList = new ArrayList<>();
        ArrayUtils.addBytes(mList, cmdGSOFMessage);
        ArrayUtils.addBytes(mList, cmdSetCMR);
        byte[] cmd = ArrayUtils.toByteArray(mList);

        ArrayList<Byte> mbytes = new ArrayList<>();
        byte[] body = new byte[1024];

        // A single attempt: the loop body runs once.
        int cycleCount = 1;
        for (int i = 0; i < cycleCount; i++) {
            mbytes.clear();
            // Send command
            getConnection().write(cmd, 0, cmd.length);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            long startTime = System.currentTimeMillis();
            boolean optionsDecoded = false;
            boolean versionDecoded = false;
            while (connection.isOpen()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime >= 3000) {
                    break;
                }
                int byteCount = getConnection().read(body, 0, body.length);
                // With no bytes yet, the method waits 200 ms and polls again until the 3-second
                // window closes.
                if (byteCount == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                        CommLogger.logException(e);
                    }
                    continue;
                }
                byte[] bytes = Arrays.copyOfRange(body, 0, byteCount);
                ArrayUtils.addBytes(mbytes, bytes);
                // Consumes complete packets from the front of mbytes. The loop is left after a 100
                // ms pause, to read more bytes, when four or fewer bytes are buffered or the front
                // packet is still incomplete.
                while (true) {
                    if (mbytes.size() > 3) {
                        // Resynchronises by dropping bytes until a 0x02 start byte is at the
                        // front.
                        if (mbytes.get(0) != 2) {
                            mbytes.remove(0);
                            continue;
                        }
                        int length = mbytes.get(3) & 255;

                        // An options reply must be complete, end with 0x03 and have a body of at
                        // least 18 bytes; otherwise the whole packet is discarded.
                        if (mbytes.get(2) == 75) {
                            if (mbytes.size() >= length + 6) {
                                byte checksum = mbytes.get(length + 5);
                                if (checksum != 0x03 || length < 18) {
                                    ArrayUtils.removeRange(mbytes, 0, length + 6);
                                    continue;
                                }
                                // Byte 4 is taken as the port index unless it equals 91, and it is
                                // stored both in the caller's settings and in the shared
                                // PortConfig.
                                if (mbytes.get(4) != 91) {
                                    settings.value.portIndex = mbytes.get(4);
                                    getReceiverData().getPortConfig().value.portIndex = mbytes.get(4);
                                }
                                // Feature bits read here: byte 17 bits 4 and 7, byte 18 bit 4 (set
                                // means ppsEnabled false), byte 19 bit 0 and byte 23 bit 2.
                                // applyFlags uses them as its support checks.
                                byte option1 = mbytes.get(17);
                                getReceiverData().getPortConfig().value.invertPolarity = (option1 & 0x10) == 0x10;
                                getReceiverData().getPortConfig().value.debugMode = (option1 & 0x80) == 0x80;

                                byte option2 = mbytes.get(18);
                                getReceiverData().getPortConfig().value.ppsEnabled = ((option2 & 0x10) != 0x10);

                                byte option3 = mbytes.get(19);
                                getReceiverData().getPortConfig().value.rtcmEnabled = (option3 & 0x01) == 0x01;

                                byte option4 = mbytes.get(23);
                                getReceiverData().getPortConfig().value.logRaw = (option4 & 0x04) == 0x04;

                                ArrayUtils.removeRange(mbytes, 0, length + 6);

                                // optionsDecoded and versionDecoded record which of the two replies has
                                // arrived, so the method returns only after the second one.
                                if (!versionDecoded) {
                                    optionsDecoded = true;
                                    continue;
                                }
                                CommHub.lock.setMode(CommLock.Mode.Data);
                                return true;
                            }
                        } else if (mbytes.get(2) == 7) {

                            if (mbytes.size() >= length + 6) {
                                byte checksum = mbytes.get(length + 5);
                                if (checksum != 0x03 || length < 19) {
                                    ArrayUtils.removeRange(mbytes, 0, length + 6);
                                    continue;
                                }
                                // In a version reply, bytes 4 to 11 form an 8-character name
                                // stored in path, and bytes 20 to 24 hold the version in
                                // hundredths. For example, "00485" parses to 485, which gives
                                // 4.85, stored in host via formatDecimal with 2.
                                char[] name = new char[8];
                                for (int z = 0; z < 8; ++z) {
                                    name[z] = (char) (mbytes.get(z + 4) & 255);
                                }
                                getReceiverData().getPortConfig().value.path = new String(name);
                                char[] versionChars = new char[5];
                                for (int v = 0; v < 5; ++v) {
                                    versionChars[v] = (char) (mbytes.get(v + 20) & 255);
                                }
                                String versionString = new String(versionChars);
                                double version = ArrayUtils.parseDouble(versionString) / 100;
                                getReceiverData().getPortConfig().value.host = ArrayUtils.formatDecimal(2, version);
                                // Versions of 4.8 and up, exactly 0.18, or from 0.25 up to but not
                                // including 1 get the extended-length flag and RTCM32 as input and
                                // output format; among them, only 4.85 and up set multiSvMode. For
                                // example, 4.85 sets both, 4.82 sets the flag and clears
                                // multiSvMode, and 3.5 changes nothing here.
                                if (version >= 4.8 || version == 0.18 || (version >= 0.25 && version < 1)) {
                                    multiSvMode = version >= 4.85;
                                    getReceiverData().getPortConfig().value.invertPolarity = true;
                                    getReceiverData().getPortConfig().value.inputFormat = CorrectionFormat.RTCM32;
                                    getReceiverData().getPortConfig().value.outputFormat = CorrectionFormat.RTCM32;
                                    CommLogger.logInfo("getMsg().getGpsInformation().data.Bd2\uff1a " + getReceiverData().getPortConfig().value.invertPolarity);
                                }
                                ArrayUtils.removeRange(mbytes, 0, length + 6);

                                if (!optionsDecoded) {
                                    versionDecoded = true;
                                    continue;
                                }
                                CommHub.lock.setMode(CommLock.Mode.Data);
                                return true;
                            }
                        } else {
                            mbytes.remove(0);
                            continue;
                        }
                    }
                    try {
                        Thread.sleep(100);
                        break;
                    } catch (InterruptedException e) {
                        CommLogger.logException(e);
                        break;
                    }
                }
            }
        }
        CommHub.lock.setMode(CommLock.Mode.Data);
        return false;
    }

    /**
     * Same 23-byte template scheme, with byte 15 set from positionUpdateRate seconds.
     */
    @Override
    public void onIntervalChanged(int positionUpdateRate) {
        byte[] commandPacket = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, 18, 0, 3, 0, 0, 0, 0, 0, -99, 3};
        commandPacket[15] = (byte) MessageCodec.intervalFor(positionUpdateRate * 1000).getCode();
        commandPacket[commandPacket.length - 2] = MessageCodec.arrayChecksum(commandPacket);
        writeBytes(commandPacket, 0, commandPacket.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Requests or stops the GSOF PDOP record, logged as LogPdop; interval is in seconds, as in
     * updateLocation.
     */
    @Override
    public void updateHeading(OutputMode mode, float interval) {

        ArrayList<MessageCodec.Encodable> messages = new ArrayList<>();
        GsofOutputCommand headingCommand = new GsofOutputCommand();

        headingCommand.messageType = GsofMessageType.PDOP;
        switch (mode) {
            case once:
                headingCommand.interval = OutputInterval.MS_ONCE;
                break;
            case interval:
                headingCommand.interval = MessageCodec.intervalFor((int) (interval * 1000));
                break;
            case cancel:
                headingCommand.interval = OutputInterval.MS_OFF;
                break;
        }
        headingCommand.portIndex = port;
        messages.add(headingCommand);
        byte[] data = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(messages));

        writeBytes(data, 0, data.length);
        writeCmdLog("LogPdop:", data);
    }

    /**
     * Decodes everything buffered since the last call and publishes it. The order matters: a
     * pending GGA sentence is parsed first, then a GGK sentence, then the base class runs, and
     * then each binary record slot overwrites the point fields it carries, so binary data wins
     * over text for the same field. At the end, applyFixQuality runs if any position source was
     * decoded, and event 31106 is raised only when GGA or a position-bearing binary record was
     * seen.
     */
    @Override
    public void onStart() {
        boolean hasGGA = false;
        boolean hasGGK = false;
        // hasFix is kept only while pppEnabled is true; otherwise it is reset, which lets the text
        // and satellite-count paths below write their data.
        if (!pppEnabled) {
            hasFix = false;
        }
        // Every call appends the current hasFix state to PPPTime.txt.
        String shuchu = "is from ppp:";
        shuchu += hasFix;
        shuchu += "\n";
        writePppTime(shuchu);

        // Parse GGA sentence
        if (ggaSentence != null && enabled && !hasFix) {
            try {
                String ggaSentence = new String(this.ggaSentence, 0, this.ggaSentence.length, "US-ASCII");
                // Splitting on commas and '*' makes the checksum a separate token; at least 15
                // tokens are needed because fields up to index 14 are read.
                String[] tokens = ggaSentence.split(",|\\*");
                if (tokens.length >= 15) {
                    int year = 1981, month = 1, day = 1;
                    int hour = 0, minute = 0;
                    int second = 0;
                    if (!tokens[1].equals("")) {
                        // The time field has the form hhmmss.ss, so "123456.70" gives hour 12,
                        // minute 34 and second (int)(56.7+0.5) = 57, which rounds to the nearest
                        // second.
                        hour = (int) toDouble(tokens[1].substring(0, 2));
                        minute = (int) toDouble(tokens[1].substring(2, 4));
                        second = (int) (toDouble(tokens[1].substring(4)) + 0.5);
                        boolean validTime = true;
                        // The date comes from the previous Utc value, since the sentence carries
                        // only the time; when there is no previous value, 1981-01-01 is used.
                        if (getReceiverData().getGpsPoint().value.Utc != null) {
                            year = getReceiverData().getGpsPoint().value.Utc.getYear() + 1900;
                            month = getReceiverData().getGpsPoint().value.Utc.getMonth() + 1;
                            day = getReceiverData().getGpsPoint().value.Utc.getDate();
                        }
                        // Out-of-range parts are clamped to fixed values and mark the time
                        // invalid, so the time is still stored but not published.
                        if (year < 1981) {
                            year = 1981;
                            validTime = false;
                        }
                        if (year > 2100) {
                            year = 2100;
                            validTime = false;
                        }
                        if (month < 1) {
                            month = 1;
                            validTime = false;
                        }
                        if (month > 12) {
                            month = 12;
                            validTime = false;
                        }
                        if (day < 1) {
                            day = 1;
                            validTime = false;
                        }
                        if (day > 31) {
                            day = 20;
                            validTime = false;
                        }
                        if (hour < 0) {
                            hour = 0;
                            validTime = false;
                        }
                        if (hour > 24) {
                            hour = 20;
                            validTime = false;
                        }
                        if (minute < 0) {
                            minute = 0;
                            validTime = false;
                        }
                        if (minute > 60) {
                            minute = 20;
                            validTime = false;
                        }
                        if (second < 0) {
                            second = 0;
                            validTime = false;
                        }
                        if (second > 60) {
                            second = 20;
                            validTime = false;
                        }
                        // Carries from rounding: "235959.6" rounds to second 60, which becomes
                        // minute 60, then hour 24, then hour 0 with the day advanced below.
                        if (second == 60) {
                            second = 0;
                            minute++;
                        }
                        if (minute == 60) {
                            minute = 0;
                            hour++;
                        }
                        boolean rollover = false;
                        if (hour == 24) {
                            rollover = true;
                            hour = 0;
                        }
                        getReceiverData().getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
                        // Date.setDate normalises overflow, so day 31 plus one moves into the next
                        // month.
                        if (rollover) {
                            int utcDay = getReceiverData().getGpsPoint().value.Utc.getDate();
                            getReceiverData().getGpsPoint().value.Utc.setDate(utcDay + 1);
                        }
                        // Only a time with no clamped parts updates CommHub.zdaDate and raises
                        // event 31110.
                        if (validTime) {
                            CommHub.zdaDate = getReceiverData().getGpsPoint().value.Utc;
                            sendEvent(31110);
                        }
                    }
                    // An empty latitude or longitude field gives 0; S or W, in either case,
                    // negates the parsed degrees.
                    if (tokens[2].equals("")) {
                        getReceiverData().getGpsPoint().value.B = 0;
                    } else {
                        getReceiverData().getGpsPoint().value.B = ArrayUtils.parseDegrees(tokens[2], true);
                        if (tokens[3].equals("s") || tokens[3].equals("S")) {
                            getReceiverData().getGpsPoint().value.B *= -1;
                        }
                    }
                    if (tokens[4].equals("")) {
                        getReceiverData().getGpsPoint().value.L = 0;
                    } else {
                        getReceiverData().getGpsPoint().value.L = ArrayUtils.parseDegrees(tokens[4], false);
                        if (tokens[5].equals("w") || tokens[5].equals("W")) {
                            getReceiverData().getGpsPoint().value.L *= -1;
                        }
                    }
                    getReceiverData().getGpsPoint().value.H = tokens[9].equals("") ? 0 : ArrayUtils.parseDouble(tokens[9]);
                    // Positioning status
                    int positionMode;
                    // The sentence's quality digits are folded into fewer codes: 9 counts as 1, 6
                    // counts as 2, and 3, 8 or any other unlisted value gives -1.
                    if (tokens[6].equals("") || tokens[6].equals(" ") || tokens[6].equals("0")) {
                        positionMode = 0; // No location available
                    } else if (tokens[6].equals("1") || tokens[6].equals("9")) {
                        positionMode = 1; // single point positioning
                    } else if (tokens[6].equals("2") || tokens[6].equals("6")) {
                        positionMode = 2; // Differential positioning
                    } else if (tokens[6].equals("4")) {
                        positionMode = 4; // RTK Fixed Solution
                    } else if (tokens[6].equals("5")) {
                        positionMode = 5; // RTK Float Solution
                    } else if (tokens[6].equals("7")) {
                        positionMode = 7;
                    } else {
                        positionMode = -1; // Not available
                    }
                    // The solution satellite count is filled only for codes 4, 5 and 7, the only
                    // codes above 2.
                    if (positionMode > 2) {
                        getReceiverData().getGpsPoint().value.SolnL1SVs = (int) toDouble(tokens[7]);
                    }

                    // Number of satellites used in positioning
                    if (getReceiverData().getGpsPoint().value.UsedSats == 0) {

                        // UsedSats is taken from the sentence only while it is still zero, so a
                        // count already set elsewhere is not overwritten.
                        getReceiverData().getGpsPoint().value.UsedSats = (int) toDouble(tokens[7]);
                    }
                    // Fix quality, unless a GGK sentence already set it
                    if (!ggkOverride) {

                        getReceiverData().getGpsPoint().value.Quality = positionMode;
                    } else {
                        ggkOverride = false;

                    }

                    getReceiverData().getGpsPoint().value.Undulation = toDouble(tokens[11]);

                    // The raw field-9 height stored above is passed through
                    // ArrayUtils.adjustHeight together with the undulation from field 11.
                    getReceiverData().getGpsPoint().value.H = ArrayUtils.adjustHeight(getReceiverData().getGpsPoint().value.H, getReceiverData().getGpsPoint().value.Undulation);

                    // Age of differential data
                    getReceiverData().getGpsPoint().value.DiffAge = (float) toDouble(tokens[13]);

                    getReceiverData().getGpsPoint().value.DiffStationID = tokens[14];
                    hasGGA = true;
                }
            } catch (Exception ex) {
                // A parse error, such as a time field shorter than four characters, is appended
                // with a yyMMddHHmmss timestamp to commlibErr.txt; fields set before the error
                // keep their new values.
                String fileStr = FileHelper2.getBasePath() + "commlibErr.txt";
                FileHelper2.appendToFile(fileStr, ArrayUtils.formatNow("yyMMddHHmmss") + "**********Parse_GGA" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
            }
            // The sentence is cleared whether or not parsing succeeded, so a bad sentence is never
            // retried.
            ggaSentence = null;
        }
        // GGK sets only the fix quality, taken from field 8; for example, 3 or 7 give RTK_FIXED
        // and 4, 11 or 13 give RTD. Since GGA was parsed earlier in this call, the override set
        // here protects the quality from the next call's GGA.
        if (ptnlGgkSentence != null && enabled && !hasFix) {
            try {
                String ggkSentence = new String(this.ptnlGgkSentence, 0, this.ptnlGgkSentence.length, "US-ASCII");
                String[] tokens = ggkSentence.split(",|\\*");
                if (tokens[8].equals("") || tokens[8].equals(" ") || tokens[8].equals("0")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.INVALID;
                } else if (tokens[8].equals("1")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.SINGLE;
                } else if (tokens[8].equals("2") || tokens[8].equals("6") || tokens[8].equals("8") || tokens[8].equals("9")
                        || tokens[8].equals("10") || tokens[8].equals("12")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FLOAT;
                } else if (tokens[8].equals("3") || tokens[8].equals("7")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FIXED;
                } else if (tokens[8].equals("4") || tokens[8].equals("11") || tokens[8].equals("13")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTD;
                } else if (tokens[8].equals("5")) {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.SBAS;
                } else {
                    getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.UNKNOWN;
                }
            } catch (Exception ex) {
                String fileStr = FileHelper2.getBasePath() + "commlibErr.txt";
                FileHelper2.appendToFile(fileStr, ArrayUtils.formatNow("yyMMddHHmmss") + "**********Parse_GGK" + ex.getMessage() + "\r\n" + ex.getStackTrace() + "\r\n");
            } finally {
                ptnlGgkSentence = null;
            }
            // The flag and hasGGK are set even when parsing threw, because the finally block does
            // not skip them.
            ggkOverride = true;
            hasGGK = true;
        }
        // Base-class processing runs between the text decoding and the binary decoding.
        if (enabled) {
            super.onStart();
        }
        int numSats;
        // The time record holds a 4-byte millisecond count at offset 2 and a 2-byte week at offset
        // 6. TimeConverter turns them into a calendar date, which is published with event 31110
        // without the range checks the GGA path applies. Records of 10 bytes or fewer are
        // discarded.
        if (timeMsg != null) {
            if (timeMsg.length > 10) {
                int mSecond = readInt(timeMsg, 2);
                int week = readShort(timeMsg, 6);

                // GPS week time to UTC
                double totalSeconds = mSecond / 1000;
                TimeConverter.GpsTime gpsTime = new TimeConverter.GpsTime();
                gpsTime.seconds = totalSeconds;
                gpsTime.offset = totalSeconds - gpsTime.seconds;
                gpsTime.week = week;
                TimeConverter.DateTime dateTime = TimeConverter.gpsToDateTime(gpsTime.copy());
                getReceiverData().getGpsPoint().value.Utc = new Date((int) (dateTime.year - 1900), (int) (dateTime.month - 1), (int) dateTime.day, (int) dateTime.hour, (int) dateTime.minute, (int) dateTime.second);

                CommHub.zdaDate = getReceiverData().getGpsPoint().value.Utc;
                sendEvent(31110);
                byte status0 = (byte) (timeMsg[9] & 1);
                byte status1 = (byte) (timeMsg[9] & 16);
                byte status2 = (byte) (timeMsg[9] & 32);
                byte status3 = (byte) (timeMsg[9] & 64);
                byte status4 = (byte) (timeMsg[9] & 128);
                byte status5 = (byte) (timeMsg[10] & 2);
                byte status6 = (byte) (timeMsg[10] & 4);
                byte status7 = (byte) (timeMsg[10] & 8);
                byte status8 = (byte) (timeMsg[10] & 16);
                byte status9 = (byte) (timeMsg[10] & 1);

                // When byte 10 bit 0 is clear, byte 9 bit 0 picks INVALID or SINGLE. When it is
                // set, byte 10 bit 1 clear gives RTD; otherwise the result is RTK_FLOAT when bit 2
                // is clear or bit 3 is set, else RTK_FIXED, and byte 8 supplies the solution
                // satellite count.
                if (status9 == 0) {
                    if (status0 == 0) {
                        getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.INVALID;
                    } else {
                        getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.SINGLE;
                    }
                    if (status1 == 1 || status2 == 1 || status3 == 1 || status4 == 1) {
                        getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.UNKNOWN;
                    }
                } else {
                    if (status5 == 0) {
                        getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTD;
                    } else {
                        if (status6 == 0 || status7 != 0) {
                            getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FLOAT;
                        } else {
                            getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FIXED;
                        }
                    }
                    getReceiverData().getGpsPoint().value.SolnL1SVs = (timeMsg[8] & 0xFF);
                    if (status8 == 1) {
                        getReceiverData().getGpsPoint().value.Quality = EnumGpsQuality.FIXED_POS;
                    }
                }
                hasGGA = true;
                timeMsg = null;
            } else {
                timeMsg = null;
            }
        }
        // The position record's three 8-byte values from offset 2 fill B, L and H; a record
        // shorter than 26 bytes is dropped.
        if (posMsg != null) {
            if (posMsg.length >= 26) {
                getReceiverData().getGpsPoint().value.B = readDouble(posMsg, 2);
                getReceiverData().getGpsPoint().value.L = readDouble(posMsg, 10);
                getReceiverData().getGpsPoint().value.H = readDouble(posMsg, 18);
                hasGGA = true;
            }
            posMsg = null;
        }
        if (velMsg != null) {
            // Only the values at offsets 18, 26 and 34 are read, into N, E and Z; the 16 body
            // bytes before them are skipped.
            if (velMsg.length >= 42) {
                getReceiverData().getGpsPoint().value.N = readDouble(velMsg, 18);
                getReceiverData().getGpsPoint().value.E = readDouble(velMsg, 26);
                getReceiverData().getGpsPoint().value.Z = readDouble(velMsg, 34);
            }
            velMsg = null;
        }
        if (clockMsg != null) {
            // Bias, drift and drift rate at offsets 2, 10 and 18 fill the receiver clock, followed
            // by event 31123.
            if (clockMsg.length >= 26) {
                getReceiverData().getClock().value.bias = readDouble(clockMsg, 2);
                getReceiverData().getClock().value.drift = readDouble(clockMsg, 10);
                getReceiverData().getClock().value.driftRate = readDouble(clockMsg, 18);
                sendEvent(31123);
            }
            clockMsg = null;
        }
        if (dopMsg != null) {
            // The three floats are rounded through ArrayUtils.roundTo(4, ...). Events 31119 and
            // 31121 fire only for a positive PDOP, so a zero reading is stored without an event.
            if (dopMsg.length >= 14) {
                getReceiverData().getGpsPoint().value.PDop = ArrayUtils.roundTo(4, readFloat(dopMsg, 2));
                getReceiverData().getGpsPoint().value.HDop = ArrayUtils.roundTo(4, readFloat(dopMsg, 6));
                getReceiverData().getGpsPoint().value.VDop = ArrayUtils.roundTo(4, readFloat(dopMsg, 10));
                if (getReceiverData().getGpsPoint().value.PDop > 0) {
                    sendEvent(31119);
                    sendEvent(31121);
                }
            }
            dopMsg = null;
        }
        if (rmsMsg != null) {
            // Floats at offsets 6, 10 and 18 fill XRms, YRms and HRms; offsets 2 and 14 are not
            // read.
            if (rmsMsg.length >= 22) {
                getReceiverData().getGpsPoint().value.XRms = readFloat(rmsMsg, 6);
                getReceiverData().getGpsPoint().value.YRms = readFloat(rmsMsg, 10);
                getReceiverData().getGpsPoint().value.HRms = readFloat(rmsMsg, 18);
                sendEvent(31120);
                hasGGA = true;
            }
            rmsMsg = null;
        }
        if (svCountMsg != null) {
            if (svCountMsg.length > 1) {
                // Uses the record's length byte: 40 gives 40/4 = 10 satellites, and because the
                // low bit is cleared first, 41 also gives 10. A zero count or a set hasFix leaves
                // UsedSats unchanged.
                numSats = (svCountMsg[1] & 254) / 4;
                if (!hasFix && numSats != 0) {
                    getReceiverData().getGpsPoint().value.UsedSats = numSats;
                }
            }
            svCountMsg = null;
        }
        if (svListMsg != null) {
            // Satellite entries are 10 bytes long and start at offset 3, so a 43-byte record holds
            // 4 and trailing bytes short of a full entry are ignored. The map is cleared first, so
            // satellites missing from this record disappear.
            if (svListMsg.length > 3) {
                ((ConcurrentHashMap) getReceiverData().getSatellites().value).clear();

                numSats = (svListMsg.length - 3) / 10;
                if (!hasFix && numSats != 0) {
                    getReceiverData().getGpsPoint().value.UsedSats = numSats;
                }
                for (int s = 0; s < numSats; s++) {
                    Satellite sat = new Satellite();
                    sat.Prn = svListMsg[3 + (10 * s)] & 255;
                    // Byte 1 of an entry adjusts the PRN used as the map key: 2 adds 64, 3 adds
                    // 200, 4 adds 5 and 5 adds 160, while 1 leaves the PRN as it is and sets
                    // ppsEnabled.
                    if ((svListMsg[3 + (10 * s) + 1] & 255) == 1) {
                        getReceiverData().getPortConfig().value.ppsEnabled = true;
                    } else if ((svListMsg[3 + (10 * s) + 1] & 255) == 2) {
                        sat.Prn = sat.Prn + 64;
                    } else if ((svListMsg[3 + (10 * s) + 1] & 255) == 3) {
                        sat.Prn = sat.Prn + 200;
                    } else if ((svListMsg[3 + (10 * s) + 1] & 255) == 4) {
                        sat.Prn = sat.Prn + 5;
                    } else if ((svListMsg[3 + (10 * s) + 1] & 255) == 5) {
                        sat.Prn = sat.Prn + 160;
                    }
                    sat.Elevation = svListMsg[3 + (10 * s) + 4] & 255;
                    sat.Azimuth = readShort(svListMsg, 3 + (10 * s) + 5);
                    // Signal bytes are divided by 4 in integer arithmetic before 0.5 is added, so
                    // 181 gives 45 either way.
                    sat.NoiseL1 = (int) (((svListMsg[3 + (10 * s) + 7] & 255) / 4) + 0.5);
                    sat.NoiseL2 = (int) (((svListMsg[3 + (10 * s) + 8] & 255) / 4) + 0.5);
                    sat.Type = CommHub.getSatelliteType(sat.Prn);
                    ((ConcurrentHashMap) getReceiverData().getSatellites().value).put(sat.Prn, sat);
                }
                sendEvent(31109);
            }
            svListMsg = null;
        }
        if (extraMsg != null) {

            extraMsg = null;
        }

        if (attitudeMsg != null) {
            // An attitude record needs at least 37 bytes. Bit 3 of byte 2 sets enabledFlag and the
            // doubles at 13, 21 and 29 fill extraOptions; activeFlag is set regardless, but event
            // 31124 fires only when the bit is set.
            if (attitudeMsg.length >= 37) {

                getReceiverData().getSolution().value.enabledFlag = ((attitudeMsg[2] & 255) & (1 << 3)) == (1 << 3);
                getReceiverData().getSolution().value.extraOptions.x = readDouble(attitudeMsg, 13);
                getReceiverData().getSolution().value.extraOptions.y = readDouble(attitudeMsg, 21);
                getReceiverData().getSolution().value.extraOptions.z = readDouble(attitudeMsg, 29);
                getReceiverData().getSolution().value.activeFlag = true;
                if (getReceiverData().getSolution().value.enabledFlag) {
                    sendEvent(31124);
                }
            }
            attitudeMsg = null;
        }
        // Each piece of a multi-part satellite list holds 10-byte entries from offset 5. The first
        // piece clears the map and later pieces add to it. satCount stays -1, and no event fires,
        // when no piece is longer than 5 bytes.
        if (svFrames.size() > 0) {
            int satCount = -1;
            for (int s = 0; s < svFrames.size(); s++) {
                byte[] buffer = svFrames.get(s);
                if (buffer.length > 5) {

                    int frameSatCount = (buffer.length - 5) / 10;
                    if (s == 0) {
                        ((ConcurrentHashMap) getReceiverData().getSatellites().value).clear();
                        satCount = frameSatCount;
                    } else {
                        satCount += frameSatCount;
                    }
                    for (int i = 0; i < frameSatCount; i++) {
                        Satellite sat = new Satellite();
                        sat.Prn = buffer[5 + (10 * i)] & 255;

                        if ((buffer[5 + (10 * i) + 1] & 255) == 1) {
                            getReceiverData().getPortConfig().value.ppsEnabled = true;
                        } else if ((buffer[5 + (10 * i) + 1] & 255) == 2) {
                            sat.Prn = sat.Prn + 64;

                        } else if ((buffer[5 + (10 * i) + 1] & 255) == 3) {
                            sat.Prn = sat.Prn + 200;

                        } else if ((buffer[5 + (10 * i) + 1] & 255) == 4) {
                            sat.Prn = sat.Prn + 5;

                        } else if ((buffer[5 + (10 * i) + 1] & 255) == 5) {
                            sat.Prn = sat.Prn + 160;
                        }
                        sat.Elevation = buffer[5 + (10 * i) + 4] & 255;
                        sat.Azimuth = readShort(buffer, 5 + (10 * i) + 5);
                        sat.NoiseL1 = (int) (((buffer[5 + (10 * i) + 7] & 255) / 4) + 0.5);
                        sat.NoiseL2 = (int) (((buffer[5 + (10 * i) + 8] & 255) / 4) + 0.5);
                        // For entries whose byte 1 is 5, the third signal byte is kept as it is;
                        // for all others it is divided by 4 like the first two.
                        if ((buffer[5 + (10 * i) + 1] & 255) == 5) {
                            sat.NoiseL3 = (buffer[5 + (10 * i) + 9] & 255);
                        } else {
                            sat.NoiseL3 = (int) (((buffer[5 + (10 * i) + 9] & 255) / 4) + 0.5);
                        }

                        sat.Type = CommHub.getSatelliteType(sat.Prn);
                        ((ConcurrentHashMap) getReceiverData().getSatellites().value).put(sat.Prn, sat);
                    }
                }
            }
            if (satCount >= 0) {
                sendEvent(31109);
            }
            if (!hasFix && satCount > 0) {
                getReceiverData().getGpsPoint().value.UsedSats = satCount;
            }
            // The list is cleared so the next paged message starts a new set of pieces.
            svFrames.clear();
        }
        // applyFixQuality runs once, on the point after every source has been applied.
        if (hasGGA || hasGGK) {
            applyFixQuality(getReceiverData().getGpsPoint().value);
            if (hasGGA) {

                sendEvent(31106);
            }
        }
    }

    /**
     * Same 23-byte template scheme, with byte 15 set from dataRecordFormat seconds.
     */
    @Override
    public void onFormatChanged(int dataRecordFormat) {
        byte[] commandPacket = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, 38, 0, 3, 0, 0, 0, 0, 0, -79, 3};
        commandPacket[15] = (byte) MessageCodec.intervalFor(dataRecordFormat * 1000).getCode();
        commandPacket[commandPacket.length - 2] = MessageCodec.arrayChecksum(commandPacket);
        writeBytes(commandPacket, 0, commandPacket.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Ignores both arguments and passes dispatchRecords a single Time record at 1 second. That
     * call turns every other output on the port off; with enabled false, only the turn-off is
     * sent, because Time has no GSOF mapping there.
     */
    @Override
    public void updateTime(OutputMode mode, float interval) {
        DataRequest rawRequest = new DataRequest(ReportType.Time, OutputMode.interval, 1, false);
        dispatchRecords(new DataRequest[]{rawRequest});
    }

    /**
     * Sends one command that turns off every message on the configured port; handleResult and
     * queryStatus call it before reading replies.
     */
    @Override
    public void clearState() {
        ArrayList<MessageCodec.Encodable> outputCommands = new ArrayList<>();
        OutputRateCommand command = new OutputRateCommand();

        command.messageId = MessageType.ALLMSG;
        command.interval = OutputInterval.MS_OFF;
        command.portIndex = port;
        outputCommands.add(command);

        byte[] outputPacket = MessageCodec.buildPagedPackets(MessageCodec.encodeAll(outputCommands));

        writeBytes(outputPacket, 0, outputPacket.length);
    }

    /**
     * Same 23-byte template scheme, with byte 15 set from interval seconds.
     */
    @Override
    public void onPortChanged(int interval) {
        byte[] commandPacket = new byte[]{2, 0, 100, 17, 0, 0, 0, 3, 0, 1, 0, 7, 8, 13, 0, 3, 0, 0, 0, 0, 0, -104, 3};
        commandPacket[15] = (byte) MessageCodec.intervalFor(interval * 1000).getCode();
        commandPacket[commandPacket.length - 2] = MessageCodec.arrayChecksum(commandPacket);
        writeBytes(commandPacket, 0, commandPacket.length);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Re-reads only the feature bits. It uses the same command-mode handshake as handleResult but
     * sends just the options request, and returns true on the first valid type-75 reply without
     * touching the port index. Packets of other types are skipped one byte at a time, and a
     * connection that is not open returns false before anything is sent.
     */
    public boolean queryStatus() {

        if (!getConnection().isOpen()) {
            return false;
        }

        clearState();

        CommLock.Mode arg = CommHub.lock.getMode();

        CommHub.lock.setMode(CommLock.Mode.Command);
        if (!waitWhileReading(500)) {
            CommHub.lock.setMode(arg);
            return false;
        }

        byte[] cmdGSOFMessage = MessageCodec.buildPacket((byte) 74, new byte[]{1});

        ArrayList<Byte> mList = new ArrayList<>();
        ArrayUtils.addBytes(mList, cmdGSOFMessage);
        byte[] cmd = ArrayUtils.toByteArray(mList);

        ArrayList<Byte> mbytes = new ArrayList<>();
        byte[] body = new byte[1024];

        int cycleCount = 1;
        for (int i = 0; i < cycleCount; i++) {
            mbytes.clear();
            // Send command
            getConnection().write(cmd, 0, cmd.length);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            long startTime = System.currentTimeMillis();
            while (connection.isOpen()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime >= 3000) {
                    break;
                }
                int byteCount = getConnection().read(body, 0, body.length);
                if (byteCount >= 1) {
                    byte[] bytes = Arrays.copyOfRange(body, 0, byteCount);
                    ArrayUtils.addBytes(mbytes, bytes);
                    while (true) {
                        if (mbytes.size() > 3) {
                            if (mbytes.get(0) != 2) {
                                mbytes.remove(0);
                                continue;
                            }
                            int length = mbytes.get(3) & 255;
                            if (mbytes.get(2) != 75) {
                                mbytes.remove(0);
                                continue;
                            }
                            if (mbytes.size() >= length + 6) {
                                // Uses the same bit positions as handleResult; a malformed reply
                                // is removed whole and scanning continues with the next bytes.
                                if (mbytes.get(length + 5) == 3 && length >= 18) {
                                    byte option1 = mbytes.get(17);
                                    getReceiverData().getPortConfig().value.invertPolarity = (option1 & 0x10) == 0x10;
                                    getReceiverData().getPortConfig().value.debugMode = (option1 & 0x80) == 0x80;

                                    byte option2 = mbytes.get(18);
                                    getReceiverData().getPortConfig().value.ppsEnabled = ((option2 & 0x10) != 0x10);

                                    byte option3 = mbytes.get(19);
                                    getReceiverData().getPortConfig().value.rtcmEnabled = (option3 & 0x01) == 0x01;

                                    byte option4 = mbytes.get(23);
                                    getReceiverData().getPortConfig().value.logRaw = (option4 & 0x04) == 0x04;

                                    ArrayUtils.removeRange(mbytes, 0, length + 6);
                                    CommHub.lock.setMode(CommLock.Mode.Data);
                                    return true;
                                } else {
                                    ArrayUtils.removeRange(mbytes, 0, length + 6);
                                    continue;
                                }
                            }
                        }
                        try {
                            Thread.sleep(100);
                            break;
                        } catch (InterruptedException e) {
                            CommLogger.logException(e);
                            break;
                        }
                    }
                } else {
                    // An empty read waits 200 ms before polling again, within the same 3-second
                    // window.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        CommLogger.logException(e);
                    }
                }
            }
        }
        // On timeout or a closed connection, the lock is set to data mode, not to the mode saved
        // before the query.
        CommHub.lock.setMode(CommLock.Mode.Data);
        return false;
    }
}
