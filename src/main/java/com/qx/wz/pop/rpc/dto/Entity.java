package com.qx.wz.pop.rpc.dto;

/**
 * Entity of the POP location API, parsed from the reply's data; the SDK reads none of its fields.
 */
public class Entity {
}
