package com.meldara.code.dev;

public class ZHDEncrypt {
	static {
		ZHDCodeBase.initLibrary();
	}
	/**
	 * 算法
	 * @param code 未加密的政坤码
	 * @return 加密后的政坤码
	 */
	public static native String compute(String code);
}
