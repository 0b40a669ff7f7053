/*
 * Drives a receiver over a serial connection, using a text command set for configuration and a
 * binary framed log format for data. Most command methods send a blank line, then log or unlog
 * commands, and end with saveconfig. The settings-listener callbacks are different: each writes
 * one log command straight to the connection, and only while it is open. onReceive scans the
 * shared byte buffer for binary frames, checks their header, length and CRC, stamps the receiver
 * time, and parks each accepted payload in messageBuffers. onStart then decodes every parked
 * payload into the MonitorHub state, the GPS point and the satellite map, fires events, and
 * empties messageBuffers. handleResult probes the receiver with query-and-wait calls and publishes
 * what it learns as a PortConfig.
 */
package com.meldara.communication;

import android.os.Handler;

import com.meldara.communication.object.EnumGpsQuality;
import com.meldara.communication.object.EnumSatelliteType;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MonitorHub handed to super is the message object that getState casts back to reach the
 * receiver-specific state (bdPoller, gPoller, btPoller, cdPoller).
 */
class NovatelProtocol extends GpsProtocol implements SettingsListener {
    /**
     * Correction formats grouped in a fixed order; the extended list adds RTCM32 and NovAtelx to
     * the basic five.
     */
    private static final CorrectionFormat[] basicRefTypes = new CorrectionFormat[]{ CorrectionFormat.RTCA, CorrectionFormat.RTCM23, CorrectionFormat.RTCM30, CorrectionFormat.CMR, CorrectionFormat.NovAtel };
    private static final CorrectionFormat[] extendedRefTypes = new CorrectionFormat[]{ CorrectionFormat.RTCA, CorrectionFormat.RTCM23, CorrectionFormat.RTCM30, CorrectionFormat.RTCM32, CorrectionFormat.CMR, CorrectionFormat.NovAtel, CorrectionFormat.NovAtelx };
    /**
     * Parallel with maxPayloadLengths and messageBuffers: slot k accepts frames whose id is
     * messageIds[k]. For example, id 42 maps to slot 1, and onStart decodes that slot as a
     * position solution.
     */
    private short[] messageIds = new short[] { 37, 42, 48, 83, 175, 140, 174 };
    /**
     * Largest payload, in bytes, accepted for the id in the same slot. For example, a frame with
     * id 42 and a 120-byte payload exceeds 100 and is discarded.
     */
    private short[] maxPayloadLengths = new short[] { 150, 100, 1500, 5500, 60, 1500, 200 };
    /**
     * Latest payload for each slot, filled by onReceive and set back to null at the end of
     * onStart. A slot that is still null means no frame of that id arrived since the last onStart.
     */
    private byte[][] messageBuffers = new byte[][] { null, null, null, null, null, null, null };

    /**
     * Each protocol instance gets its own fresh MonitorHub as its message object.
     */
    public NovatelProtocol(AbstractCommunication connection, Handler handler) {
    	super(new MonitorHub(), connection, handler);
    }

    /**
     * Performs one byte step of a bitwise CRC-32 with the reflected polynomial 0xEDB88320. Each of
     * the eight rounds shifts right and XORs in the polynomial when the bit shifted out was 1.
     */
    @SuppressWarnings("ConstantConditions")
	private static long crcShift(long value) {
        for (long i = 8; i > 0; --i){
            if ((value & 1) != 0)
                value = (value >> 1) ^ 0xedb88320L;
            else
                value >>= 1;
        }
        return value;
    }
    /**
     * Returns the CRC of the first length bytes. It starts from zero and applies no final
     * inversion, so the result must equal the four-byte CRC the sender placed after the frame.
     */
    public static long computeCrc(byte[] buffer, long length) {
        long crc = 0;
        for (int i = 0; i < length; i++)
            crc = (crc >> 8 & 0xffffff) ^ crcShift((crc ^ buffer[i]) & 0xff);
        return crc;
    }

    /**
     * Returns null when the message object is not a MonitorHub; every caller dereferences the
     * result without checking.
     */
    @SuppressWarnings("ConstantConditions")
	private MonitorHub getState() {
        return (MonitorHub) (getMessage() instanceof MonitorHub ? getMessage() : null);
    }

    /**
     * Stops every log on com1. Like the other listener callbacks, it writes nothing when the
     * connection is absent or closed.
     */
    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
	@Override
    public void onReset() {
        if (connection != null && connection.isOpen())
            connection.writeLine("unlogall com1");
    }

    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
	@Override
    public void onRateChanged(float value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpggalong ontime " + value);
    }

    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
    @Override
    public void onModeChanged(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpvtg ontime "+value);
    }

    /**
     * Sends a log or unlog command for the position log according to outputMode, then saves the
     * configuration. The other update methods follow the same pattern.
     */
    @Override
    public void updateLocation(OutputMode outputMode, float dataRate) {
        writeLine("");
        switch (outputMode) {
            case cancel:
                writeLine("unlog bestposb");
                break;
            case interval:
                // %1$s formats the float through its toString, so a rate of 0.5 is sent as "ontime
                // 0.5" and a rate of 1 as "ontime 1.0".
                writeLine(String.format("log bestposb ontime %1$s",dataRate));
                break;
            case once:
                writeLine("log bestposb");
                break;
            case onchanged:
                writeLine("log bestposb onchanged");
                break;
        }
        writeLine("saveconfig");
    }

    /**
     * inPos plays no part here. The onchanged mode is sent as a fixed "ontime 1" request, not as
     * an onchanged trigger.
     */
    @Override
    public void updateLocationFiltered(OutputMode outputMode, float dataRate, boolean inPos) {
        writeLine("");
        switch (outputMode) {
            case cancel:
                writeLine("unlog refstationb");
                break;
            case interval:
                writeLine(String.format("log refstationb ontime %1$s",dataRate));
                break;
            case once:
                writeLine("log refstationb");
                break;
            case onchanged:
                writeLine("log refstationb ontime 1");
                break;
        }
        writeLine("saveconfig");
    }

