/*
 * Names each positioning technique with an id from 1 to 9 and a name string; the constants are not
 * declared in id order.
 */
package com.milafen.android.common.beans;

public enum WzLocationTech {
	//指纹库定位
	FINGERPRINT(2, "FINGERPRINT"),
	//惯导定位
	INERTIAL(3, "INERTIAL"),
	//服务端
	SERVER(4, "SERVER"),
	//随机
	RANDOM(7, "RANDOM"),
	//芯片定位
    GNSS(1, "GNSS"),
    //自研差分盒件
    CHIP_DIFF(5, "CHIP_DIFF"),
    //合作差分盒件
    SDK_DIFF(6,"SDK_DIFF"),
    //RTK
    RTK(8, "RTK"),
    //人行导航
    WALKINERTIAL(9, "WALKINERTIAL");

	private String name;
	private int id;

	private WzLocationTech(int id, String name) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Matches on the stored id, not the ordinal, so declaration order does not matter: id 1
	 * returns GNSS even though it is the fifth constant. Unknown ids throw
	 * IllegalArgumentException.
	 */
	public static WzLocationTech valueOf(int id) {
		for (WzLocationTech tech : WzLocationTech.values()) {
			if (tech.id == id) {
				return tech;
			}
		}
		throw new IllegalArgumentException();
	}
}
