/*
 * Loads the shared native libraries, then exposes one native receiver-model query.
 */
package com.meldara.code.dev;

/**
 * 定位于导航设备接口
 */

public class GpsDevice {
	static {
		ZHDCodeBase.initLibrary();
	}
	/**
	 * 获取接收机型号
	 */
	public static native int readGnssmodule();
}
