/*
 * Mutable holder pairing an integer id with a Date, both public.
 */
package com.qx.wz.sdk.rtcm;

import java.util.Date;

/**
 * 云端日志记录
 */
public class CloudLogDao {
    public int id;
    public Date date;

}
