/*
 * CollectProxyModel calls this from its scheduler thread and passes a TimeOutDataBean as the data.
 */
package com.qx.wz.collect.dal;

/**
 * Told each time a collector has new data; bizType names the collector (1001 assist, 1002 bt,
 * 1003 cell, 1004 location, 1005 wifi).
 */
public interface ICollectDataChangeListener<T> {
    void onCollectDataChange(int bizType, T data);
}
