package com.milafen.android.common.db;

/**
 * SQLite database RTCM schema.
 */
public class RtcmContract extends BaseContract {
}
