/*
 * Gives three languages fixed codes and registers each one in a static map keyed by that code as
 * the constant is built.
 */
package com.meldara.communication;

import java.util.HashMap;

/**
 * Enumeration of the available language types.
 */
enum LanguageType {
    Chinese(1),
    English(2),
    Other(3);

    private static HashMap<Integer, LanguageType> codeMap;

    private int code;

    private LanguageType(int code) {
        this.code = code;
        getCodeMap().put(code, this);
    }

    /**
     * Made lazily because the constructors run before any static field initializer would.
     */
    private static synchronized HashMap<Integer, LanguageType> getCodeMap() {
        if (codeMap == null) {
            codeMap = new HashMap<Integer, LanguageType>();
        }
        return codeMap;
    }
}
