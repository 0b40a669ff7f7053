/*
 * Lists the three geodetic datums WGS84, NAD83 and NAD27, with no codes attached.
 */
package com.milafen.android.common.util.nmea.util;

public enum Datum {
  WGS84,
  NAD83,
  NAD27;
}
