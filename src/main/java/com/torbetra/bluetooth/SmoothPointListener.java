/*
 * Callback interface that receives the averaged BLH point from SmoothHelp once a smoothing run
 * completes.
 */
package com.torbetra.bluetooth;

import com.torbetra.model.BLH;

/**
 * 定义了回调方法的接口
 */
public interface SmoothPointListener<T>
{
    void onGetSmoothPoint(BLH blh);
}
