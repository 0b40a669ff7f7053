/*
 * Reassembles a byte stream from a receiver link into units, parses them and posts the results to
 * an Android Handler. feedData appends bytes, and processBuffer scans for two kinds of unit. The
 * first is a binary frame: '$$', a two-byte type, a little-endian body length, the body and an XOR
 * checksum. The second is an NMEA sentence that starts with '$G' and ends in '*' plus two hex
 * digits. Frames other than VB, VC and FC are accepted only while setState has set a matching
 * expected header, and their handlers return to WaitReceive after parsing a reply. Position and
 * time accumulate in a shared ReceiverData and in static CommHub fields. start and stop run a
 * watchdog thread that reports silence, and the build methods create request frames in the same
 * binary layout.
 */
package com.meldara.communication;

import android.os.Handler;
import android.os.Message;

import com.meldara.communication.object.EnumWorkMode;
import com.meldara.communication.object.FileInfo;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据接收和解析类。提供数据处理，封装处理结果，并将结果通知调用者。
 *
 */
class BleDataAnalyzer {
    /**
     * 接收状态定义。
     *
     */
    public enum ReceiveState {
        /**
         * 等待Wx命令响应
         */
        WaitWxResponse,
        /**
         * 等待接收卫星信息。
         */
        WaitSVResponse,
        /**
         * 等待接收事件信息。
         */
        WaitFCResponse,
        /**
         * 等待FD命令响应
         */
        WaitFDResponse,
        /**
         * 等待FS命令响应
         */
        WaitFSResponse,
        /**
         * 等待接收文件信息
         */
        WaitFMResponse,
        /**
         * 等待接收
         */
        WaitReceive
    }

    /**
     * Gates processBuffer and the watchdog loop. Bytes fed before start pile up unparsed and are
     * dropped when start clears the buffer.
     */
    private boolean running = false;

    /**
     * Unparsed bytes in arrival order; processBuffer removes each consumed unit together with
     * everything before it.
     */
    private List<Byte> buffer = new ArrayList<>();
    private Handler handler;
    /**
     * Serves both as the watchdog's sleep period and as the silence limit it compares against, so
     * silence is reported roughly one to two periods after the last rover frame.
     */
    private int timeoutMs = 10000; // 设备通信超时时间（轮询）
    private Thread analysisThread;
    /**
     * Refreshed only by handleRoverInfo, so only VB or VC frames stop the watchdog from posting
     * 31102; NMEA traffic alone does not.
     */
    private long lastReceiveTime = System.currentTimeMillis();
    private ReceiveState state = ReceiveState.WaitReceive;
    /**
     * Two type bytes of the optional '$$' response that processBuffer accepts besides VB, VC and
     * FC; they are '0','0' while idle, so no extra type matches.
     */
    private byte[] expectedHeader = new byte[2];
    private ReceiverData dataHolder = new ReceiverData();
    /**
     * Time the last $GZXYZ sentence arrived. A GGA more than 2000 ms later is posted as 31107
     * instead of 31106, and the initial 0 makes a GGA with no earlier XYZ a 31107.
     */
    private long lastGgaTime = 0;
    /**
     * Announced message total per GSV header (splits[0], such as $GPGSV), taken from the first
     * sentence seen with that header.
     */
    private HashMap<String, Integer> satelliteCounts = new HashMap<>(5);
    /**
     * GSV sentences received per header since the last GGA; isGsvComplete compares their count
     * with satelliteCounts, and each GGA clears both maps.
     */
    private HashMap<String, List<String>> gsvSentences = new HashMap<>(5);

    /**
     * 连接数据。
     *
     * @param lowByte  低字节数据
     * @param highByte 高字节数据
     * @return 16位的整数。
     */
    private int combineBytes(byte lowByte, byte highByte) {
        // Masking with 0xFF undoes sign extension, and the low byte comes first, so 0x10, 0x01
        // gives 16 + 256 = 272.
        int lowValue = lowByte & 0xFF;
        int highValue = highByte & 0xFF;
        return lowValue + highValue * 256;
    }

    private void removeBytes(int index, int count) {
        // Each ArrayList remove shifts the rest left, so removing at the same index count times
        // drops count consecutive bytes; callers pass 0 to drop a prefix.
        for (int i = 0; i < count; i++)
            buffer.remove(index);
    }

    /**
     * 处理单个数据帧。
     *
     * @param dataBytes 字节数据。
     */
    private void handleFrame(Byte[] dataBytes) {
        // The frame layout is '$$', the type at 2-3, the body length at 4-5, the body from 6 and
        // the checksum at 6 + bodyLen. Seven bytes is an empty-body frame, and the second check
        // makes sure the checksum index exists, e.g. bodyLen 1 needs 8 bytes.
        if (dataBytes.length < 7)
            return;
        int bodyLen = combineBytes(dataBytes[4], dataBytes[5]);
        if (dataBytes.length < 7 + bodyLen)
            return;
        // Unboxes the Byte array so computeChecksum and the handlers work on primitive bytes.
        byte[] bytes = new byte[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++)
            bytes[i] = dataBytes[i];
        byte inCheck = bytes[6 + bodyLen];
        // computeChecksum XORs indexes 2 to 5 + bodyLen, so the received checksum byte is not part
        // of its own sum; a frame that does not match is dropped silently.
        byte outCheck = computeChecksum(bytes);
        if (inCheck != outCheck)
            return;
        // Only VB, VC and FC frames pass processBuffer unconditionally; the other types here
        // arrive only while expectedHeader names them, and unknown types are ignored.
        byte firstByte = bytes[2];
        byte nextByte = bytes[3];
        //卫星数据响应
        if (firstByte == 'V' && (nextByte == 'B' || nextByte == 'C')) {
            handleRoverInfo(bytes);
        } else if (firstByte == 'S' && nextByte == 'V') {
            handleSvResponse(bytes);
        } else if (firstByte == 'W' && nextByte == 'x') {
            handleWxResponse(bytes);
        } else if (firstByte == 'F' && nextByte == 'C') {
            handleFcResponse(bytes);
        } else if (firstByte == 'F' && nextByte == 'D') {
            handleFdResponse(bytes);
        } else if (firstByte == 'F' && nextByte == 'S') {
            handleFsResponse(bytes);
        } else if (firstByte == 'F' && nextByte == 'M') {
            handleFmResponse(bytes);
        }
    }

