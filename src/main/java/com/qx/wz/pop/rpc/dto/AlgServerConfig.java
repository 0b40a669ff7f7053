package com.qx.wz.pop.rpc.dto;

/**
 * Algorithm config pushed by the server; its fields are read only by the native engine.
 */
public class AlgServerConfig extends BaseServerConfig {
}
