/*
 * Enumerates three connection states: normal, reconnecting and paused.
 */
package com.meldara.communication;

enum ConnectionState {
    /**
     * 正常
     */
    Normal,
    /**
     * 重连中
     */
    ReConnect,
    /**
     * 暂停
     */
    PAUSE,
}
