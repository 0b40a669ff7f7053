/*
 * Defines the text flags "1" for true and "0" for false.
 */
package com.torbetra.update;

public class BaseConstant {
	/// <summary>
	/// 更新条件
	/// </summary>
	public static final String IS_TRUE = "1";
	public static final String IS_FALSE = "0";
}
