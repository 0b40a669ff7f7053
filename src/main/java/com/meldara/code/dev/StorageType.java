package com.meldara.code.dev;

/**
 * 数据存储类型
 *
 */
public enum StorageType {
	/**
	 * 数据存储在4428芯片里
	 */
	Chip,
	/**
	 * 数据存储在ROM的zhd路径里
	 */
	ROM,
	/**
	 * 数据存储在PC的zup文件里
	 */
	File,
	/**
	 * 用于初始化，运行时不会返回
	 */
	None
}