    /**
     * Parses a VB or VC status frame of at least 55 bytes into a rover-mode ReceiverState. It
     * stores the frame's date in CommHub.lastFixTime, refreshes the watchdog time, then posts the
     * raw frame as 31101 and the state as 31103.
     */
    private void handleRoverInfo(byte[] bytes) {
        if (bytes == null || bytes.length < 55)
            return;
        ReceiverState state = new ReceiverState();
        state.setWorkMode(EnumWorkMode.RoverStation);
        byte[] descs = new byte[8];
        System.arraycopy(bytes, 6, descs, 0, 8);
        state.setDescription(new String(descs));
        // The year arrives as century then year within the century, so 20 and 24 give 2024; the
        // bytes are signed, so each must stay below 128.
        int year = bytes[14] * 100 + bytes[15];
        int month = bytes[16];
        int day = bytes[17];
        // The deprecated Date constructor takes years since 1900 and a zero-based month, and here
        // builds a local time at the last second of that day.
        Date date = new Date(year - 1900, month - 1, day, 23, 59, 59);
        state.setStartTime(date);
        CommHub.lastFixTime = state.getStartTime();
        int status = bytes[18];
        if (status == 1)
            state.setRunning(true);
        else
            state.setRunning(false);
        // Byte 19 is scaled by one tenth and byte 22 by one hundredth, so 37 becomes 3.7; both are
        // signed, so raw values above 127 come out negative.
        float volt = bytes[19] / 10.0f;
        state.setFirmwareLevel(volt);
        float ver = bytes[22] / 100.0f;
        state.setProtocolVersion(ver);
        state.setCoordY((double) bytes[34]);
        lastReceiveTime = System.currentTimeMillis();
        sendMessage(31101, bytes);
        sendMessage(31103, state);
    }

    /**
     * 处理NEMA0183协议语句。
     *
     * @param dataBytes 语句数据。
     */
    private void handleNmeaSentence(Byte[] dataBytes) {
        // The bytes run from '$' to '*' plus two checksum characters, as cut by processBuffer, and
        // are decoded with the platform charset.
        byte[] bytes = new byte[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++)
            bytes[i] = dataBytes[i];
        String str = new String(bytes);
        //校验语句
        byte[] checkBytes = new byte[2];
        // The last two characters are the sender's checksum and must equal nmeaChecksum's
        // uppercase hex exactly. A lowercase checksum therefore mismatches, and the sentence is
        // dropped without any message.
        System.arraycopy(bytes, bytes.length - 2, checkBytes, 0, 2);
        String check = new String(checkBytes);
        String outCheck = nmeaChecksum(str);
        if (!check.equals(outCheck))
            return;
        //解析语句
        if (str.startsWith("$GNZDA")) {
            // The ZDA date is posted as 31110 only when every field was in range; the raw sentence
            // goes out as 31101 either way.
            boolean isDateOk = analyzeZdaSentence(str);
            if (isDateOk)
                sendMessage(31110, bytes);
            sendMessage(31101, bytes);
        } else if (str.startsWith("$GPGGA")) {
            // GGA closes a reporting cycle. GSV groups gathered since the previous GGA are
            // published as 31109 only if each group is complete and yields at least one satellite,
            // and the caches are then cleared whether or not they were complete.
            boolean isConstellationComplete = isGsvComplete();
            if (isConstellationComplete) {
                ConcurrentHashMap<Integer, Satellite> satedllites = buildSatelliteMap();
                if (satedllites != null && satedllites.size() > 0) {
                    getDataHolder().setSatellites(satedllites);
                    sendMessage(31109, satedllites);
                }
            }
            //重置卫星状态
            satelliteCounts.clear();
            gsvSentences.clear();
            boolean isDateOk = analyzeGgaSentence(str);
            // A GGA 2500 ms after the last XYZ sentence is posted as 31107; one 1500 ms after it
            // is posted as 31106.
            int type = 31106;
            if (System.currentTimeMillis() - lastGgaTime > 2000)
                type = 31107;
            sendMessage(type, bytes);
            sendMessage(31101, bytes);
        } else if (str.startsWith("$GZXYZ")) {
            // XYZ sentences are the only place this stamp is set, so GGA timing is measured
            // against them.
            lastGgaTime = System.currentTimeMillis();
            boolean isDateOk = analyzeXyzSentence(str);
            sendMessage(31108, bytes);
            sendMessage(31101, bytes);
        } else if (str.contains("GSV")) {
            //缓存卫星状态
            analyzeGsvSentence(str);
            sendMessage(31101, bytes);
        }
        //转发所有通过校验的语句
        sendMessage(31131, str);
    }

    /**
     * 计算NMEA0183协议语句校验和。
     *
     * @param text 字符串。
     * @return 返回校验和。
     */
    public static String nmeaChecksum(String text) {
        // XORs every character after the leading '$' up to, but not including, the first '*', or
        // to the end if there is none. For "$A*" the sum is 0x41, giving "41".
        char[] chars = text.toCharArray();
        int check = 0;
        for (int i = 1; i < chars.length; i++) {
            if (chars[i] == '*')
                break;
            check ^= chars[i];
        }
        // %02X pads to two uppercase digits, so a sum of 5 returns "05".
        return String.format("%02X", check);
    }

