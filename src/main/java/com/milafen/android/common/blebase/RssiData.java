/*
 * Package-private record of one RSSI value and its capture time in milliseconds.
 */
package com.milafen.android.common.blebase;

public class RssiData {

    double rssi;
    long time;
}
