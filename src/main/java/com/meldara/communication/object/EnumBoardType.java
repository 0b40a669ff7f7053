/*
 * Eleven board kinds with no attached codes, starting with None and Unrecognized.
 */
package com.meldara.communication.object;

public enum EnumBoardType {
    None,
    Unrecognized,
    Magellan,
    IT600,
    CSI,
    Sirf,
    Novatel,
    TD,
    Trimble,
    Ublox,
    Trimble_BD990,
}
