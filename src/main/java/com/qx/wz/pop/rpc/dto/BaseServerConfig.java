package com.qx.wz.pop.rpc.dto;

/**
 * Common type of the configs the server pushes (JSON parsed into a subclass).
 */
public class BaseServerConfig {
}
