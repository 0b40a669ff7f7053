/*
 * Holds the table names and column constants shared by the SQLite helpers. Waypoints and Cloudlogs
 * declare nothing of their own; each combines BaseColumns' _ID with the jsonValue column from
 * JsonColumns. NetworkTraffics names the track, type and traffic columns of the traffic table.
 */
package com.milafen.android.common.db;

import android.provider.BaseColumns;

/**
 * SQLite database base schema.
 */
public class BaseContract {

    public static final String TABLE_WAY_POINTS = "way_points";
    public static final String TABLE_CLOUD_LODS = "cloud_logs";
    public static final String TABLE_NETWORK_TRAFFICS = "network_traffics";
    public static final String TABLE_CLOUD_EXECPTION = "cloud_error_logs";


     public static interface JsonColumns {
        public static final String JSON_VALUE = "jsonValue";
    }

    public static final class Waypoints implements BaseColumns, JsonColumns {

    }

    public static final class Cloudlogs implements BaseColumns, JsonColumns {

    }

    public static final class NetworkTraffics implements BaseColumns {

        public static final String TRACK_ID = "track_id";
        public static final String TYPE = "type";
        public static final String TRAFFICS = "traffics";

        /**
         * Codes stored in the type column; countNetworkTraffics filters rows by one of these
         * values together with a track id.
         */
        public static final int TYPE_HTTP_DOWNLINK = 1;
        public static final int TYPE_HTTP_UPLINK = 2;
        public static final int TYPE_SOCKET_DOWNLINK = 3;
        public static final int TYPE_SOCKET_UPLINK = 4;

    }
}
