package com.qx.wz.deviceadapter.util;

/**
 * The device adapters' name for the SDK's hex dump helper.
 */
public class HexDump extends com.qx.wz.utils.HexDump {
}