    /**
     * Extracts binary frames from the receive buffer in place. Accepted, skipped and corrupt bytes
     * are removed from buffer.value, and whatever remains is passed to the base class for its own
     * parsing.
     */
    @SuppressWarnings("ConstantConditions")
	@Override
    public void onReceive(ValueHolder<ArrayList<Byte>> buffer) {
        int state = 0;
        int start = 0;
        // Scanning stops once fewer than 10 bytes remain from i, so a sync pattern near the tail
        // is left for a later call.
        for (int i = 0; i < buffer.value.size() && buffer.value.size() - i >= 10; i++) {
            switch (state) {
                // State counts the sync bytes matched so far: 0 means none, and 1 to 3 mean 0xAA,
                // 0x44 and 0x12 have been seen in order.
                case 0:
                    // Byte is signed, so 0xAA arrives as -86; masking with 0xff is needed for the
                    // comparison to succeed.
                    if ((buffer.value.get(i) & 0xff) == 0xaa)
                    {
                        state = 1;
                        start = i;
                    }
                    break;
                case 1:
                    state = buffer.value.get(i) == 0x44 ? 2 : 0;
                    break;
                case 2:
                    state = buffer.value.get(i) == 0x12 ? 3 : 0;
                    break;
                case 3:
                    // 0x1c is 28, the header length byte; the code treats 28 bytes from start as
                    // the full header.
                    if (buffer.value.get(i) == 0x1c) {
                        // The header is incomplete, so the buffer goes to the base class untouched
                        // and the frame is parsed again when more bytes arrive.
                        if (buffer.value.size() - start < 28) {
                            super.onReceive(buffer);
                            return;
                        }
                        // The header length is taken from the frame itself and used below to find
                        // the payload.
                        int headerLength = buffer.value.get(start + 3) & 0xff;
                        byte[] header = new byte[28];
                        ArrayUtils.copyRange(buffer.value, start, header, 0, 28);
                        short messageId = (short) ByteReader.readInt(header, 4);
                        short messageLength = (short) ByteReader.readInt(header, 8);
                        // Converts the id array to a list and finds the slot index, or -1 when the
                        // id is not one this class buffers.
                        int messageIndex = ArrayUtils.toList(messageIds).indexOf(messageId);
                        // An unknown id discards the whole 28-byte header. The i-- cancels the
                        // loop increment so scanning resumes at the same index over the shifted
                        // bytes.
                        if (messageIndex == -1) {
                            ArrayUtils.removeRange(buffer.value, start, 28);
                            state = 0;
                            // rescan from the same index
                            i--;
                        } else if (messageLength < 0 || messageLength > maxPayloadLengths[messageIndex]) {
                            // A negative or oversized length drops only the first 10 bytes, which
                            // breaks the sync pattern so scanning can move on.
                            ArrayUtils.removeRange(buffer.value, start, 10);
                            state = 0;
                        } else {
                            // For example, a 28-byte header with a 72-byte payload gives
                            // fullLength 100, and 104 bytes must be present from start once the
                            // 4-byte CRC is included.
                            int fullLength = headerLength + messageLength;
                            if ((buffer.value.size() - start) < (fullLength + 4)) {
                                int oldSize = buffer.value.size();
                                super.onReceive(buffer);
                                // In this branch messageIndex is never -1, so the method returns
                                // after the base class sees the buffer and leaves the partial
                                // frame in place for the next call.
                                if (buffer.value.size() != oldSize || messageIndex != -1) {
                                    return;
                                }
                                ArrayUtils.removeRange(buffer.value, start, 28);
                                state = 0;
                                i--;
                            } else {
                                // Reads the GPS week and a millisecond time-of-week from the
                                // header.
                                int week = ByteReader.readInt(header, 14);
                                // readLong(...) / 1000L is integer division, so seconds holds
                                // whole seconds. For example, 345600999 ms becomes 345600.0.
                                double seconds = ByteReader.readLong(header, 16) / 1000L;
                                // 604800 is the number of seconds in a week (7 × 86400), so any
                                // larger value is treated as a corrupt header.
                                if (seconds > 604800) {
                                    ArrayUtils.removeRange(buffer.value, 0, 28);
                                    state = 0;
                                    i--;
                                } else {
                                    // Copies the header, payload and trailing 4-byte CRC together
                                    // so the CRC can be read from just past fullLength.
                                    byte[] message = new byte[fullLength + 4];
                                    ArrayUtils.copyRange(buffer.value, start, message, 0, fullLength + 4);
                                    // The CRC covers the header and payload only, not the CRC
                                    // bytes themselves.
                                    long crc = computeCrc(message, fullLength);
                                    if (crc != ByteReader.readLong(message, fullLength)) {
                                        ArrayUtils.removeRange(buffer.value, start, fullLength);
                                        state = 0;
                                    } else {
                                        // Converts week plus seconds into a calendar time. A copy
                                        // of gpsTime is passed to the converter.
                                        TimeConverter.GpsTime gpsTime = new TimeConverter.GpsTime();
                                        gpsTime.seconds = (int) seconds;
                                        gpsTime.offset = seconds - gpsTime.seconds;
                                        gpsTime.week = week;
                                        TimeConverter.DateTime dateTime = TimeConverter.gpsToDateTime(gpsTime.copy());
                                        // The java.util.Date constructor counts years from 1900
                                        // and months from 0, hence the two subtractions.
                                        getState().getGpsPoint().value.Utc = new Date((int) (dateTime.year - 1900), (int) (dateTime.month - 1), (int) dateTime.day, (int) dateTime.hour, (int) dateTime.minute, (int) dateTime.second);
                                        // The same timestamp is also published through
                                        // CommHub.zdaDate.
                                        CommHub.zdaDate = getState().getGpsPoint().value.Utc;
                                        sendEvent(31110);
                                        // A new array replaces any earlier payload with this id
                                        // that onStart has not yet consumed, so only the latest
                                        // frame per id is kept.
                                        messageBuffers[messageIndex] = new byte[messageLength];
                                        ArrayUtils.copyRange(buffer.value, start + headerLength, messageBuffers[messageIndex], 0, messageLength);
                                        // Removes the consumed frame. The i-- makes the next pass
                                        // start at the same index, which now holds the bytes that
                                        // followed it.
                                        ArrayUtils.removeRange(buffer.value, start, fullLength);
                                        i--;
                                        state = 0;
                                    }
                                }
                            }
                        }
                    }
                    else
                        state = 0;
                    break;
            }
        }
        // Any bytes not claimed as frames, text replies included, go to the base class.
        super.onReceive(buffer);
    }

