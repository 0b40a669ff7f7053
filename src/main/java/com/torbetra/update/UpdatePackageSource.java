/*
 * Numbered sources of update files, with a lookup from number back to constant.
 */
package com.torbetra.update;

import java.util.HashMap;

/**
 * UpdatePackageSource类：更新文件来源
 * 
 */
public enum UpdatePackageSource {
	USB_DISK(1), HPC_FTP_UPLOAD(2), RTK_NETWORK(3);

	/**
	 * Filled by each constructor; created lazily because constant constructors run before the
	 * enum's other static initializers.
	 */
	private static HashMap<Integer, UpdatePackageSource> mappings;

	private int intValue;

	private UpdatePackageSource(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public static UpdatePackageSource forValue(int value) {
		UpdatePackageSource enumMapping = getMappings().get(value);
		// Unknown numbers fall back to RTK_NETWORK, e.g. 7 gives RTK_NETWORK.
		return enumMapping == null ? RTK_NETWORK : enumMapping;
	}

	private synchronized static HashMap<Integer, UpdatePackageSource> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, UpdatePackageSource>();
		}
		return mappings;
	}

	public int getValue() {
		return this.intValue;
	}
}
