/*
 * Maps a biz type code to a CollectProxyModel around a newly created model on every call. Any
 * other code, 1004 and 1005 included, yields null, so callers must check the result before
 * requesting a listener.
 */
package com.qx.wz.collect.dal;

import android.content.Context;

/**
 * Builds the collector for a biz type: 1001 assist (sensors), 1002 Bluetooth, 1003 cells. Location
 * (1004) and Wi-Fi (1005) have no collector in this SDK copy and give null.
 */
public final class CollectProxyModelFactory {

    public static CollectProxyModel build(Context context, int bizType) {
        switch (bizType) {
            case 1001:
                return new CollectProxyModel(bizType, new AssistModel(context));
            case 1002:
                return new CollectProxyModel(bizType, new BluetoothModel(context));
            case 1003:
                return new CollectProxyModel(bizType, new CellModel(context));
            default:
                return null;
        }
    }
}
