/*
 * Maps the protocol strings "rest" and "string" to enum constants and back, so callers can turn a
 * configured name into a constant and read the name again.
 */
package com.qx.wz.pop.rpc.common;

/**
 * @Description 目前，支持的协议类型
 */
public enum Protocol {
    REST("rest"), STRING("string");

    private String type;

    Protocol(String type) {
        this.type = type;
    }

    /**
     * Case-sensitive linear scan of values(); an unknown name or a null argument matches nothing,
     * so the caller gets null and must check for it.
     */
    public static Protocol getProtocol(String protocolType) {
        for (Protocol r : Protocol.values()) {
            if (r.type.equals(protocolType)) {
                return r;
            }
        }
        return null;
    }

    public String getProtocolName() {
        return type;
    }

}
