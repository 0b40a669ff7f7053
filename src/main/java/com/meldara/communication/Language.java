/*
 * Maps integer codes to language constants through a lazily built map that each constant's
 * constructor fills; fromCode returns None for any unregistered code, such as 7.
 */
package com.meldara.communication;

import java.util.HashMap;

enum Language {
	None(0),
	Chinese(1),
	English(2),
	UserDefine(3);

	private int code;

	public static Language fromCode(int code) {
		Language value = getCodeMap().get(code);
		if (value == null) {
			return None;//default
		} else {
			return value;
		}
	}

	private static HashMap<Integer, Language> codeMap;


	private static synchronized HashMap<Integer, Language> getCodeMap() {
		if (codeMap == null) {
			codeMap = new HashMap<>();
		}
		return codeMap;
	}
	private Language(int code) {
		this.code = code;
		getCodeMap().put(code, this);
	}
}
