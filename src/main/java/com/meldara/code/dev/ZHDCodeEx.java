package com.meldara.code.dev;

public class ZHDCodeEx
{
	/**
	 * 政坤码
	 */
	public ZHDCode zhdcode;
	/**
	 * 算法因子
	 * 值可以简单包括了时间变量和其他因子，
	 * 用于动态码的算法计算(0~99999999)
	 */
	public int revalue;	
}
