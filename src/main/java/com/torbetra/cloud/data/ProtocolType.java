/*
 * Maps each packet type to its integer code. toInt gives the code, and there is no lookup from
 * code back to type here.
 */
package com.torbetra.cloud.data;

/**
 * Packet types of the cloud protocol. The codes of the login and farm requests are those of the
 * replies that CloudClient.dispatchPacket reads; the heartbeat and exit codes are not given by any
 * reply and are placeholders.
 */
public enum ProtocolType {
    LOG_IN(515), ADD_FARM_PROJ(1043), SEARCH_FARM_PROJ_INFO(1044), SEARCH_FARM_PROJ_FILE_INFO(1045), FILES(1047),
    HEART_BEAT(1), EXIT(2);

    private final int value;

    ProtocolType(int value) {
        this.value = value;
    }

    /**
     * Returns the code given in the constructor, so LOG_IN.toInt() is 515.
     */
    public int toInt() {
        return value;
    }
}