    /**
     * When both a Time and a Location request are present, the Time request is dropped before the
     * base class handles the rest. Otherwise the records pass through unchanged.
     */
    @Override
    public void dispatchRecords(DataRequest[] records) {
        int timeIndex = -1;
        int locationIndex = -1;
        for (int i = 0; i < records.length; i++) {
            if (records[i].type == ReportType.Time)
                timeIndex = i;
            else if (records[i].type == ReportType.Location)
                locationIndex = i;
            if (timeIndex > -1 && locationIndex > -1)
                break;
        }
        // For example, [Time, Location, Velocity] is passed on as [Location, Velocity], while
        // [Time, Velocity] is passed on whole.
        if (timeIndex > -1 && locationIndex > -1)
        {
            List<DataRequest> filteredRequests = new ArrayList<DataRequest>();
            for (int i = 0; i < records.length; i++) {
                if (i != timeIndex)
                    filteredRequests.add(records[i]);
            }
            super.dispatchRecords(filteredRequests.toArray(new DataRequest[filteredRequests.size()]));
        }
        else
            super.dispatchRecords(records);
        // posUpdated comes from the base class; when it is set, GGA output on com1 is requested
        // once per second after dispatch.
        if (posUpdated) writeLine("log com1 gpgga ontime 1");
    }

    /**
     * Copies receiver settings into the shared PortConfig field by field, pairing each setting
     * with the field named here. It sends nothing to the receiver and always returns true.
     */
    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
	@Override
	public boolean handleCommand(ReceiverSettings settings, String ntripSourceName) {
        getMessage().getPortConfig().value.portIndex = settings.getUpdateRate();
        getMessage().getPortConfig().value.inputFormat = settings.getCorrectionFormat();
        getMessage().getPortConfig().value.outputFormat = settings.getCorrectionFormat();
        getMessage().getPortConfig().value.host = ntripSourceName;
        getMessage().getPortConfig().value.rtcmEnabled = settings.getUseSbas();
        getMessage().getPortConfig().value.dgpsEnabled = settings.getAutoStart();
        getMessage().getPortConfig().value.ppsEnabled = true;
        getMessage().getPortConfig().value.invertPolarity = settings.getRecordRaw();
        getMessage().getPortConfig().value.keepAlive = settings.getSendRtcm();
        return true;
    }

    /**
     * Configures com2 for correction input from commSettings with a fixed sequence of commands,
     * then saves. It always returns true.
     */
    @SuppressWarnings("ConstantConditions")
	@Override
    public boolean handleMessage(CommSettings commSettings) {
        String ntripMode;
        writeLine("");
        writeLine("datum wgs84");
        // Maps the correction format to the interface-mode keyword. RTCM30 and RTCM32 share one
        // keyword, and every unlisted format falls to CMR.
        switch (commSettings.protocolType) {
            case RTCA:
                ntripMode = "RTCA";
                break;
            case NovAtel:
                ntripMode = "NOVATEL";
                break;
            case RTCM23:
                ntripMode = "RTCM";
                break;
            case RTCM30:
            case RTCM32:
                ntripMode = "RTCMV3";
                break;
            case NovAtelx:
                ntripMode = "NOVATELX";
                break;
            default:
                ntripMode = "CMR";
                break;
        }
        writeLine("unlogall com2");
        writeLine("undulation table");
        writeLine("fix none");
        // com2 is set to the requested baud with no parity, 8 data bits, 1 stop bit, and both
        // flags off.
        writeLine(String.format("com com2 %1$s n 8 1 n off off", commSettings.baudRate));
        // Receivers that report as legacy, or whose model string contained 'C' (stored in
        // invertPolarity by readVersion), get automatic dynamics and auto interface modes. Other
        // receivers get the named correction mode.
        if (getState().bdPoller.value.isLegacy() || getMessage().getPortConfig().value.invertPolarity)
        {
            writeLine("dynamics auto");
            writeLine("rtkdynamics dynamic");
            writeLine("interfacemode com2 auto auto off");
        }
        else
            writeLine(String.format("interfacemode com2 %1$s novatel off", ntripMode));
        // GGA is logged on com2 only when requested and the position stream is not already
        // running. commSettings.stopBits supplies the rate.
        if (commSettings.logGga && !posUpdated)
            writeLine(String.format("log com2 gpgga ontime %1$s", commSettings.stopBits));
        // commSettings.retryCount is used as the elevation mask in degrees for all three cutoff
        // commands.
        setElevationMask(commSettings.retryCount);
        writeLine("rtkqualitylevel normal");
        // The same model test picks the constellation keywords: separate GLONASS and BeiDou
        // assignments for one group, and a single glol1l2 assignment for the other.
        if (getState().bdPoller.value.isLegacy() || getMessage().getPortConfig().value.invertPolarity)
        {
            writeLine("unlockoutall");
            writeLine(commSettings.glonassEnabled ? "assignall glonass auto" : "assignall glonass idle");
            writeLine(commSettings.beidouEnabled ? "assignall beidou auto" : "assignall beidou idle");
        }
        else
            writeLine(commSettings.glonassEnabled ? "assignall glol1l2 auto" : "assignall glol1l2 idle");
        writeLine("rtktimeout 10");
        writeLine("saveconfig");
        return true;
    }

    /**
     * Writes commands only when rtcmEnabled is set and the requested state differs from
     * dgpsEnabled. That flag serves as the last applied value, so repeating a call with the same
     * value sends nothing. It always returns true.
     */
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public boolean setGlonassEnabled(boolean use) {
        if (getMessage().getPortConfig().value.rtcmEnabled && (getMessage().getPortConfig().value.dgpsEnabled != use))
        {
            getMessage().getPortConfig().value.dgpsEnabled = use;
            if (getState().bdPoller.value.isLegacy())
            {
                writeLine("unlockoutall");
                writeLine(use ? "assignall glonass auto" : "assignall glonass idle");
            }
            else
                writeLine(use ? "assignall glol1l2 auto" : "assignall glol1l2 idle");
        }
        return true;
    }

