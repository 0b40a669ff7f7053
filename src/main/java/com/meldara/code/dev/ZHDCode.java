package com.meldara.code.dev;

import java.util.Date;

/**
 * 政坤码
 *
 */
public class ZHDCode {
	/**
	 * 设备类型
	 */
	public DeviceType type;
	/**
	 * 未加密的设备串号
	 */
	public String device;
	/**
	 * 授权到期日。20140101格式
	 */
	public Date deadline;
	/**
	 * 是否有效，false或已过期，true未过期
	 */
	public boolean checked;
}