    /**
     * Needs at least 10 bytes. It returns to WaitReceive, so further SV frames are no longer
     * accepted, then posts frame byte 7 as 31105.
     */
    private void handleSvResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 10)
            return;
        setState(ReceiveState.WaitReceive);
        byte revCount = bytes[7];
        sendMessage(31105, revCount);
    }

    /**
     * Posts frame byte 6, the first body byte, as 31104 after returning to WaitReceive.
     */
    private void handleWxResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 8)
            return;
        setState(ReceiveState.WaitReceive);
        byte temperate = bytes[6];
        sendMessage(31104, temperate);
    }

    /**
     * 解析ZDA语句中的时间。
     *
     * @param sentence 语句串。
     * @return 解析正确为true，否则为false。
     */
    private boolean analyzeZdaSentence(String sentence) {
        // Splitting on commas and '*' puts the hhmmss time at index 1 and the day, month and year
        // at 2, 3 and 4. At least seven pieces are required.
        boolean isOk = true;
        String[] splits = sentence.split(",|\\*");
        if (splits == null || splits.length <= 6)
            return false;
        try {
            int year = Integer.parseInt(splits[4]);
            int month = Integer.parseInt(splits[3]);
            int day = Integer.parseInt(splits[2]);
            int hour = Integer.parseInt(splits[1].substring(0, 2));
            int minute = Integer.parseInt(splits[1].substring(2, 4));
            // Seconds are rounded to the nearest whole, so 05.6 gives 6 and 59.5 gives 60, which
            // the carry steps below fold into the minute.
            int second = (int) (ParseUtil.toFloat(splits[1].substring(4)) + 0.5);
            // Out-of-range fields are forced into range, some to a fixed 20, and mark the result
            // false. The Date is still built and stored, but CommHub.zdaDate is only updated when
            // every field was in range.
            if (year < 1981) {
                isOk = false;
                year = 1981;
            }
            if (year > 2100) {
                isOk = false;
                year = 2100;
            }
            if (month < 1) {
                isOk = false;
                month = 1;
            }
            if (month > 12) {
                isOk = false;
                month = 12;
            }
            if (day < 1) {
                isOk = false;
                day = 1;
            }
            if (day > 31) {
                isOk = false;
                day = 20;
            }
            if (hour < 0) {
                isOk = false;
                hour = 0;
            }
            if (hour > 24) {
                isOk = false;
                hour = 20;
            }
            if (minute < 0) {
                isOk = false;
                minute = 0;
            }
            if (minute > 60) {
                isOk = false;
                minute = 20;
            }
            if (second < 0) {
                isOk = false;
                second = 0;
            }
            if (second > 60) {
                isOk = false;
                second = 20;
            }
            // Values of exactly 60 or 24 pass the checks and carry upward: 23:59:60 becomes
            // 23:60:00, then 24:00:00, then 00:00:00 with a day added below.
            if (second == 60) {
                minute += 1;
                second = 0;
            }
            if (minute == 60) {
                hour += 1;
                minute = 0;
            }
            boolean isAddDay = false;
            if (hour == 24) {
                isAddDay = true;
                hour = 0;
            }
            getDataHolder().getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
            //24点进位到下一日零点
            if (isAddDay) {
                // Date.setDate normalizes overflow, so day 31 plus one rolls into the next month.
                int dt = getDataHolder().getGpsPoint().value.Utc.getDate();
                getDataHolder().getGpsPoint().value.Utc.setDate(dt + 1);
            }
            if (isOk)
                CommHub.zdaDate = getDataHolder().getGpsPoint().value.Utc;
        } catch (Exception e) {
            // A missing or non-numeric field throws; the result becomes false and the stored Utc
            // is left as it was.
            isOk = false;
        }
        return isOk;
    }

    /**
     * FC frames carry either a one-byte command result (body length 1) or an event record, and
     * both kinds post the raw frame as 31101.
     */
    private void handleFcResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 8)
            return;
        int dataLen = combineBytes(bytes[4], bytes[5]);
        // Only the one-byte reply ends a wait for FC; event records leave the receive state
        // untouched.
        if (dataLen == 1) {
            setState(ReceiveState.WaitReceive);
            byte result = bytes[6];
            sendMessage(31111, result);
        } else {
            // Event records need 28 bytes to reach the date and time words at 19 to 22.
            if (bytes == null || bytes.length < 28)
                return;
            EventInfo info = new EventInfo();
            char[] chars = new char[8];
            for (int i = 0; i < 8; i++) {
                chars[i] = (char) (bytes[i + 6] & 0xFF);
            }
            String evtName = new String(chars);
            // The 8-byte name may be padded with NULs or spaces, and both are trimmed from the
            // ends.
            evtName = ParseUtil.trimChars(evtName, "\0".toCharArray());
            evtName = ParseUtil.trimChars(evtName, " ".toCharArray());
            info.setName(evtName);
            info.setFlag(bytes[14] == 1);
            int px = bytes[16] & 0xFF;
            int py = bytes[17] & 0xFF;
            int pz = bytes[18] & 0xFF;
            // The count is assembled from bytes 15..18, most significant first.
            int value = px * 256 * 256 + py * 256 + pz + (bytes[15] & 0xFF) * 256 * 256 * 256;
            info.setCount(value);
            //根据GPS事件解析代码解析
            byte[] buffer = new byte[2];
            //GPS日期编码
            buffer[0] = bytes[20];
            buffer[1] = bytes[19];
            // Each word's two bytes are swapped into the scratch array before
            // ByteHelper.readShort. Day sits in bits 0-4, month in 5-8 and year in 9-15; minute is
            // in bits 5-10, hour in 11-15 and halved seconds in 0-4.
            int dateVal = ByteHelper.readShort(buffer, 0);
            //GPS时间编码
            buffer[0] = bytes[22];
            buffer[1] = bytes[21];
            int timeVal = ByteHelper.readShort(buffer, 0);
            //日
            int day = dateVal & 0x1F;
            //月
            int month = (dateVal & 0x01E0) >> 5;
            //年
            int year = (dateVal & 0xFE00) >> 9;
            //秒
            int sencond = (timeVal & 0x001F) * 2;
            //分
            int miniute = (timeVal & 0x07E0) >> 5;
            //时
            int hour = (timeVal & 0xF800) >> 11;
            // Invalid fields fall back to fixed defaults without any flag. 58 is the largest even
            // second below 60, so a raw 31 (62 s) becomes 0.
            if (day < 1 || day > 31) {
                day = 1;
            }
            if (month < 1 || month > 12) {
                month = 1;
            }
            if (sencond < 0 || sencond > 58) {
                sencond = 0;
            }
            if (miniute < 0 || miniute > 59) {
                miniute = 0;
            }
            if (year < 0 || year > 127) {
                year = 1;
            }
            if (hour < 0 || hour > 23) {
                hour = 0;
            }
            // Date's year argument counts from 1900, so adding 80 makes the field count from 1980.
            // A date word of 22639 holds year 44, month 3 and day 15, giving 2024-03-15.
            year += 80;
            // The hour is shifted by 8 and wrapped at 24 without touching the day, so 20 h becomes
            // 4 h on the same date.
            hour = (hour + 8) % 24;
            Date date = new Date(year, month - 1, day, hour, miniute, sencond);
            info.setDate(date);
            sendMessage(31112, info);
        }
        sendMessage(31101, bytes);
    }

    /**
     * 解析GGA语句。
     *
     * @param sentence 语句串。
     * @return 解析正确为true，否则为false。
     */
    private boolean analyzeGgaSentence(String sentence) {
        // GGA carries only a time, so the date comes from the last stored Utc (set by ZDA or an
        // earlier GGA) or defaults to 1981-01-01. More than 14 pieces are needed to reach the
        // station ID at index 14.
        boolean isOk = true;
        int gpsYear = 1981, gpsMonth = 1, gpsDay = 1;
        String[] splits = sentence.split(",|\\*");
        if (splits == null || splits.length <= 14)
            return false;
        try {
            // An empty time field returns false before anything is changed.
            if (splits[1].equals(""))
                return false;
            if (getDataHolder().getGpsPoint().value.Utc != null) {
                gpsYear = getDataHolder().getGpsPoint().value.Utc.getYear() + 1900;
                gpsMonth = getDataHolder().getGpsPoint().value.Utc.getMonth() + 1;
                gpsDay = getDataHolder().getGpsPoint().value.Utc.getDate();
            }
            int hour = Integer.parseInt(splits[1].substring(0, 2));
            int minute = Integer.parseInt(splits[1].substring(2, 4));
            int second = (int) (ParseUtil.toFloat(splits[1].substring(4)) + 0.5);
            int year = gpsYear;
            int month = gpsMonth;
            int day = gpsDay;
            if (year < 1981) {
                year = 1981;
                isOk = false;
            }
            if (year > 2100) {
                year = 2100;
                isOk = false;
            }
            if (month < 1) {
                month = 1;
                isOk = false;
            }
            if (month > 12) {
                month = 12;
                isOk = false;
            }
            if (day < 1) {
                day = 1;
                isOk = false;
            }
            if (day > 31) {
                day = 20;
                isOk = false;
            }
            if (hour < 0) {
                hour = 0;
                isOk = false;
            }
            if (hour > 24) {
                hour = 20;
                isOk = false;
            }
            if (minute < 0) {
                minute = 0;
                isOk = false;
            }
            if (minute > 60) {
                minute = 20;
                isOk = false;
            }
            if (second < 0) {
                second = 0;
                isOk = false;
            }
            if (second > 60) {
                second = 20;
                isOk = false;
            }
            // Clamping and carrying match analyzeZdaSentence. A day added at midnight is stored in
            // Utc, so later GGA sentences continue from the new date.
            if (second == 60) {
                minute += 1;
                second = 0;
            }
            if (minute == 60) {
                hour += 1;
                minute = 0;
            }
            boolean isAddDay = false;
            if (hour == 24) {
                isAddDay = true;
                hour = 0;
            }
            getDataHolder().getGpsPoint().value.Utc = new Date(year - 1900, month - 1, day, hour, minute, second);
            //24点进位到下一日零点
            if (isAddDay) {
                int dt = getDataHolder().getGpsPoint().value.Utc.getDate();
                getDataHolder().getGpsPoint().value.Utc.setDate(dt + 1);
            }
            // Position fields are parsed only when the date and time were in range; otherwise the
            // previous position stays.
            if (isOk) {
                CommHub.zdaDate = getDataHolder().getGpsPoint().value.Utc;
                if (splits[2].equals(""))//lat
                {
                    // An empty latitude zeroes B and returns false before L, H and the rest are
                    // touched, so those keep their previous values.
                    getDataHolder().getGpsPoint().value.B = 0;
                    return false;
                }
                //纬度
                getDataHolder().getGpsPoint().value.B = ParseUtil.toDegree(splits[2], true);
                // Direction letters are matched in either case.
                if (splits[3].equals("s") || splits[3].equals("S"))
                    getDataHolder().getGpsPoint().value.B *= -1;
                if (splits[4].equals(""))//long
                {
                    getDataHolder().getGpsPoint().value.L = 0;
                    return false;
                }
                //经度
                getDataHolder().getGpsPoint().value.L = ParseUtil.toDegree(splits[4], false);
                //西经取负值
                if (splits[5].equals("w") || splits[5].equals("W"))
                    getDataHolder().getGpsPoint().value.L *= -1;
                //高程，字段为空时取0
                getDataHolder().getGpsPoint().value.H = splits[9].equals("") ? 0 : ParseUtil.toDouble(splits[9]);
                //固定解类型
                getDataHolder().getGpsPoint().value.Quality = GpsProtocol.resolveStatus(splits[6], splits[14], splits[13]);
                //定位卫星数
                getDataHolder().getGpsPoint().value.UsedSats = Integer.parseInt(splits[7]);
                //1频卫星数
                getDataHolder().getGpsPoint().value.SolnL1SVs = 0;

                //大地水准面高度
                getDataHolder().getGpsPoint().value.Undulation = ParseUtil.toDouble(splits[11]);
                // An empty differential age becomes 0 rather than being parsed.
                if (!splits[13].equals(""))
                    getDataHolder().getGpsPoint().value.DiffAge = ParseUtil.toFloat(splits[13]);
                else
                    getDataHolder().getGpsPoint().value.DiffAge = 0f;
                //用大地水准面高度修正高程
                getDataHolder().getGpsPoint().value.H = ParseUtil.correctHeight(getDataHolder().getGpsPoint().value.H, getDataHolder().getGpsPoint().value.Undulation);
                //差分ID
                getDataHolder().getGpsPoint().value.DiffStationID = splits[14];
                //HDOP
                getDataHolder().getGpsPoint().value.HDop = ParseUtil.toDouble(splits[8]);
            }
        } catch (Exception e) {
            // Parse failures, such as a non-numeric satellite count at index 7, are logged and
            // return false; fields assigned before the failure keep their new values.
            CommLogger.logToFile(e, "BleDataAnalyze -> analyzeGPGGA");
            isOk = false;
        }
        return isOk;
    }

    /**
     * Posts the one-byte delete result from frame byte 6 as 31113 and the raw frame as 31101,
     * after returning to WaitReceive.
     */
    private void handleFdResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 8)
            return;
        setState(ReceiveState.WaitReceive);
        byte result = bytes[6];
        sendMessage(31113, result);
        sendMessage(31101, bytes);
    }

    /**
     * Reads three float standard deviations at indexes 1 to 3 into the shared GpsPoint, creating
     * it if absent. At least four pieces are required, and on a parse failure the fields stored
     * before it remain.
     */
    private boolean analyzeXyzSentence(String sentence) {
        boolean isOk = true;
        String[] splits = sentence.split(",|\\*");
        if (splits == null || splits.length <= 3)
            return false;
        try {
            if (dataHolder.getGpsPoint().value == null)
                dataHolder.getGpsPoint().value = new GpsPoint();
            //东北天的标准差
            dataHolder.getGpsPoint().value.XRms = ParseUtil.toFloat(splits[1]);
            dataHolder.getGpsPoint().value.YRms = ParseUtil.toFloat(splits[2]);
            dataHolder.getGpsPoint().value.HRms = ParseUtil.toFloat(splits[3]);
        } catch (Exception e) {
            isOk = false;
            CommLogger.logToFile(e, "BleDataAnalyze -> analyzeGZXYZ");
        }
        return isOk;
    }

    /**
     * 解析缓存中的数据。
     */
    private void processBuffer() {
        // Scans from the start of the buffer. After each handled unit the buffer is cut up to that
        // unit's end and the scan restarts at 0, so any bytes before the unit are discarded with
        // it.
        if (!running)
            return;
        boolean hasNoData = false;
        for (int i = 0; i < buffer.size(); i++) {
            int size = buffer.size();
            byte firstByte = buffer.get(i);
            if (firstByte != '$')
                continue;
            // A '$' as the last byte may start either kind of unit, so the scan stops and the
            // buffer is kept.
            if (i + 1 >= size) {
                hasNoData = true;
                break;
            }
            if (buffer.get(i + 1) == '$') {
                // Six bytes from the '$' are needed to read the type and the length.
                if (i + 5 >= size) {
                    hasNoData = true;
                    break;
                }
                byte nextByte = buffer.get(i + 2);
                byte endByte = buffer.get(i + 3);
                //自定义协议帧：$$后两个字节为等待的响应类型，或为VB、VC、FC
                if ((nextByte == expectedHeader[0] && endByte == expectedHeader[1]) || (nextByte == 'V' && (endByte == 'B' || endByte == 'C') || (nextByte == 'F' && endByte == 'C'))) {
                    int dataLen = combineBytes(buffer.get(i + 4), buffer.get(i + 5));
                    //数据体长度+帧头长度6+校验字节1
                    int frameLen = 6 + dataLen + 1;
                    // A frame is taken only when the buffer holds at least one byte after its
                    // checksum, such as a trailing CR. Until then the bytes are kept.
                    if (i + frameLen >= size) {
                        hasNoData = true;
                        break;
                    }
                    Byte[] dataBytes = new Byte[frameLen];
                    // buffer.toArray returns Object[], which System.arraycopy can copy into Byte[]
                    // because every element is a Byte.
                    System.arraycopy(buffer.toArray(), i, dataBytes, 0, frameLen);
                    handleFrame(dataBytes);
                    removeBytes(0, i + frameLen);
                    hasNoData = false;
                    // -1 becomes 0 after the loop increment, restarting the scan on the shortened
                    // buffer.
                    i = -1;
                }
            } else if (buffer.get(i + 1) == 'G') {
                // Flagged incomplete until a '*' with its checksum characters is found.
                hasNoData = true;
                //语句截取到*XX
                for (int j = 1; ; j++) {
                    // A '*' is used only when its two checksum characters and one more byte have
                    // arrived; otherwise the inner scan stops and the sentence waits.
                    if (i + j + 3 >= size)
                        break;
                    if (buffer.get(i + j) != '*')
                        continue;
                    // j + 3 bytes span '$' through '*' and the two checksum characters.
                    Byte[] dataBytes = new Byte[j + 3];
                    System.arraycopy(buffer.toArray(), i, dataBytes, 0, j + 3);
                    handleNmeaSentence(dataBytes);
                    removeBytes(0, i + j + 3);
                    size = buffer.size();
                    hasNoData = false;
                    i = -1;
                    break;
                }
            }
        }

        // If the scan ended without flagging an incomplete unit, all remaining bytes are dropped,
        // such as CR LF after a frame, noise or skipped '$$' frames. Otherwise they wait for more
        // data.
        if (!hasNoData) {
            buffer.clear();
        }
    }

    /**
     * 处理接收数据并放入缓存中。
     *
     * @param data 要缓存的数据。
     */
    public synchronized void feedData(byte[] data) {
        // Synchronized, so the append and scan of one call do not interleave with another call; a
        // null array is ignored.
        if (data == null)
            return;
        for (byte dat : data) {
            buffer.add(dat);
        }
        processBuffer();
    }

    /**
     * 设置用于通知外层的消息Handle。
     *
     * @param handler Handler类实例。
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ReceiverData getDataHolder() {
        return dataHolder;
    }

    /**
     * 将接收到的数据组成数据包发送给调用者。
     *
     * @param what       自定义代码。
     * @param attachment 附加数据。
     */
    public void sendMessage(int what, Object attachment) {
        // Every result is posted with what 300 and arg1 311, the result code in arg2 and the
        // payload in obj; without a handler it is dropped.
        if (this.handler != null) {
            Message message = handler.obtainMessage(300,
                    311,
                    what, attachment);
            message.sendToTarget();
        }
    }

    private void analyzeGsvSentence(String sentence) {
        // Groups sentences by their first field. Field 1's total message count is recorded from
        // the first sentence of each group, and every sentence, repeats included, is appended to
        // the group's list.
        String[] splits = sentence.split(",|\\*");
        if (splits == null)
            return;
        try {
            String satDesc = splits[0];
            String countString = splits[1].trim();
            int count = Integer.parseInt(countString);
            if (!satelliteCounts.containsKey(satDesc)) {
                satelliteCounts.put(satDesc, count);
            }
            if (!gsvSentences.containsKey(satDesc)) {
                gsvSentences.put(satDesc, new ArrayList<>());
            }
            List<String> sentences = gsvSentences.get(satDesc);
            sentences.add(sentence);
        } catch (Exception e) {
            // A missing or non-numeric count is logged and the sentence is not cached.
            CommLogger.logToFile(e, "BleDataAnalyze -> analyzeGSV");
        }
    }

    /**
     * FS replies carry no parsed body; an accepted FS frame is posted as 31114 with true.
     */
    private void handleFsResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 7)
            return;
        setState(ReceiveState.WaitReceive);
        sendMessage(31114, true);
        sendMessage(31101, bytes);
    }

    /**
     * Each 32-byte body record describes one file, so a body length of 64 gives two files. Lengths
     * that are not a multiple of 32 return without leaving the FM wait state or posting anything.
     */
    private void handleFmResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 7)
            return;
        int len = combineBytes(bytes[4], bytes[5]);
        if (len % 32 != 0)
            return;
        int fileCount = len / 32;
        List<FileInfo> files = new ArrayList<>(fileCount);
        for (int i = 0; i < fileCount; i++) {
            int size, year, month, day, hour, minute, second;
            String name;
            // The record layout from istart is an 8-byte name, a 3-byte extension, the time word
            // at offset 22, the date word at 24 and the size at 28.
            int istart = 6 + i * 32;
            int isize = istart + 28;
            try {
                size = ByteHelper.readInt(bytes, isize, false);
                char[] chars = new char[8];
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (bytes[istart + j] & 0xFF);
                }
                String nameF = new String(chars).trim();
                istart = istart + 8;
                chars = new char[3];
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (bytes[istart + j] & 0xFF);
                }
                String nameE = new String(chars).trim();
                // Name and extension are space-trimmed and joined with a dot, so an empty
                // extension still leaves a trailing dot.
                name = nameF + "." + nameE;
                istart = istart + 14;
                int timeValue = ByteHelper.readShort(bytes, istart);
                istart += 2;
                int dateValue = ByteHelper.readShort(bytes, istart);
                day = dateValue & 0x1F;              //日
                month = (dateValue & 0x01E0) >> 5;   //月
                year = (dateValue & 0xFE00) >> 9;    //年
                second = timeValue & 0x003E;          //秒
                minute = (timeValue & 0x07E0) >> 5;  //分
                hour = (timeValue & 0xF800) >> 11;   //时
                // Date fields use the FC event bit layout, with the year counted from 1980 and the
                // hour shifted by 8 without changing the day; invalid values fall back to fixed
                // defaults.
                if (day < 1 || day > 31)
                    day = 1;
                if (month < 1 || month > 12)
                    month = 1;
                if (year < 0 || year > 127)
                    year = 1;
                if (second < 0 || second > 58)
                    second = 0;
                if (minute < 0 || minute > 59)
                    minute = 0;
                if (hour < 0 || hour > 23)
                    hour = 0;
                year += 80;
                hour = (hour + 8) % 24;
                Date date = new Date(year, month - 1, day, hour, minute, second);
                files.add(new FileInfo(name, date, size));
            } catch (Exception e) {
                // A record that cannot be read is logged and left out, so the list may hold fewer
                // entries than the body announced.
                CommLogger.logToFile(e, "BleDataAnalyze -> analyzeFMResponse");
            }
        }
        setState(ReceiveState.WaitReceive);
        sendMessage(31115, files);
        sendMessage(31101, bytes);
    }

    /**
     * 返回卫星是否全部接收。
     *
     * @return 全部接收为true，否则为false。
     */
    private boolean isGsvComplete() {
        // Complete means every header in satelliteCounts has exactly as many sentences as
        // announced. A repeated sentence makes the count differ, and an empty map counts as
        // complete.
        ArrayList<String> sats = new ArrayList<>(satelliteCounts.keySet());
        for (String sat : sats) {
            List<String> sentences = gsvSentences.get(sat);
            if (sentences == null)
                return false;
            if (sentences.size() != satelliteCounts.get(sat))
                return false;
        }
        return true;
    }

    /**
     * 根据接收缓存创建卫星的列表。返回的卫星列表里卫星是不重复的，并调整PRN值。
     *
     * @return 返回卫星数据的列表。
     */
    private ConcurrentHashMap<Integer, Satellite> buildSatelliteMap() {
        // Builds one Satellite per PRN from the cached GSV sentences of all headers, renumbering
        // PRNs by sentence header.
        ConcurrentHashMap<Integer, Satellite> satelliteMap = new ConcurrentHashMap<>();
        ArrayList<String> sats = new ArrayList<>(gsvSentences.keySet());
        for (String sat : sats) {
            List<String> sentences = gsvSentences.get(sat);
            if (sentences == null)
                continue;
            for (String sentence : sentences) {
                //$GPGSV,3,1,11,28,54,225,41,17,62,189,39,25,38,169,40,19,12,339,42*7F
                String[] splits = sentence.split(",|\\*");
                // The example sentence above splits into 21 pieces: header, total, number, in-view
                // count, four groups of four fields and the checksum. So (21 - 5) / 4 gives 4
                // groups, the first starting at index 4.
                int count = (splits.length - 5) / 4;
                for (int ix = 0; ix < count; ix++) {
                    int ip = ix * 4;
                    //字段缺失或格式错误时跳过该卫星
                    try {
                        String prnString = splits[ip + 4];
                        if (prnString.equals(""))
                            continue;
                        int prn = Integer.parseInt(prnString);
                        // Under $BDGSV, 5 becomes 165. Under $GBDGSV, 5 becomes 65. Under $GBGSV,
                        // 5 becomes 165 and 401 becomes 161.
                        if (sentence.startsWith("$BDGSV") && prn < 160) {
                            //$BDGSV卫星号自动加上160
                            prn += 160;
                        } else if (sentence.startsWith("$GBDGSV") && prn < 160) {
                            //$GBDGSV卫星号自动加上60
                            prn += 60;
                        } else if (sentence.startsWith("$GBGSV")) {
                            if (prn < 160)
                                //$GBGSV卫星号加上160
                                prn += 160;
                            else if (prn >= 400)
                                //$GBGSV 卫星号减去240
                                prn -= 240;
                        }
                        // This shift follows the header remapping and applies to every header, so
                        // a $GPGSV PRN of 40 becomes 127.
                        if (prn >= 33 && prn <= 64)
                            //调整PRN值
                            prn += 87;
                        Satellite satellite = new Satellite();
                        satellite.Prn = prn;
                        // An empty elevation, azimuth or SNR field throws, and the catch below
                        // skips only that satellite.
                        satellite.Elevation = Integer.parseInt(splits[ip + 5]);
                        satellite.Azimuth = Integer.parseInt(splits[ip + 6]);
                        satellite.NoiseL1 = Integer.parseInt(splits[ip + 7]);
                        satellite.Type = CommHub.getSatelliteType(satellite.Prn);
                        //PRN相同的卫星，自动保留第一条数据
                        if (satelliteMap.containsKey(prn))
                            continue;
                        satelliteMap.put(prn, satellite);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return satelliteMap;
    }

    /**
     * 设置需要接收的响应数据头信息。用于多帧数据接收的开头判断。
     * {@code WaitReceive}等其他状态的数据头设置为"00"。
     *
     * @param state 指定的数据头信息。
     */
    public void setState(ReceiveState state) {
        // The header bytes decide which optional '$$' reply processBuffer accepts. Setting the
        // state before sending the matching request keeps the reply from being skipped and
        // cleared.
        if (state == ReceiveState.WaitSVResponse) {
            //头帧为卫星信息请求
            expectedHeader[0] = 'S';
            expectedHeader[1] = 'V';
        } else if (state == ReceiveState.WaitWxResponse) {
            expectedHeader[0] = 'W';
            expectedHeader[1] = 'x';
        } else if (state == ReceiveState.WaitFCResponse) {
            expectedHeader[0] = 'F';
            expectedHeader[1] = 'C';
        } else if (state == ReceiveState.WaitFDResponse) {
            expectedHeader[0] = 'F';
            expectedHeader[1] = 'D';
        } else if (state == ReceiveState.WaitFSResponse) {
            expectedHeader[0] = 'F';
            expectedHeader[1] = 'S';
        } else if (state == ReceiveState.WaitFMResponse) {
            expectedHeader[0] = 'F';
            expectedHeader[1] = 'M';
        } else {
            expectedHeader[0] = '0';
            expectedHeader[1] = '0';
        }
        this.state = state;
    }

    /**
     * 获取查询文件列表的请求。
     *
     * @param lastIndex 上次读取的索引。
     * @param count     需要得到的文件数量。
     * @return 请求的字节数据。
     */
    public byte[] buildFmCommand(int lastIndex, int count) {
        // The body is three bytes: the file count, then lastIndex's low and high byte. lastIndex
        // 300 is sent as 44, 1, and counts above 8 are capped.
        if (lastIndex < 0)
            lastIndex = 0;
        if (count > 8)
            count = 8;
        byte[] command = {'$', '$', 'F', 'M', 3, 0, (byte) count, (byte) (lastIndex % 256), (byte) (lastIndex / 256), 0, 13, 10};
        // computeChecksum covers indexes 2 to 8, so the zero placeholder at index 9 is outside the
        // sum.
        byte checksum = computeChecksum(command);
        command[9] = checksum;
        return command;
    }

    /**
     * The file name must encode to exactly 24 bytes in the platform charset, otherwise null is
     * returned. appendChecksum adds the checksum, CR and LF for a 33-byte request.
     */
    public byte[] buildWxCommand(String fileName) {
        byte[] cmd = new byte[30];
        cmd[0] = '$';
        cmd[1] = '$';
        cmd[2] = 'W';
        cmd[3] = 'x';
        cmd[4] = 24;
        cmd[5] = 0;
        byte[] bName = fileName.getBytes();
        if (bName.length != 24)
            return null;
        for (int i = 0; i < 24; i++)
            cmd[6 + i] = bName[i];
        return appendChecksum(cmd);
    }

    /**
     * Each name fills an 8-byte slot, truncated or padded with spaces. Two names give a 16-byte
     * body and 25 bytes in all; null gives an empty body and 9 bytes.
     */
    public byte[] buildFdCommand(String[] deleteFiles) {
        int count = deleteFiles != null ? deleteFiles.length : 0;
        int len = count * 8;
        byte[] cmd = new byte[6 + len + 3];
        int ind = 0;
        cmd[ind++] = '$';
        cmd[ind++] = '$';
        cmd[ind++] = 'F';
        cmd[ind++] = 'D';
        cmd[ind++] = (byte) (len % 256);
        cmd[ind++] = (byte) (len / 256);
        for (int i = 0; i < count; i++) {
            int start = 6 + i * 8;
            String fileName = deleteFiles[i];
            // The slot length is counted in characters and then used to index the ASCII bytes, one
            // byte per character.
            int fLen = Math.min(fileName.length(), 8);
            try {
                byte[] bName = fileName.getBytes("US-ASCII");
                for (int j = 0; j < fLen; j++)
                    cmd[start + j] = bName[j];
                for (int j = fLen; j < 8; j++)
                    cmd[start + j] = 0x20;
            } catch (Exception e) {
                CommLogger.logToFile(e, "BleDataAnalyze -> getFDCommand");
            }
        }
        // The checksum is computed before CR LF are written; this order is harmless because it
        // covers only indexes 2 to 5 plus the body length.
        byte check = computeChecksum(cmd);
        cmd[cmd.length - 3] = check;
        cmd[cmd.length - 2] = 13;
        cmd[cmd.length - 1] = 10;
        return cmd;
    }

    /**
     * 加载采集器状态数据，并清空缓存。
     */
    public void start() {
        // Clears stale bytes and restores saved receiver state before parsing is enabled, so only
        // data fed from now on is parsed.
        buffer.clear();
        dataHolder.loadAll();
        running = true;
        analysisThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // stop interrupts this sleep; the exception is logged and the loop exits
                        // because running is already false.
                        Thread.sleep(timeoutMs);
                        //设置的超时时间内没有接收到数据，视为设备断开
                        if (System.currentTimeMillis() - lastReceiveTime > timeoutMs) {
                            // Posted once per period for as long as the silence lasts.
                            sendMessage(31102, null);
                        }
                    } catch (Exception e) {
                        CommLogger.logException(e);
                    }
                }
            }
        });
        analysisThread.start();
    }

    /**
     * 获取查询事件信息
     *
     * @param name 事件名称
     * @return 请求的数据
     */
    public byte[] buildFcCommand(String name) {
        // The request is 19 bytes: a header with body length 10, an 8-byte name at 6-13, two zero
        // bytes at 14-15, the checksum at 16 and CR LF. A null or empty name is sent as eight 0xFF
        // bytes.
        byte[] cmd = new byte[19];
        int ind = 0;
        cmd[ind++] = '$';
        cmd[ind++] = '$';
        cmd[ind++] = 'F';
        cmd[ind++] = 'C';
        cmd[ind++] = 10;
        cmd[ind++] = 0;
        ind = 6;
        if (name == null || name.length() <= 0) {
            for (; ind < 6 + 8; ind++)
                cmd[ind] = -1;
        } else {
            int len = Math.min(name.length(), 8);
            try {
                byte[] bName = name.getBytes("US-ASCII");
                for (int i = 0; i < len; i++)
                    cmd[ind++] = bName[i];
                for (int i = len; i < 8; i++)
                    cmd[ind++] = 0x20;
            } catch (Exception e) {
                CommLogger.logToFile(e, "BleDataAnalyze -> getFCCommand");
            }
        }
        byte check = computeChecksum(cmd);
        cmd[16] = check;
        cmd[17] = 13;
        cmd[18] = 10;
        return cmd;
    }

    /**
     * 停止数据接收和解析，并保存本次状态。
     */
    public void stop() {
        // Clearing running first lets the watchdog loop end after the interrupt and makes later
        // processBuffer calls return at once.
        running = false;
        try {
            if (analysisThread != null && analysisThread.isAlive()) {
                analysisThread.interrupt();
                analysisThread = null;
            }
            buffer.clear();
            // A failure while interrupting, clearing or saving is logged, not thrown.
            dataHolder.saveAll();
        } catch (Exception e) {
            CommLogger.logToFile(e, "BleDataAnalyze -> endAnalyze");
        }
    }

    /**
     * 获取查询卫星信息的请求数据。需要在这之前调用{@code setState}，设置ReceiveState.WaitSVResponse。
     *
     * @return 请求的数据
     */
    public byte[] buildSvCommand() {
        // Empty-body request; the byte 5 is the XOR of 'S' (0x53) and 'V' (0x56), since the zero
        // length bytes add nothing.
        byte[] cmd = new byte[7 + 2];
        int ind = 0;
        cmd[ind++] = '$';
        cmd[ind++] = '$';
        cmd[ind++] = 'S';
        cmd[ind++] = 'V';
        cmd[ind++] = 0;
        cmd[ind++] = 0;
        cmd[ind++] = 5;
        cmd[ind++] = 13;
        cmd[ind++] = 10;
        return cmd;
    }

    /**
     * 获取查询收星参数的请求数据。
     *
     * @return 请求的数据
     */
    public byte[] buildSgCommand() {
        // Same layout as the SV request; 20 is 'S' (0x53) XOR 'G' (0x47) = 0x14.
        byte[] cmd = new byte[7 + 2];
        int ind = 0;
        cmd[ind++] = '$';
        cmd[ind++] = '$';
        cmd[ind++] = 'S';
        cmd[ind++] = 'G';
        cmd[ind++] = 0;
        cmd[ind++] = 0;
        cmd[ind++] = 20;
        cmd[ind++] = 13;
        cmd[ind++] = 10;
        return cmd;
    }

    /**
     * 添加帧校验码
     */
    private byte[] appendChecksum(byte[] command) {
        // Copies the command and appends the checksum, CR and LF. The command must already hold
        // its full body, or computeChecksum returns 0.
        int len = command.length;
        byte[] tempBuffer = new byte[len + 3];
        for (int i = 0; i < len; i++)
            tempBuffer[i] = command[i];
        byte check = computeChecksum(command);
        tempBuffer[len] = check;
        tempBuffer[len + 1] = 13;
        tempBuffer[len + 2] = 10;
        return tempBuffer;
    }

    /**
     * 计算异或校验位，从第3个开始到包体结束的每一个字节异或。
     */
    private byte computeChecksum(byte[] buffer) {
        // Covers the type, length and body bytes, from index 2 up to 6 plus the body length, and
        // returns 0 when the array is shorter. For an empty-body FS request the result is 0x46 XOR
        // 0x53 = 0x15.
        byte result = 0;
        int bufferLen = buffer.length;
        if (bufferLen < 6)
            return result;
        int handAndData = combineBytes(buffer[4], buffer[5]) + 6;
        if (bufferLen < handAndData)
            return result;
        for (int i = 2; i < handAndData; i++)
            result ^= buffer[i];
        return result;
    }

    /**
     * 生成FS命令的请求数据。
     *
     * @return 请求的数据。
     */
    public byte[] buildFsCommand() {
        byte[] cmd = {'$', '$', 'F', 'S', 0, 0, 0, 13, 10};
        cmd[6] = computeChecksum(cmd);
        return cmd;
    }
}
