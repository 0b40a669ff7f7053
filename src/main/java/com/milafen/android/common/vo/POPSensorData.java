/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.milafen.android.common.vo;

public class POPSensorData {
}
