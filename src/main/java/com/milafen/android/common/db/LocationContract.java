/*
 * Adds a status table name and a Status column whose stored codes are 1 for start and 2 for stop,
 * on top of the shared base constants.
 */
package com.milafen.android.common.db;

import android.provider.BaseColumns;

/**
 * SQLite database location service schema.
 */
public class LocationContract extends BaseContract {

    public static final String TABLE_STATUS = "status";

    public static final class Status implements BaseColumns {
        public static final String STATUS = "status";

        public static final int STATUS_START = 1;
        public static final int STATUS_STOP = 2;
    }
}
