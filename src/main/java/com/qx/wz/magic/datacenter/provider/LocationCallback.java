package com.qx.wz.magic.datacenter.provider;

import com.qx.wz.common.bean.QxLocation;

/**
 * Results from a location provider are delivered through this interface; providers check it for
 * null before each call.
 */
public interface LocationCallback {

    /**
     * 状态变化回调
     * @param status 状态码
     * @param msg 状态描述
     */
    void onStatusUpdate(int status, String msg);

    /**
     * 回调位置信息
     * @param qxLocation 位置
     */
    void onLocationUpdate(QxLocation qxLocation);

    /**
     * 回调NMEA语句
     * @param nmeaSentence NMEA语句
     */
    void onNmeaSentence(String nmeaSentence);

    /**
     * 回调原始消息
     * @param message 消息
     */
    void onRawMessage(String message);
}
