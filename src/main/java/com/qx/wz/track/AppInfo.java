package com.qx.wz.track;

/**
 * The track module's name for the app and phone facts sent with a track.
 */
public class AppInfo extends com.milafen.android.common.beans.AppInfo {
}
