/*
 * Holds the fixed strings and numbers for software and firmware updates. These are the HTTP server
 * folders to fetch from, the local folders under external storage to save into, file names and
 * suffixes, key names for check times, and upload result codes with messages. Every value is a
 * static field read directly, with no methods or shared logic.
 */
package com.torbetra.update;

import android.os.Environment;

import com.torbetra.util.L;

import java.io.File;

public class UpdateUtil {
    public static final String PATH_SERVER_ROOT = "http://update.example:8888/UAV_Update/";
    //本地存放路径根目录
    public static final String DOWNLOAD_ROOT_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + L.MAIN_TAG;
    public static final String SOFT_DOWNLOAD_ROOT_PATH = DOWNLOAD_ROOT_PATH + File.separator + "Download";
    public static final String FM_DOWNLOAD_ROOT_PATH = DOWNLOAD_ROOT_PATH + File.separator + "Firmware Package";
    //下载根目录后缀
    public static final String FM_STORE_DIR = "Firmware Package";
    public static final String SOFT_STORE_DIR = "Download";
    //server 根目录后缀
    public static final String BOARD_FW_ROOT_PATH = "http://update.example:8888/UAV_Update/GNSS-Board-FW/";
    public static final String RECEIVER_FW_ROOT_PATH = "http://update.example:8888/UAV_Update/Firmware/";
    public static final String SOFT_ROOT_PATH = "http://update.example:8888/UAV_Update/Software/";
    public static final String IS_FALSE = "0";
    public static final String IS_TRUE = "1";
    public static final String DEV_TYPE_SKY2 = "sky2";
    public static final String DEV_TYPE_UBASE = "UBase";
    public static final String VERSION_CN = "versionInfo_cn.txt";
    /**
     * Unlike their neighbours, these are not final, so any code may reassign them.
     */
    public static String VERSION_EN = "versionInfo_en.txt";
    public static String SUFFIX_IRTK_BOARD_FM = ".brd";
    public static String SUFFIX_RTK_FM = ".htb";
    public static final String SUFFIX_SOFT = ".apk";
    public static final String SOFT_NAME = "Hi-UAV";
    public static final String SOFT_CHECK_TIME = "software_check_time";
    public static final String FIRM_CHECK_TIME = "firmware_check_time";
    /**
     * These start as empty strings and can be reassigned.
     */
    public static String FM_UPDATE_VERSION_URL_CN = "";
    public static String FM_UPDATE_VERSION_URL_EN = "";
    public static String FM_DOWNLOAD_URL = "";
    public static final String FM_ROOT_PATH = "http://update.example:8888/UAV_Update/Firmware/";
    //　升级码
    public static final int UPLOAD_CODE_CANCEL = 5;
    public static final String UPLOAD_MSG_CANCEL = "upload cancel";
    public static final int UPLOAD_CODE_SUCCESS = 1;
    public static final String UPLOAD_MSG_SUCCESS = "upload success";
    public static final int UPLOAD_CODE_NO_FILE = 2;
    public static final String UPLOAD_MSG_SESSION_ERROR = "send file error";
    public static final int UPLOAD_CODE_FAIL = 3;
    public static final String UPLOAD_MSG_FAIL = "upload fail";
    public static final int UPLOAD_CODE_SERVER_ERROR = 4;
    public static final String UPLOAD_MSG_TIMEOUT = "upload timeout";
    public static final String UPLOAD_MSG_NOT_SUPPORT = "not support upload";
    public static final String UPLOAD_MSG_SHARE_INTERRUPTED = "Interrupted when waitingForRemote";
}
