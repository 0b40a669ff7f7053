/*
 * Four login and upload states with no attached codes.
 */
package com.meldara.communication.object;

public enum EnumTrackManagerStatus {
    LOGINED,
    UNLOGIN,
    UPLOADING,
    UNUPLOAD;
}
