/*
 * Parses buffered NMEA GSV sentences into a map of satellites keyed by PRN. A caller appends raw
 * sentence bytes to the shared list, sets the completion flag and then calls analyzeGSV. That
 * method clears the flag, converts the sentences to text once enough have arrived, and empties the
 * list. Each PRN is shifted into one numbering space by its talker prefix, and getPrnType
 * classifies the shifted number. The map is rebuilt on every run and keeps only satellites with a
 * nonzero SNR.
 */
package com.torbetra.network;

import com.torbetra.model.Satellite;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * gsv
 */
public class NmeaUtil {

    /**
     * Replaced by a fresh map at the start of each analyzeGSV call, so it holds only the last
     * run's satellites and is null before the first call.
     */
    private static HashMap<Integer,Satellite> _ephemeris;

    /**
     * gsv 列表
     */
    protected static final ArrayList<byte[]> nmeaGsvList = new ArrayList<>();

    /**
     * gsv 是否解析完成
     */
    protected static boolean isNmeaGsvComplete = false;



    protected static void analyzeGSV() {
        _ephemeris = new HashMap<Integer, Satellite>();
        boolean result = false;
        if (nmeaGsvList.size() > 0 && isNmeaGsvComplete == true) {
            isNmeaGsvComplete = false;

            // Byte 7 of "$GPGSV,3,..." is the ASCII digit of the total sentence count, and
            // subtracting 48 ('0') turns '3' into 3. Only a single-digit count after a
            // six-character address reads correctly this way.
            int totalSentences = nmeaGsvList.get(0)[7];
            totalSentences -= 48;
            String gsvSentences[] = null;
            // With fewer sentences than announced, nothing is parsed and the buffered bytes stay
            // for a later call.
            if (nmeaGsvList.size() >= totalSentences) {
                gsvSentences = new String[nmeaGsvList.size()];
                for (int i = 0; i < nmeaGsvList.size(); i++) {
                    try {
                        gsvSentences[i] = new String(nmeaGsvList.get(i), 0, nmeaGsvList.get(i).length, "US-ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                nmeaGsvList.clear();
                result = true;
            }
            if (result) {
                ArrayList<Integer> prnList = new ArrayList<Integer>();
                ArrayList<Integer> prnList1 = new ArrayList<Integer>();
                ArrayList<Integer> prnList2 = new ArrayList<Integer>();
                ArrayList<Integer> prnList3 = new ArrayList<Integer>();
                ArrayList<Integer> prnList4 = new ArrayList<Integer>();
                ArrayList<Integer> prnList5 = new ArrayList<Integer>();

                for (int j = 0; j < gsvSentences.length; j++) {
                    // The -1 limit keeps trailing empty fields so blank slots hold their
                    // positions. The asterisk split leaves the checksum as the last field.
                    String[] dtList = gsvSentences[j].split(",|\\*", -1);
                    // Four header fields and the checksum surround the four-field blocks of PRN,
                    // elevation, azimuth and SNR. A full sentence gives 21 fields, so (21-5)/4 = 4
                    // satellites.
                    int satnum = (dtList.length - 5) / 4;
                    int pos = 0;
                    for (int k = 0; k < satnum; k++) {
                        pos = k * 4;
                        if (!dtList[pos + 4].equals("") && !dtList[pos + 7].equals("")) {
                            Satellite sat = null;
                            int PRN = 0;
                            if (dtList[pos + 4].equals("")) {
                                PRN = 0;
                            } else {
                                PRN = (int) Double.parseDouble(dtList[pos + 4]);
                            }
                            // Offsets move each system's PRNs into the ranges getPrnType expects.
                            // For example, PRN 12 from $GBGSV becomes 172 (BDS), and PRN 5 from
                            // $GAGSV becomes 205 (GALILEO).
                            if (gsvSentences[j].startsWith("$BDGSV") && PRN < 160) {
                                PRN += 160;
                            } else if (gsvSentences[j].startsWith("$GBDGSV") && PRN < 160) {
                                PRN += 60;
                            } else if (gsvSentences[j].startsWith("$GBGSV") && PRN < 160) {
                                PRN += 160;
                            } else if (gsvSentences[j].startsWith("$GAGSV") && PRN < 200) {
                                PRN += 200;
                            } else if (gsvSentences[j].startsWith("$GQGSV")) {
                                PRN += 5;
                            }
                            // Numbers 33 to 64 move into the SBAS range 120 to 151, so 40 becomes
                            // 127.
                            if (PRN >= 33 && PRN <= 64) {
                                PRN += 87;
                            }
                            // The map is new on each run, so a hit means this PRN appeared earlier
                            // in the same batch. Its clone is updated and then replaces the
                            // earlier entry.
                            if (getEphemeris().containsKey(PRN)) {
                                sat = (Satellite) getEphemeris().get(PRN).clone();
                            }
                            if (sat == null) {
                                sat = new Satellite();
                                sat.prn = PRN;
                            }
                            if (dtList[pos + 5].equals("")) {
                                sat.elevation = 0;
                            } else {
                                // Values are parsed as doubles and truncated, so "45.6" becomes
                                // 45.
                                sat.elevation = (int) Double.parseDouble(dtList[pos + 5]);
                            }
                            if (dtList[pos + 6].equals("")) {
                                sat.azimuth = 0;
                            } else {
                                sat.azimuth = (int) Double.parseDouble(dtList[pos + 6]);
                            }
                            if (dtList[pos + 7].equals("")) {
                                sat.noiseL1 = 0;
                            } else {
                                sat.noiseL1 = (int) Double.parseDouble(dtList[pos + 7]);
                            }
                            switch (getPrnType(sat.prn)) {
                                case GPS:
                                    prnList.add(sat.prn);
                                    break;
                                case SBAS:
                                    prnList1.add(sat.prn);
                                    break;
                                case GLONASS:
                                    prnList2.add(sat.prn);
                                    break;
                                case BDS:
                                    prnList3.add(sat.prn);
                                    break;
                                case GALILEO:
                                    prnList4.add(sat.prn);
                                    break;
                                case QZSS:
                                    prnList5.add(sat.prn);
                                    break;
                                default:
                                    break;
                            }
                            getEphemeris().put(sat.prn, sat);
                        }
                    }
                }
                // The loop iterates over a copy, because removing entries from the map while
                // iterating its own entry set would throw ConcurrentModificationException.
                HashMap<Integer,Satellite> tmp = new HashMap<Integer, Satellite>(getEphemeris());
                for (Map.Entry<Integer,Satellite> item : tmp.entrySet()) {
                    if (item.getValue().noiseL1 == 0) getEphemeris().remove(item.getKey());
                }
            }
        }
    }

    public static HashMap<Integer,Satellite> getEphemeris() {
        return _ephemeris;
    }

    /**
     * Returns the live list, so bytes the caller adds are exactly what analyzeGSV reads.
     */
    public static ArrayList<byte[]> getNmeaGsvList() {
        return nmeaGsvList;
    }

    public enum GGA_Prn_Type {
        GPS, SBAS, GLONASS, BDS, GALILEO, QZSS, UNKNOW;

        /**
         * Inverse of getValue: it maps an ordinal back to its constant, and any out-of-range value
         * yields UNKNOW.
         */
        public static GGA_Prn_Type forValue(int value) {
            if (value < 0 || value >= GGA_Prn_Type.values().length) {
                return UNKNOW;
            }
            return GGA_Prn_Type.values()[value];
        }

        /**
         * The value is the constant's declaration position, so reordering the constants changes
         * every value.
         */
        public int getValue() {
            return ordinal();
        }
    }

    /**
     * The ranges apply to PRNs after the talker offsets in analyzeGSV. Anything outside them, such
     * as 0 or 97 to 119, is UNKNOW.
     */
    public static final GGA_Prn_Type getPrnType(int prn) {
        if (prn >= 1 && prn <= 32)
            // GPS prn numbers from 1 to 32
            return GGA_Prn_Type.GPS;
        else if (prn >= 65 && prn <= 96)
            return GGA_Prn_Type.GLONASS;
        else if (prn >= 120 && prn <= 158)
            return GGA_Prn_Type.SBAS;
        else if (prn >= 161 && prn <= 195)
            return GGA_Prn_Type.BDS;
        else if (prn >= 196 && prn <= 200)
            return GGA_Prn_Type.QZSS;
        else if (prn >= 201 && prn <= 252)
            return GGA_Prn_Type.GALILEO;
        else
            return GGA_Prn_Type.UNKNOW;
    }

    /**
     * gsv 是否解析完成
     */
    public static boolean isNmeaGsvComplete() {
        return isNmeaGsvComplete;
    }

    /**
     * gsv 是否解析完成
     */
    public static void setNmeaGsvComplete(boolean nmeaGsvComplete) {
        isNmeaGsvComplete = nmeaGsvComplete;
    }


}
