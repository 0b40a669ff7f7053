/*
 * Static helpers that turn GNSS receiver output into NMEA sentences and then into a QxLocation,
 * and that read the device model and brand from system properties. Raw bytes are cut into
 * sentences by splitToNmeaStrings, splitNmeasFromRawDataForBeijia or splitNmeasFromString.
 * syncGgaAndRmc can then pair a GGA and an RMC that share a UTC time, and
 * transferLocationFromNmeas reads time, speed, bearing and position from them. mNmeasBuffer and
 * mGgaRmcBuffer are static, so partial sentences and an unpaired GGA or RMC carry over from one
 * call to the next, and all callers share them.
 */
package com.qx.wz.deviceadapter.util;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.parser.GGAParser;
import com.qx.wz.parser.RMCParser;
import com.qx.wz.parser.util.Position;
import com.qx.wz.utils.HexDump;
import com.qx.wz.utils.StringUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * Holds at most two sentences: one GGA or RMC waiting for a partner with the same time, or a
     * matched pair. syncGgaAndRmc returns this live list itself, so its contents change on the
     * next call.
     */
    private static List<String> mGgaRmcBuffer = new LinkedList<>();
    /**
     * Text not yet cut into sentences, kept between splitToNmeaStrings calls so that a sentence
     * split across two reads is completed by the next one.
     */
    private static String mNmeasBuffer = "";
    /**
     * Looked up once by reflection on first use, then reused.
     */
    private static Method getStringPropMethod;

    public static String getDeviceProduct() {
        return getSystemPropString("ro.product.model", null);
    }

    public static String getDeviceVendor() {
        return getSystemPropString("ro.product.brand", null);
    }

    /**
     * Calls the platform's SystemProperties.get(key, def) through reflection; any failure is
     * printed and def is returned, so with def null the public getters return null.
     */
    private static String getSystemPropString(String key, String def) {
        String res = def;
        try {
            if (getStringPropMethod == null) {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getStringPropMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            }
            // Static method, so the receiver is null; res is passed as the default value.
            res = (String) getStringPropMethod.invoke(null, key, res);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 提取出原始数据中的NMEA语句（跳过前4个字节）
     *
     * @param data
     * @return
     */
    public static List<String> splitNmeasFromRawDataForBeijia(byte[] data) {
        // A null array gives null rather than an empty list.
        if (data != null) {
            // The first four bytes are treated as a header and are not decoded.
            String str = HexDump.bytes2String(data, 4, data.length - 4);
            Log.w(TAG, "splitNmeasFromRawData  raw data :" + str);
            //切片提取
            String[] fields = str.split("\\$");
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && !fields[i].equals("")) {

                    // Both branches add the same text, so every non-empty piece is kept whatever
                    // its type, unlike splitNmeasFromString, which filters by tag.
                    if (fields[i].contains("GGA")) {
                        codes.add("$" + fields[i]);
                    } else {
                        codes.add("$" + fields[i]);
                    }
                }
            }

            return codes;
        }

        return null;
    }

    /**
     * 同步gga和rmc
     *
     * @param data
     * @return
     */
    public static List<String> syncGgaAndRmc(List<String> data) {
        // A pair completed by an earlier call is dropped first, so each pair is returned only
        // once.
        if (mGgaRmcBuffer != null && mGgaRmcBuffer.size() >= 2) {
            mGgaRmcBuffer.clear();
        }
        //同步GGA和RMC
        if (data != null && data.size() >= 1) {
            for (int i = 0; i < data.size(); i++) {
                String code = data.get(i);
                if (StringUtil.isNotBlank(code) && (code.contains("GGA") || code.contains("RMC"))) {
                    if (mGgaRmcBuffer != null && mGgaRmcBuffer.size() == 0) {
                        mGgaRmcBuffer.add(code);
                    } else if (mGgaRmcBuffer != null && mGgaRmcBuffer.size() == 1) {
                        //时间不等，用新语句替换旧语句
                        if (!getTimeFromNmea(mGgaRmcBuffer.get(0)).equals(getTimeFromNmea(code))) {
                            BLog.w(TAG, "gga and rmc miss match ,old nmea : " + mGgaRmcBuffer.get(0));
                            BLog.w(TAG, "gga and rmc miss match ,new nmea : " + code);
                            mGgaRmcBuffer.set(0, code);
                        } else if (getTimeFromNmea(mGgaRmcBuffer.get(0)).equals(getTimeFromNmea(code)) && !getTagFromNmea(mGgaRmcBuffer.get(0)).equals(getTagFromNmea(code))) {
                            mGgaRmcBuffer.add(code);
                        }

                    }
                }
            }

        }
        // The list may hold zero, one or two sentences; only a size of two means a matched GGA/RMC
        // pair.
        return mGgaRmcBuffer;
    }

    public static List<String> splitNmeasFromString(String data) {

        // Blank input gives null; the pieces are not checked for a checksum, only for a known
        // sentence type.
        if (StringUtil.isNotBlank(data)) {
            String[] fields = data.split("\\$");
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                if (StringUtil.isNotBlank(fields[i]) && isNmeaSentence(fields[i])) {
                    codes.add("$" + fields[i]);
                }
            }
            return codes;
        }
        return null;
    }

    /**
     * 从NMEA语句里解析出定位信息
     *
     * @param result
     * @return
     */
    public static QxLocation transferLocationFromNmeas(List<String> result) {
        // A null list gives a null location; otherwise a location is always returned, even if no
        // sentence was usable.
        QxLocation location = null;
        if (result != null) {
            int codeListSize = result.size();
            location = new QxLocation("");
            Bundle bundle = new Bundle();
            // Flag defaults to 0 and is replaced by the GGA fix quality when a GGA is read.
            bundle.putInt("flag", 0);
            location.setExtras(bundle);
            boolean hasUpdateRmc = false;
            boolean hasUpdateGGA = false;
            for (int i = 0; i < codeListSize; i++) {
                String nmea = result.get(i);

                if (nmea != null) {
                    if (!nmea.contains("GGA") && !nmea.contains("RMC")) {
                        continue;
                    }
                    String[] split = nmea.split(",");

                    // An RMC needs at least 13 comma fields; field 1 is time, 2 status, 7 speed, 8
                    // course and 9 date.
                    if (split != null && split.length >= 13 && split[0].length() > 5 && split[0].contains("RMC")) {
                        if (StringUtil.isNotBlank(split[1]) && StringUtil.isNotBlank(split[9])) {
                            RMCParser rmcParser = null;
                            Date date;
                            try {
                                rmcParser = new RMCParser(nmea);
                                rmcParser.parserTime();
                                rmcParser.parserDate();
                                BLog.w(TAG, "rmcParser.parserDate():  " + rmcParser.parserDate());
                                BLog.w(TAG, "rmcParser.parserTime():  " + rmcParser.parserTime());
                                // Builds a "year-month-day hour:minute:second" string from the
                                // parser and reads it as UTC; any exception skips the rest of this
                                // sentence, speed and bearing included.
                                date = utcToLocal(rmcParser.getYear() + "-" + rmcParser.getMonth() + "-"
                                        + rmcParser.getDay() + " " + rmcParser.getHour() + ":" + rmcParser.getMinute() + ":" + rmcParser.getSecond());
                            } catch (Exception e) {
                                e.printStackTrace();
                                BLog.w(TAG, "invalid RMC nmea : " + nmea);
                                continue;
                            }

                            if (date != null) {
                                location.setTime(date.getTime());
                            }
                        }
                        // Speed and bearing are taken only when the status is "A".
                        if (split[2].equals("A")) {
                            try {
                                if (StringUtil.isNotBlank(split[7])) {
                                    //转成m/s，原来是节(kn)
                                    float speed = (float) (Float.valueOf(split[7]) * 1.852);
                                    //设置速度
                                    location.setSpeed((speed * 1000) / 3600);
                                }
                                if (StringUtil.isNotBlank(split[8])) {
                                    location.setBearing(Float.valueOf(split[8]));
                                }
                            } catch (NumberFormatException e) {
                                BLog.w(TAG, "invalid RMC nmea : " + nmea);
                                continue;
                            }

                            hasUpdateRmc = true;
                        }
                        // Both the RMC and GGA branches end in continue, so the break check below
                        // is reached only after a null entry or a sentence that falls to the final
                        // else; a later RMC or GGA in the list overwrites earlier values.
                        continue;

                    } else if (split != null && split.length >= 15 && split[0].length() > 5 && split[0].contains("GGA") && StringUtil.isNotBlank(split[2])) {
                        try {
                            Bundle extras = new Bundle();
                            // Field 6 is the fix quality. A non-numeric value throws and skips
                            // this sentence, and the fresh bundle replaces any earlier extras.
                            extras.putInt("flag", Integer.valueOf(split[6]));
                            location.setExtras(extras);
                            GGAParser ggaParser = new GGAParser(nmea);
                            Position position = ggaParser.getPosition();

                            if (position != null) {
                                location.setLatitude(position.getLatitude());
                                location.setLongitude(position.getLongitude());
                                location.setAltitude(position.getAltitude());
                            }

                            hasUpdateGGA = true;
                            continue;
                        } catch (Exception e) {
                            BLog.w(TAG, "transferLocationFromNmeas e: " + e.toString());
                            BLog.w(TAG, "transferLocationFromNmeas invalid nmea : " + nmea);
                            continue;
                        }
                    } else {
                        Log.w(TAG, "transferLocationFromNmeas invalid nmea : " + nmea);
                        // The elapsed-realtime stamp is set only when a GGA- or RMC-looking
                        // sentence fails the field checks above.
                        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    }
                }
                if (hasUpdateRmc && hasUpdateGGA) {
                    break;
                }
            }

        }
        return location;
    }

    /**
     * 获取时间字段
     *
     * @param code
     */
    private static String getTimeFromNmea(String code) {
        if (StringUtil.isBlank(code)) {
            return "";
        }
        // Only GGA and RMC give a time: "$GPGGA,083000.00,..." gives "083000.00". Anything else,
        // or a sentence with fewer than three fields, gives "".
        if (code.contains("GGA") || code.contains("RMC")) {
            String[] fields = code.split(",");
            if (fields.length > 2) {
                return fields[1];
            }
        }
        return "";
    }

    /**
     * 获取头tag
     *
     * @param code
     */
    private static String getTagFromNmea(String code) {
        if (StringUtil.isBlank(code)) {
            return "";
        }
        String[] fields = code.split(",");
        // The tag is the text before the first comma, "$" included; a sentence with no comma gives
        // "".
        if (fields != null && fields.length > 1) {
            return fields[0];
        }
        return "";
    }

    /**
     * 判断是否为NMEA码
     *
     * @param nmea
     * @return
     */
    private static boolean isNmeaSentence(String nmea) {
        if (StringUtil.isNotBlank(nmea)) {
            //再次检测是否是NMEA语句
            if (getTagFromNmea(nmea).contains("GGA") ||
                    getTagFromNmea(nmea).contains("GLL") ||
                    getTagFromNmea(nmea).contains("GSA") ||
                    getTagFromNmea(nmea).contains("GSV") ||
                    getTagFromNmea(nmea).contains("VTG") ||
                    getTagFromNmea(nmea).contains("RMC")) {
                return true;
            }

        }

        return false;
    }

    /**
     * 默认模式下从数据里分割解析为NMEA串
     *
     * @param data
     * @return
     */
    public static List<String> splitToNmeaStrings(byte[] data) {
        // Trimming removes a CR LF at the very end of a chunk, so such a sentence is later cut at
        // its checksum instead of its line break.
        mNmeasBuffer += new String(data, 0, data.length).trim();
        List<String> codes = new LinkedList<>();
        if (StringUtil.isNotBlank(mNmeasBuffer)) {
            // Loops while a '$' and a '*' exist and at least two characters follow the first '*';
            // otherwise the text waits for more data.
            while (mNmeasBuffer != null && mNmeasBuffer.contains("$") && mNmeasBuffer.contains("*") && mNmeasBuffer.indexOf("$") >= 0 &&
                    (mNmeasBuffer.length() - 1) >= (mNmeasBuffer.indexOf("*") + 2)) {

                Log.w(TAG, "splitToNmeaStrings mNmeasBuffer :" + mNmeasBuffer);
                String nmea;
                int lastIndexOfDollar = mNmeasBuffer.lastIndexOf("$");
                int beginIndex = mNmeasBuffer.indexOf("$");
                int indexOfStar = mNmeasBuffer.indexOf("*");
                int endIndex = mNmeasBuffer.indexOf("*");
                //首个$符号在*之后，截掉前面的残缺数据
                if (beginIndex > endIndex) {
                    BLog.w(TAG, "splitToNmeaStrings invalid mNmeasBuffer11 -- beginIndex > starIndex : " + mNmeasBuffer);
                    mNmeasBuffer = mNmeasBuffer.substring(beginIndex);
                    continue;
                } else if (lastIndexOfDollar != beginIndex && (lastIndexOfDollar < indexOfStar || indexOfStar == -1)) {
                    //如"$$$$$$$$$GNRMC,"，*之前有多个$符号，从最后一个$开始截取
                    BLog.w(TAG, "splitToNmeaStrings invalid mNmeasBuffer -- lastBeginIndex != beginIndex : " + mNmeasBuffer);
                    mNmeasBuffer = mNmeasBuffer.substring(lastIndexOfDollar);
                    continue;
                }

                if (mNmeasBuffer.contains("\r\n")) {
                    //按换行符切分
                    int rIndex = mNmeasBuffer.indexOf("\r\n");
                    // A line break before the sentence start ends an earlier fragment, which is
                    // dropped.
                    if (rIndex < beginIndex) {
                        mNmeasBuffer = mNmeasBuffer.substring(beginIndex);
                        continue;
                    }
                    // The sentence runs from '$' up to the CR LF, which is removed from the buffer
                    // with it.
                    nmea = mNmeasBuffer.substring(beginIndex, rIndex);
                    mNmeasBuffer = mNmeasBuffer.substring(rIndex + 2);
                } else {
                    //按*后两位校验和切分
                    if (mNmeasBuffer.length() - 1 == endIndex + 2) {
                        nmea = mNmeasBuffer.substring(beginIndex);
                        mNmeasBuffer = "";
                    } else {
                        if (mNmeasBuffer.length() - 1 <= endIndex + 2) {
                            break;
                        }
                        // Takes the '*' and the two characters after it, e.g. "$A*47$B" yields
                        // "$A*47" and leaves "$B".
                        nmea = mNmeasBuffer.substring(beginIndex, endIndex + 3);
                        mNmeasBuffer = mNmeasBuffer.substring(endIndex + 3);
                    }

                }

                // Pieces that fail checkNmea are logged and dropped, but the buffer has already
                // moved past them.
                String checkedNmea = checkNmea(nmea);
                if (StringUtil.isNotBlank(checkedNmea)) {
                    codes.add(checkedNmea);
                }
            }
        } else {
            // When the buffer is blank the result is null rather than an empty list.
            return null;
        }
        return codes;
    }

    /**
     * 检查数据是否是合格的NMEA串
     *
     * @param nmea
     * @return
     */
    private static String checkNmea(String nmea) {
        if (StringUtil.isNotBlank(nmea)) {
            //$只能出现在开头
            int lastDollarIndex = nmea.lastIndexOf("$");
            //*之后必须正好是两位校验和
            int starIndex = nmea.indexOf("*");
            // Accepts only text whose single '$' is at index 0 and whose '*' is followed by
            // exactly two characters; the checksum value itself is not verified. "$GPGGA,...*47"
            // passes and "$GPGGA,...*4" fails.
            if (lastDollarIndex == 0 && starIndex > 0 && starIndex == nmea.length() - 3) {
                return nmea;
            } else {
                BLog.w(TAG, "checkNmea invalid nmea : " + nmea);
            }
        }

        return "";
    }

    /**
     * UTC时间转化为本地时间
     *
     * @param utcTime
     * @return
     */
    public static Date utcToLocal(String utcTime) {
        SimpleDateFormat utcFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));//时区定义并进行时间获取
        Date gpsUTCDate = null;

        try {
            // The parsed Date holds the instant given by the UTC fields; a parse failure is
            // printed and leaves it null.
            gpsUTCDate = utcFormater.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        localFormater.setTimeZone(TimeZone.getDefault());
        // Formatting in the default zone and parsing back with the same formatter returns that
        // same instant to whole seconds, except possibly for a local time that a daylight-saving
        // change repeats.
        String localTime = localFormater.format(gpsUTCDate.getTime());
        Date localDate = null;
        try {
            localDate = localFormater.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localDate;
    }
}
