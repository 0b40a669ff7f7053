/*
 * Three open, closed and default states with no attached codes.
 */
package com.meldara.communication.object;

public enum EnumGGAStatus {
    GGASTATUSOPEN,
    GGASTATUSCLOSE,
    GGASTATUSDEFAULT;
}
