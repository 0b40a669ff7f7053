/*
 * Pairs each device category with a numeric id and a name string, and turns an id back into its
 * constant by scanning values().
 */
package com.milafen.android.common.beans;

public enum WzDeviceCategory {
	//RTK设备
    RTK(1, "RTK"),
    //普通手机
    PHONE(2, "PHONE"),
    //自研差分盒
    SDK_DIFF_BOX(3, "SDK_DIFF_BOX"),
    //合作差分盒
    CHIP_DIFF_BOX(4, "CHIP_DIFF_BOX"), 
    //苹果手机
    IPHONE(5, "IPHONE");
	
	private int id;
	private String name;

	private WzDeviceCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public static WzDeviceCategory valueOf(int id) {
		for (WzDeviceCategory category : WzDeviceCategory.values()) {
			if (category.id == id) {
				return category;
			}
		}
		// Ids outside 1 to 5, such as 0, end here with an exception that carries no message.
		throw new IllegalArgumentException();
	}
}
