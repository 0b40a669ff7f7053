/*
 * Holds one int flag that is read as a per-request option; it is 0 unless set.
 */
package com.qx.wz.nlp.bean;

/**
 * Per-request options of a network location request: address_flag asks for an address too.
 */
public class ConfigBean {
    public int address_flag;
}
