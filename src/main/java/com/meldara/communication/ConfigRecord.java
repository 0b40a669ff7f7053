/*
 * Holds one receiver setup entry (link mode, slot index, priority, timestamp and a ReceiverConfig)
 * and can describe and copy itself.
 */
package com.meldara.communication;

import com.meldara.communication.object.EnumDataLinkMode;

class ConfigRecord {
	public EnumDataLinkMode linkMode= EnumDataLinkMode.OuterDataLink; 
	public int slotIndex= 0; 

	public ReceiverConfig config= new ReceiverConfig(); 
	public Priority priorityLevel= Priority.HIGH ; 
	public Long timestamp;

	/** 
	 描述配置文件的参数信息
	 
	*/
	public String Describe() {
		if (config != null) {
			return String.format("%1$s - %2$s - %3$s", config.getDeviceType().name(), config.getIpString(), config.getPort());
		}
		else {
			return "";
		}
	}

	/** 
	 该功能主要用于对ConfigRecord的克隆。
	 
	 @return 该对象的克隆体。
	*/

	@Override
	public Object clone() {
		ConfigRecord record = new ConfigRecord();
		record.linkMode = linkMode;
		record.slotIndex = slotIndex;

		// The config is rebuilt through ReceiverConfig.clone, so the copy shares none of its char
		// arrays.
		record.config = (ReceiverConfig)config.clone();
		record.priorityLevel = priorityLevel;
		record.timestamp = timestamp;

		return record;
	}

}
