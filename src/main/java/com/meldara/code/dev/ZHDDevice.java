package com.meldara.code.dev;

import android.content.Context;

public class ZHDDevice {
	static {
		// Shared native libraries must be loaded before any native method here runs.
		ZHDCodeBase.initLibrary();
	}
	/**
	 * 返回欣精获取的硬件信息  
	 */
	public static native int checkZhdDevice();
	/**
	 * 获取设备串号
	 * @param context
	 * @return
	 */
	public static native String getDevImei(Context context);
	/**
	 * 获取mac地址
	 * @param context
	 * @return
	 */
	public static native String getMacAddr(Context context);
	
	/**
	 * 从篇转中获取今天的日期
	 * @return 返回今天的日期格式20140101
	 */
	public static native int getCurDate();
}
