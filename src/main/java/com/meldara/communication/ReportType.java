/*
 * Eight report kinds with no attached codes, starting with None.
 */
package com.meldara.communication;

/**
 * Report Type.
 */
enum ReportType {
    None,
    Location,
    BaseLocation,
    Time,
    Dop,
    Ephemeris,
    SpeedAzi,
    VGK
}
