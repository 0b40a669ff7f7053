/*
 * Maps codes 1 and 2 to HIGH and LOW through a map that each constant registers into while it is
 * constructed; fromCode falls back to HIGH for unknown codes, so fromCode(3) gives HIGH.
 */
package com.meldara.communication;

import java.util.HashMap;

enum Priority {
    HIGH(1),
    LOW(2);

    private int code;

    public static Priority fromCode(int code) {
        Priority value = getCodeMap().get(code);
        if (value == null) {
            return HIGH;//default
        } else {
            return value;
        }
    }

    private static HashMap<Integer, Priority> codeMap;


    private static synchronized HashMap<Integer, Priority> getCodeMap() {
        if (codeMap == null) {
            codeMap = new HashMap<>();
        }
        return codeMap;
    }
    private Priority(int code) {
        this.code = code;
        getCodeMap().put(code, this);
    }
    public int getCode() {
        return code;
    }

}
