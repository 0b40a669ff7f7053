package com.qx.wz.cloudlog.beans;

/**
 * The cloud log module's name for the NTRIP account of acquireDsk.
 */
public class NtripAccount extends com.qx.wz.pop.rpc.dto.NtripAccount {
}
