/*
 * Holds shared compile-time constants: default connection settings (mount point, credentials, host
 * and port), text commands that start or stop sentence output, request names paired as Get/Set,
 * message codes, and line terminators. Nothing is computed, and because static final Strings and
 * ints are inlined into callers, changing a value means recompiling the classes that use it.
 */
package com.torbetra.util;

/**
 * 实际常量
 * 
 * 
 */
@SuppressWarnings("unused")
public class CommonConstant {
	// 定义默认挂载点
	public static final String default_node = "RTCM32",

	default_pwd = "PASSWORD_PLACEHOLDER",

	default_user = "demo_user",

	default_IP = "203.0.113.10";

	/**
	 * Port that goes with default_IP above.
	 */
	public static final int default_Port = 8000;

	/**
	 * Each REQUEST_* "log" command has a CLEAR_* "unlog" counterpart for the same sentence, while
	 * CLEAR_COM1 stops every log on com1 at once.
	 */
	public static final String CLEAR_COM1 = "unlogall com1";
	public static final String REQUEST_GGA = "log gpgga ontime 1";
	public static final String REQUEST_GST = "log gpgst ontime 1";
	public static final String REQUEST_GSA = "log gpgsa ontime 1";
	public static final String REQUEST_GSV = "log gpgsv ontime 1";
	public static final String CLEAR_GGA = "unlog gpgga";
	public static final String CLEAR_GST = "unlog gpgst";
	public static final String CLEAR_GSA = "unlog gpgsa";
	public static final String CLEAR_GSV = "unlog gpgsv";
	public static final String SAVE = "saveconfig";
	/**
	 * Request names come in Get/Set pairs, one pair per setting.
	 */
	public static final String READ_LOCATION = "GetBaseStation";
	public static final String SET_LOCATION = "SetBaseStation";
	public static final String READ_CASTER = "GetDataLink";
	public static final String SET_CASTER = "SetDataLink";
	public static final String READ_STATION_NUMBER = "GetCustomMade";
	public static final String SET_STATION_NUMBER = "SetCustomMade";
	public static final String READ_MAINFRAME = "GetDeviceParam";
	public static final String SET_MAINFRAME = "SetDeviceParam";
	public static final String READ_DIFF_DATA = "GetDiffData";
	public static final String SET_DIFF_DATA = "SetDiffData";
	public static final String SET_CLOSE_DEV = "SetCloseDev";
	public static final String GET_REGIST_DEV_RESULT = "GetRegistDev";
	public static final String SET_REGIST_DEV_RESULT = "SetRegistDev";
	/**
	 * These lowercase result names differ from the Set* request names above, so keep the two sets
	 * apart when matching.
	 */
	public static final String SET_CASTER_RESULT = "setCaster";
	public static final String SET_LOCATION_RESULT = "setLocation";
	public static final String SET_STATION_NUMBER_RESULT = "setStationNumber";
	public static final String SET_MAINFRAME_RESULT = "setMainframe";
	public static final String SET_TO_REBOOT = "GetToReboot";
	public static final String SET_UPDATE_FM_RESULT = "SetUpdateFm";
	public static final String GET_UPDATE_FM_RESULT = "GetUpdateFm";
	/**
	 * Codes run consecutively from 0x500 to 0x506 and must stay distinct so handlers can tell
	 * messages apart.
	 */
	public static final int WHAT_IS_RECEIVE = 0x500;
	public static final int MSG_START_PROVIDER = 0x501;
	public static final int MSG_STOP_PROVIDER = 0x502;
	public static final int MSG_EXCEPTION_PROVIDER = 0x503;
	public static final int MSG_RECONNECT_PROVIDER = 0x504;
	public static final int MSG_FROM_RECEIVER = 0x505;
	public static final int MSG_BYTE_DATA = 0x506;

	/**
	 * Both terminators are CRLF.
	 */
	public static final String SYMBOL_LINE = "\r\n";
	public static final String NEW_LINE = "\r\n";

}