    /**
     * Both setters always return true, so the && never skips setBeidouEnabled. useBeidou is
     * applied whenever its own conditions hold.
     */
    @Override
    public boolean applyFlags(boolean useGlonass, boolean useBeidou, boolean inPos, boolean restart) {
        return setGlonassEnabled(useGlonass) && setBeidouEnabled(useBeidou);
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public void setBestPosRate(float value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log bestposb ontime "+value);
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	@Override
    public void onPortChanged(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gprmc ontime "+value);
    }

    /**
     * Controls two logs together, the GSV sentence and the binary track-status log. The interval
     * mode passes an extra argument of 1 to the latter.
     */
    @Override
    public void updateVelocity(OutputMode outputMode, float dataRate) {
        writeLine("");
        switch (outputMode) {
            case cancel:
                writeLine("unlog gpgsv");
                writeLine("unlog TrackStatb");
                break;
            case interval:
                writeLine(String.format("log gpgsv ontime %1$s",dataRate));
                writeLine(String.format("log TrackStatb ontime %1$s 1",dataRate));
                break;
            case once:
                writeLine("log gpgsv");
                writeLine("log TrackStatb");
                break;
            case onchanged:
                writeLine("log gpgsv onchanged");
                writeLine("log TrackStatb onchanged");
                break;
        }
        writeLine("saveconfig");
    }

    /**
     * Returns false only when the connection is closed. Otherwise it returns true: failed queries
     * are replaced by fixed defaults, and either way value and the message's PortConfig are
     * filled.
     */
    @SuppressWarnings("ConstantConditions")
	@Override
    public boolean handleResult(ValueHolder<PortConfig> value) {
        if (!getConnection().isOpen()) return false;
        boolean pass = false;
        // Stops com1 logging first so log output does not interleave with the query replies
        // awaited below.
        clearState();
        // The queries run in order, and each runs only if the previous one succeeded. getCode
        // returns -1 when the cutoff reply never matched.
        if (getCode() != -1)
        {
            if (readComConfig())
                if (readVersion())
                    pass = true;
        }
        // If any query failed, the fields already read are overwritten with a 5-degree cutoff,
        // RTCM32 for both directions, and 19200 baud.
        if (!pass)
        {
            getState().bdPoller.value.cutoffAngle = 5.0;
            getState().bdPoller.value.inputFormat = CorrectionFormat.RTCM32;
            getState().bdPoller.value.outputFormat = CorrectionFormat.RTCM32;
            getState().bdPoller.value.baudRate = 19200;
            pass = true;
        }
        // The cutoff angle is truncated into portIndex, so for example 7.5 becomes 7.
        value.value.portIndex = (int) getState().bdPoller.value.cutoffAngle;
        value.value.baudRate = getState().bdPoller.value.baudRate;
        value.value.inputFormat = getState().bdPoller.value.inputFormat;
        value.value.outputFormat = getState().bdPoller.value.outputFormat;
        value.value.host = getState().bdPoller.value.firmwareVersion;
        value.value.rtcmEnabled = getState().bdPoller.value.supportsRtcm();
        value.value.ppsEnabled = true;
        value.value.invertPolarity = getMessage().getPortConfig().value.invertPolarity;
        // The message receives a clone, so later edits to value.value do not reach the stored
        // PortConfig.
        getMessage().setPortConfig((PortConfig) value.value.clone());
        sendEvent(31128);
        return pass;
    }

    /**
     * Acts only for the legacy or 'C'-model receivers, and only when the requested state differs
     * from keepAlive, which records the last applied BeiDou state. It always returns true.
     */
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public boolean setBeidouEnabled(boolean use) {
        if ((getState().bdPoller.value.isLegacy() || getMessage().getPortConfig().value.invertPolarity) && (getMessage().getPortConfig().value.keepAlive != use))
        {
            getMessage().getPortConfig().value.keepAlive = use;
            writeLine("unlockoutall");
            writeLine(use ? "assignall beidou auto" : "assignall beidou idle");
        }
        return true;
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	@Override
    public void onBaudChanged(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpgsv ontime "+value);
    }

    /**
     * Applies the same log, unlog and save pattern to the GSA sentence.
     */
    @Override
    public void updateHeading(OutputMode outputMode, float dataRate) {
        writeLine("");
        switch (outputMode) {
            case cancel:
                writeLine("unlog gpgsa");
                break;
            case interval:
                writeLine(String.format("log gpgsa ontime %1$s",dataRate));
                break;
            case once:
                writeLine("log gpgsa");
                break;
            case onchanged:
                writeLine("log gpgsa onchanged");
                break;
        }
        writeLine("saveconfig");
    }

    /**
     * Decodes every payload that onReceive parked since the last call, then empties all slots.
     * Slot 0 is cleared without being read.
     */
    @SuppressWarnings("ConstantConditions")
	@Override
    public void onStart() {
        // ggaSentence is reset before the base class runs its own start handling.
        ggaSentence = null;
        super.onStart();
        // Position slot. The latitude and longitude doubles are converted from degrees to radians,
        // and the fixed offsets give the payload layout.
        if (messageBuffers[1] != null)
        {
            getState().gPoller.value.satelliteSystem = SolutionStatus.forValue(ByteReader.readWord(messageBuffers[1], 0));
            getState().gPoller.value.signalType = FixType.forValue(ByteReader.readWord(messageBuffers[1], 4));
            // When the status reports insufficient observations, the fix type is forced to NONE so
            // the quality below becomes INVALID.
            if (getState().gPoller.value.satelliteSystem == SolutionStatus.INSUFFICIENT_OBS)
                getState().gPoller.value.signalType = FixType.NONE;
            getState().gPoller.value.latitude = (ByteReader.readDouble(messageBuffers[1], 8) * Math.PI / 180);
            getState().gPoller.value.longitude = (ByteReader.readDouble(messageBuffers[1], 16) * Math.PI / 180);
            getState().gPoller.value.altitude = ByteReader.readDouble(messageBuffers[1], 24);
            getState().gPoller.value.undulation = ByteReader.readFloat(messageBuffers[1], 32);
            getState().gPoller.value.xRms = ByteReader.readFloat(messageBuffers[1], 40);
            getState().gPoller.value.yRms = ByteReader.readFloat(messageBuffers[1], 44);
            getState().gPoller.value.hRms = ByteReader.readFloat(messageBuffers[1], 48);
            // The station id is four raw bytes, trimmed and left-padded with zeros when not empty.
            // For example, " 12 " becomes "0012", and four spaces become "".
            String diffStationId = "";
            for (int i = 0; i < 4; i++)
                diffStationId += (char) messageBuffers[1][52 + i];
            diffStationId = diffStationId.trim();
            if (diffStationId.length() > 0)
                while (diffStationId.length() < 4)
                    diffStationId = "0" + diffStationId;
            getState().gPoller.value.diffStationId = diffStationId;
            // Differential age and satellite count are stored as floats in the payload and
            // truncated to int.
            getState().gPoller.value.diffAge = (int) ByteReader.readFloat(messageBuffers[1], 56);
            getState().gPoller.value.numSats = (int) ByteReader.readFloat(messageBuffers[1], 60);
            getState().gPoller.value.usedSats = messageBuffers[1][64];
            getState().gPoller.value.solutionUsedSats = messageBuffers[1][65];
            getState().gPoller.value.solnL1Svs = messageBuffers[1][66];
            getState().gPoller.value.solnMultiSvs = messageBuffers[1][67];
            // Bit 0 of byte 69 decides IsVerified, which the NARROW_INT case below consults.
            getMessage().getGpsPoint().value.IsVerified = (byte) (messageBuffers[1][69]&0x01) == 1;
            getState().gPoller.value.flags = messageBuffers[1][71];
            sendEvent(31116);
            getMessage().getGpsPoint().value.B = getState().gPoller.value.latitude;
            getMessage().getGpsPoint().value.L = getState().gPoller.value.longitude;
            // Height is stored as the payload height plus undulation.
            getMessage().getGpsPoint().value.H = getState().gPoller.value.altitude + getState().gPoller.value.undulation;
            getMessage().getGpsPoint().value.XRms = getState().gPoller.value.xRms;
            getMessage().getGpsPoint().value.YRms = getState().gPoller.value.yRms;
            getMessage().getGpsPoint().value.HRms = getState().gPoller.value.hRms;
            getMessage().getGpsPoint().value.Undulation = getState().gPoller.value.undulation;
            getMessage().getGpsPoint().value.UsedSats = getState().gPoller.value.usedSats;
            getMessage().getGpsPoint().value.SolutionUsedSats = getState().gPoller.value.solutionUsedSats;
            getMessage().getGpsPoint().value.SolnL1SVs = getState().gPoller.value.solnL1Svs;
            getMessage().getGpsPoint().value.DiffAge = getState().gPoller.value.diffAge;
            getMessage().getGpsPoint().value.DiffStationID = getState().gPoller.value.diffStationId;
            // GLONASS use is inferred from bits 4 and 5 of the flags byte: either bit set means
            // true.
            getMessage().getGpsPoint().value.UseGlonass = (getState().gPoller.value.flags & 0x30) != 0;
            // Maps the fix type to a quality class. Fixed and single cases also zero fields that
            // do not apply to them.
            switch (getState().gPoller.value.signalType) {
                case L1_FLOAT:
                case NARROW_FLOAT:
                case IONOFREE_FLOAT:
                case L1_INT:
                case WIDE_INT:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FLOAT;
                    break;

                // An integer fix is downgraded to RTK_FLOAT while logging if the solution is not
                // verified.
                case NARROW_INT:
                    if (getMessage().logging && !getMessage().getGpsPoint().value.IsVerified)
                        getMessage().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FLOAT;
                    else
                        getMessage().getGpsPoint().value.Quality = EnumGpsQuality.RTK_FIXED;
                    break;

                case CDGPS:
                case OMNISTAR:
                case WAAS:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.SBAS;
                    break;

                case FIXEDPOS:
                case FIXEDHEIGHT:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.FIXED_POS;
                    getMessage().getGpsPoint().value.SolnL1SVs = 0;
                    getMessage().getGpsPoint().value.DiffAge = 0;
                    getMessage().getGpsPoint().value.XRms = 0;
                    getMessage().getGpsPoint().value.YRms = 0;
                    getMessage().getGpsPoint().value.HRms = 0;
                    break;

                case PSRDIFF:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.RTD;
                    break;

                case SINGLE:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.SINGLE;
                    getMessage().getGpsPoint().value.SolnL1SVs = 0;
                    break;

                case INS:
                case INS_PSRDIFF:
                case INS_PSRSP:
                case PROPAGATED:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.UNKNOWN;
                    break;

                // Any fix type not listed here, NONE included, is reported as INVALID.
                default:
                    getMessage().getGpsPoint().value.Quality = EnumGpsQuality.INVALID;
                    break;
            }
            sendEvent(31106);
            sendEvent(31120);
        }
        // Satellite-list slot, decoded only when both leading words equal 1. When it is decoded,
        // the satellite map and the btPoller lists are rebuilt from scratch.
        if (messageBuffers[2] != null)
        {
            int solutionStatus = ByteReader.readWord(messageBuffers[2], 0);
            int posisionType = ByteReader.readWord(messageBuffers[2], 4);
            if (solutionStatus == 1 && posisionType == 1)
            {
            // Entries are 40 bytes from offset 12. record is reused for every entry and a copy
            // goes into each list.
            int offset = 12;
            SatelliteInfo record = new SatelliteInfo();
            getState().btPoller.value.clearAll();
            getMessage().getSatellites().value.clear();
            while (offset < messageBuffers[2].length)
            {
                Satellite sat = new Satellite();
                record.prn = sat.Prn = ByteReader.readInt(messageBuffers[2], offset);
                record.elevation = ByteReader.readDouble(messageBuffers[2], offset + 8);
                record.azimuth = ByteReader.readDouble(messageBuffers[2], offset + 16);
                record.signalStrength = ByteReader.readDouble(messageBuffers[2], offset + 24);
                record.doppler = ByteReader.readDouble(messageBuffers[2], offset + 32);
                sat.Elevation = (int) record.elevation;
                sat.Azimuth = (int) record.azimuth;
                // The constellation is inferred from the PRN range: 1–32 GPS, 120–138 SBAS, 38–61
                // GLONASS, 161–197 BeiDou. A PRN outside all ranges is still put in the map, with
                // its type left at the default.
                if (record.prn >= 1 && record.prn <= 32)
                {
                    record.system = SatelliteSystem.GPS;
                    sat.Type = EnumSatelliteType.GPS;
                    getState().btPoller.value.gpsSatellites.add(record.copy());
                }
                else if (record.prn >= 120 && record.prn <= 138)
                {
                    record.system = SatelliteSystem.SBAS;
                    sat.Type = EnumSatelliteType.SBAS;
                    getState().btPoller.value.sbasSatellites.add(record.copy());
                }
                else if (record.prn >= 38 && record.prn <= 61)
                {
                    record.system = SatelliteSystem.GLONASS;
                    sat.Type = EnumSatelliteType.GLONASS;
                    getState().btPoller.value.glonassSatellites.add(record.copy());
                }
                else if (record.prn >= 161 && record.prn <= 197)
                {
                    record.system = SatelliteSystem.BD2;
                    sat.Type = EnumSatelliteType.BDS;
                    getState().btPoller.value.beidouSatellites.add(record.copy());
                }
                // The map is keyed by PRN, so a later entry with the same PRN replaces the earlier
                // one.
                getMessage().getSatellites().value.put(sat.Prn, sat);
                offset += 40;
                if (offset >= messageBuffers[2].length) break;
                // When the next entry repeats the PRN just read, it is skipped, so each satellite
                // is decoded once.
                if (ByteReader.readInt(messageBuffers[2], offset) == record.prn) offset += 40;
            }
            sendEvent(31109);
            sendEvent(31117);
            }
        }
        // Tracking slot: entries are 40 bytes from offset 16. An entry whose first field is zero
        // is skipped, and a matching second entry for the same satellite is merged into the same
        // record.
        if (messageBuffers[3] != null)
        {
            getState().cdPoller.value.clear();
            PositionRecord record = new PositionRecord();
            for (int offset = 16; offset <= messageBuffers[3].length && offset+2 < messageBuffers[3].length; )
            {
                // record.quality holds the PRN in this block and record.latitude the value taken
                // from a matching second entry. The field names do not match their contents.
                record.quality = ByteReader.readInt(messageBuffers[3], offset);
                // skip empty entries
                while (record.quality == 0)
                {
                    offset += 40;
                    if (offset + 2 >= messageBuffers[3].length) break;
                    record.quality = ByteReader.readInt(messageBuffers[3], offset);
                }
                // The loop ends when too few bytes remain for another entry.
                if (offset + 4 >= messageBuffers[3].length) break;
                // The low three bits of byte 6 choose the constellation, and the PRN is shifted
                // into one numbering space to match the satellite-map keys.
                int system = messageBuffers[3][offset + 6] & 0x07;
                record.height = ByteReader.readFloat(messageBuffers[3], offset + 20);
                record.lastFix = SatelliteStatus.fromCode((int) ByteReader.readLong(messageBuffers[3], offset + 32));
                if (system == 0)
                    record.mode = SatelliteSystem.GPS;
                else if (system == 1)
                {
                    record.mode = SatelliteSystem.GLONASS;
                    // GLONASS adds 27, so slot 1 becomes 28. SBAS 120–138 subtracts 87 (120
                    // becomes 33), and 183–187 subtracts 131 (183 becomes 52). Galileo adds 200,
                    // BeiDou adds 160, and QZSS adds 5.
                    record.quality += 27;
                }
                else if (system == 2)
                {
                    record.mode = SatelliteSystem.SBAS;
                    if (record.quality >= 120 && record.quality <= 138)
                        record.quality -= 87;
                    else if (record.quality >= 183 && record.quality <= 187)
                        record.quality -= 131;
                }
                else if (system == 3)
                {
                    record.mode = SatelliteSystem.GALILEO;
                    record.quality += 200;
                }
                else if (system == 4)
                {
                    record.mode = SatelliteSystem.BD2;
                    record.quality += 160;
                }
                else if (system == 5)
                {
                    record.mode = SatelliteSystem.QZSS;
                    record.quality += 5;
                }
                // The following entry is decoded with the same PRN adjustment so it can be
                // compared with this one.
                offset += 40;
                if (offset+2 >= messageBuffers[3].length) break;
                int prn = ByteReader.readInt(messageBuffers[3], offset);
                system = messageBuffers[3][offset + 6] & 0x07;
                if (system == 0)
                    record.mode = SatelliteSystem.GPS;
                else if (system == 1)
                {
                    record.mode = SatelliteSystem.GLONASS;
                    prn += 27;
                }
                else if (system == 2)
                {
                    record.mode = SatelliteSystem.SBAS;
                    if (prn >= 120 && prn <= 138)
                        prn -= 87;
                    else if (prn >= 183 && prn <= 187)
                        prn -= 131;
                }
                else if (system == 3)
                {
                    record.mode = SatelliteSystem.GALILEO;
                    prn += 200;
                }
                else if (system == 4)
                {
                    record.mode = SatelliteSystem.BD2;
                    prn += 160;
                }
                else if (system == 5)
                {
                    record.mode = SatelliteSystem.QZSS;
                    prn += 5;
                }
                // Only an entry for the same satellite is merged and consumed; otherwise it is
                // read again as the next primary entry.
                if (prn == record.quality)
                {
                    record.latitude = ByteReader.readFloat(messageBuffers[3], offset + 20);
                    record.dopValues = SatelliteStatus.fromCode((int) ByteReader.readLong(messageBuffers[3], offset + 32));
                    offset += 40;
                }
                // A clone is stored because record is reused on the next iteration.
                getState().cdPoller.value.add((PositionRecord) record.clone());
            }
            // Copies the merged value into NoiseL2 and sets the type for satellites already in the
            // map. Entries without a map satellite are ignored.
            for (PositionRecord r : getState().cdPoller.value)
            {
                if (getMessage().getSatellites().value.containsKey(r.quality))
                    getMessage().getSatellites().value.get(r.quality).NoiseL2 = (int) r.latitude;
                else continue;
                if (r.mode == SatelliteSystem.GPS)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.GPS;
                else if (r.mode == SatelliteSystem.GLONASS)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.GLONASS;
                else if (r.mode == SatelliteSystem.SBAS)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.SBAS;
                else if(r.mode == SatelliteSystem.GALILEO)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.GALILEO;
                else if (r.mode == SatelliteSystem.BD2)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.BDS;
                else if (r.mode == SatelliteSystem.QZSS)
                    getMessage().getSatellites().value.get(r.quality).Type = EnumSatelliteType.UNKNOWN;
            }
            // The loop iterates over a copy so that removing entries does not disturb it.
            // Satellites with both NoiseL1 and NoiseL2 at zero are dropped from the map.
            for (Map.Entry<Integer, Satellite> entry : new ConcurrentHashMap<Integer, Satellite>(getMessage().getSatellites().value).entrySet())
            {
                if (entry.getValue().NoiseL1 == 0 && entry.getValue().NoiseL2 == 0)
                    getMessage().getSatellites().value.remove(entry.getKey());
            }
            sendEvent(31109);
            sendEvent(31118);
        }
        // Reference-station slot: an enable bit, three ARP coordinates, a type code and five
        // characters.
        if (messageBuffers[4] != null)
        {
            // Only bit 0 of the flags word is used, and activeFlag is always cleared here.
            int flags = (int) ByteReader.readLong(messageBuffers[4], 0);
            getMessage().getSolution().value.enabledFlag = (flags&0x01) != 0;
            getMessage().getSolution().value.activeFlag = false;
            getMessage().getSolution().value.commSettings.arpX = ByteReader.readDouble(messageBuffers[4], 4);
            getMessage().getSolution().value.commSettings.arpY = ByteReader.readDouble(messageBuffers[4], 12);
            getMessage().getSolution().value.commSettings.arpZ = ByteReader.readDouble(messageBuffers[4], 20);
            // Maps the type code to a correction format. Codes outside 1–5 fall back to RTCA.
            int type = (int) ByteReader.readLong(messageBuffers[4], 32);
            switch (type) {
                case 1:
                    getMessage().getSolution().value.standard = CorrectionFormat.RTCM23;
                    break;
                case 2:
                    getMessage().getSolution().value.standard = CorrectionFormat.RTCA;
                    break;
                case 3:
                    getMessage().getSolution().value.standard = CorrectionFormat.CMR;
                    break;
                case 4:
                    getMessage().getSolution().value.standard = CorrectionFormat.RTCM30;
                    break;

                case 5:
                    getMessage().getSolution().value.standard = CorrectionFormat.NovAtelx;
                    break;

                default:
                    getMessage().getSolution().value.standard = CorrectionFormat.RTCA;
                    break;
            }
            // Each of the five raw bytes becomes a char without any character-set decoding.
            for (int i = 0; i < 5; i++)
                getMessage().getSolution().value.codeBuffer[i] = (char) messageBuffers[4][36 + i];
            sendEvent(31124);
        }
        // Per-signal slot: 24-byte entries from offset 4. The signal type and constellation come
        // from the leading word, and the PRN comes from byte 17.
        if (messageBuffers[5] != null)
        {
            getState().cdPoller.value.clear();
            PositionRecord record = new PositionRecord();
            for (int offset = 4; offset <= messageBuffers[5].length && offset + 17 < messageBuffers[5].length; )
            {
                int number = (int) ByteReader.readLong(messageBuffers[5], offset);
                // Bits 16–18 give the constellation and bits 21–25 the signal id.
                int gnssType = (number >> 16) & 0x7;
                int id = (number >> 21) & 0x1f;
                record.quality = messageBuffers[5][offset + 17];
                // skip empty entries
                while (record.quality == 0)
                {
                    offset += 24;
                    if (offset + 17 >= messageBuffers[5].length) break;
                    record.quality = messageBuffers[5][offset + 17];
                }
                if (offset + 22 >= messageBuffers[5].length) break;
                // Bits 21–26 of the word at +18 plus 20 give the value stored as noise. For
                // example, a field of 25 gives 45.
                double noise = ((ByteReader.readLong(messageBuffers[5], offset + 18) >> 21) & 0x3f) + 20;
                offset += 24;
                // For constellation 0, only signal ids 5 and 9 are kept, and they go into NoiseL2.
                if (gnssType == 0)
                {
                    if (id != 5 && id != 0x09)
                        continue;
                    record.latitude = noise;
                    getState().cdPoller.value.add((PositionRecord) record.clone());
                    if (getMessage().getSatellites().value.containsKey(record.quality))
                        getMessage().getSatellites().value.get(record.quality).NoiseL2 = (int) record.latitude;
                }
                else if (gnssType == 4)
                {
                    // For constellation 4, the PRN gets 160 added to match the map keys. Ids 1 and
                    // 5 fill NoiseL2, ids 2 and 6 fill NoiseL3, and other ids are skipped.
                    record.quality += 160;
                    if (id == 0x01 || id == 0x05)
                    {
                        record.latitude = noise;
                        CommLogger.logInfo("B2..." + noise);
                        CommLogger.logInfo("prn..." + record.quality);
                        if (getMessage().getSatellites().value.containsKey(record.quality))
                        {
                            getMessage().getSatellites().value.get(record.quality).NoiseL2 = (int) record.latitude;
                        }
                    }
                    else if (id == 0x02 || id == 0x06)
                    {
                        record.longitude = noise;
                        CommLogger.logInfo("B3..." + noise);
                        CommLogger.logInfo("prn..." + record.quality);
                        if (getMessage().getSatellites().value.containsKey(record.quality))
                            getMessage().getSatellites().value.get(record.quality).NoiseL3 = (int) record.longitude;
                    }
                    else continue;
                }
            }
            for (PositionRecord r : getState().cdPoller.value)
            {
            }
            // Satellites with no value in any of the three noise fields are removed, again
            // iterating over a copy of the map.
            for (Map.Entry<Integer, Satellite> entry : new ConcurrentHashMap<Integer, Satellite>(getMessage().getSatellites().value).entrySet())
            {
                if (entry.getValue().NoiseL1 == 0 && entry.getValue().NoiseL2 == 0 && entry.getValue().NoiseL3 == 0)
                    getMessage().getSatellites().value.remove(entry.getKey());
            }
            sendEvent(31109);
            sendEvent(31118);
        }
        // DOP slot: the floats at offsets 4 and 8 become PDop and HDop.
        if (messageBuffers[6] != null)
        {
            getMessage().getGpsPoint().value.PDop = ByteReader.readFloat(messageBuffers[6], 4);
            getMessage().getGpsPoint().value.HDop = ByteReader.readFloat(messageBuffers[6], 8);
            sendEvent(31121);
            sendEvent(31119);
        }
        // Clears every slot so a payload is applied once and a missing frame leaves its slot empty
        // on the next call.
        for (int i = 0; i < messageBuffers.length; i++)
            messageBuffers[i] = null;
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	@Override
    public void onFormatChanged(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpgsa ontime "+value);
    }

    /**
     * Applies the same log, unlog and save pattern to the ZDA time sentence.
     */
    @Override
    public void updateTime(OutputMode outputMode, float dataRate) {
        writeLine("");
        switch (outputMode) {
            case cancel:
                writeLine("unlog gpzda");
                break;
            case interval:
                writeLine(String.format("log gpzda ontime %1$s",dataRate));
                break;
            case once:
                writeLine("log gpzda");
                break;
            case onchanged:
                writeLine("log gpzda onchanged");
                break;
        }
        writeLine("saveconfig");
    }

    /**
     * Stops all com1 logs, then restores GGA output if the position stream is active so clearing
     * does not cancel it.
     */
    @Override
    public void clearState() {
        writeLine("");
        writeLine("unlogall com1");
        if(posUpdated)
            writeLine("log gpgga ontime 1");
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	@Override
    public void onIntervalChanged(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpgst ontime "+value);
    }

    /**
     * Queries the elevation cutoff and returns it truncated to int, or -1 when no reply matches or
     * the number cannot be parsed. On a parse failure, the stored cutoff becomes 0.
     */
    @SuppressWarnings("ConstantConditions")
	@Override
	public int getCode() {
        writeLine("");
        ValueHolder<Boolean> result = new ValueHolder<Boolean>(false);
        // Captures the number that follows '<' and whitespace, with or without a fraction. For
        // example, "<     7.5" yields 7.5.
        String pattern = "<\\s+(\\d+(?:\\.\\d+)?)";
        Matcher info = waitForPattern("log ecutoff\r\n", Pattern.compile(pattern), 1, 2000, result);
        int mask = -1;
        if (result.value)
        {
            try {
                mask = (int) toDouble(info.group(1));
                getState().bdPoller.value.cutoffAngle = mask;
            }
            catch (Exception ex) {
                getState().bdPoller.value.cutoffAngle = 0;
            }
        }
        return mask;
    }

    /**
     * Applies one mask to three cutoff commands so they stay in step.
     */
    public void setElevationMask(int mask) {
        writeLine("");
        writeLine(String.format("ecutoff %1$s",mask));
        writeLine(String.format("rtkelevmask user %1$s",mask));
        writeLine(String.format("gloecutoff %1$s",mask));
    }

    /**
     * Queries the version log and fills model, serial, hardware, firmware and build fields.
     * Returns whether a reply matched.
     */
    @SuppressWarnings("ConstantConditions")
	public final boolean readVersion() {
        writeLine("");
        ValueHolder<Boolean> result = new ValueHolder<Boolean>(false);
        // Skips ten comma-separated fields after the log name, then captures seven quoted fields
        // and the eight-hex-digit checksum after '*'.
        String pattern = "#VERSIONA,(?:[^,]*,){10}\"([^,]*)\",\"([^,]*)\",\"([^,]*)\",\"([^,]*)\",\"([^,]*)\",\"([^,]*)\",\"([^,]*)\"\\*([\\da-fA-F]{8})";
        Matcher info = waitForPattern("log versiona\r\n", Pattern.compile(pattern), 2, 1000, result);
        if (result.value)
        {
            getState().bdPoller.value.model = info.group(1);
            // A 'C' anywhere in the model string sets invertPolarity. handleMessage,
            // setBeidouEnabled and handleResult all branch on it.
            getMessage().getPortConfig().value.invertPolarity = info.group(1).indexOf('C') != -1;
            getState().bdPoller.value.serialNumber = info.group(2);
            getState().bdPoller.value.hardwareVersion = info.group(3);
            // For these receivers the firmware text is reduced to a number when it matches the
            // pattern. For example, digits 62000 give 62000 / 10000 − 2.2 = 4.000. Otherwise the
            // raw text is kept.
            if (getState().bdPoller.value.isLegacy() || getMessage().getPortConfig().value.invertPolarity)
            {
                try {
                    Pattern getVersion = Pattern.compile("OEM(\\d+)\\wN\\d+");
                    Matcher m = getVersion.matcher(info.group(4));
                    if (m.matches())
                        getState().bdPoller.value.firmwareVersion = String.format("%1$.3f",ArrayUtils.parseDouble(m.group(1)) / 10000.0 - 2.2);
                    else
                        getState().bdPoller.value.firmwareVersion = info.group(4);
                }
                catch (Exception ex) {
                    getState().bdPoller.value.firmwareVersion = info.group(4);
                }
            }
            else
                getState().bdPoller.value.firmwareVersion = info.group(4);
            getState().bdPoller.value.buildDate = info.group(5);
            getState().bdPoller.value.buildTime = info.group(6);
            getState().bdPoller.value.buildInfo = info.group(7);
        }
        return result.value;
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public void setGpzdaRate(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log gpzda ontime "+value);
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public void setTrackStatRate(int mask) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log trackstatb ontime "+mask);
    }

    /**
     * Queries the port configuration for com2 and stores baud and correction formats. Returns
     * false when no reply matched or the baud could not be parsed.
     */
    @SuppressWarnings("ConstantConditions")
	public final boolean readComConfig() {
        writeLine("");
        ValueHolder<Boolean> result = new ValueHolder<Boolean>(false);
        // Captures the baud, then the input and output type names that follow the two ON/OFF
        // flags.
        String pattern = "COM2 (\\d+) \\w \\d+ \\d+ \\w (?:OFF|ON) (?:OFF|ON) (\\w+) (\\w+) (?:OFF|ON)";
        Matcher info = waitForPattern("log comconfig\r\n", Pattern.compile(pattern), 2, 1000, result);
        if (result.value)
        {
            try {
                // Type names are looked up in BaselineData.typeNames, and a name not in the list
                // is treated as index 3.
                int inIndex = Arrays.asList(BaselineData.typeNames).indexOf(info.group(2));
                int outIndex = Arrays.asList(BaselineData.typeNames).indexOf(info.group(3));
                if (inIndex == -1) inIndex = 3;
                if (outIndex == -1) outIndex = 3;
                getState().bdPoller.value.baudRate = Integer.parseInt(info.group(1));
                try {
                    getState().bdPoller.value.inputFormat =  CorrectionFormat.fromIndex(inIndex);
                    getState().bdPoller.value.outputFormat = CorrectionFormat.fromIndex(outIndex);
                }
                catch (Exception ex) {
                	// If an index has no matching format, both directions fall back to CMR and the
                	// method still reports success.
                	CommLogger.logToFile(ex, "ProtocolNovatel -> LogRefType");
                    getState().bdPoller.value.inputFormat = CorrectionFormat.CMR;
                    getState().bdPoller.value.outputFormat = CorrectionFormat.CMR;
                }
            }
            catch (Exception ex) {
            	// This outer catch handles a failed baud parse and reports failure to
            	// handleResult, which then applies its defaults.
            	CommLogger.logToFile(ex, "ProtocolNovatel -> LogRefType");
                return false;
            }
        }
        return result.value;
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public void saveConfig() {
        if (connection != null && connection.isOpen())
            connection.writeLine("saveconfig");
    }

    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
	public void setRefStationRate(int value) {
        if (connection != null && connection.isOpen())
            connection.writeLine("log refstationb ontime "+value);
    }
}
