package com.qx.wz.cloudlog.api;

/**
 * The cloud log module's name for the common type of server-pushed configs.
 */
public class BaseServerConfig extends com.qx.wz.pop.rpc.dto.BaseServerConfig {
}
