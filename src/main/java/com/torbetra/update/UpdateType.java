/*
 * Update file types, each with a fixed number for converting in both directions.
 */
package com.torbetra.update;

/**
 * 升级文件类型
 *
 */
public enum UpdateType {
	/**
	 * RTK固件
	 */
	RTKFirmware(0),
	/**
	 * 主板升级固件
	 */
	BoardFirmware(1),
	/**
	 * 电台固件
	 */
	RadioFirmware(2),
	/**
	 * 网络通讯固件
	 */
	NetFirmware(3),
	/**
	 * 软件升级安装包
	 */
	Software(4),
    /**
     * 其他升级文件
     */
    Otherfile(5),
	/**
	 * 未知
	 */
	Unknown(255);
	
	private int value;
	
	private UpdateType(int value){ 
		this.value = value;
	} 

	public static UpdateType forValue(int value) {
		// Matches by number through equals(int), e.g. 4 gives Software; a number without a
		// constant, such as 9, gives Unknown.
		for(UpdateType type : UpdateType.values()){
			if(type.equals(value)){
				return type;
			}
		}
		return UpdateType.Unknown; 
	}

	/**
	 * Overloads rather than overrides Object.equals, comparing only the numeric value.
	 */
	public boolean equals(int value) {
		return this.value == value;
	}

	public boolean equals(UpdateType update) {
		return this.value == update.value;
	}
	
	public int getValue(){
		return this.value; 
	}
}
