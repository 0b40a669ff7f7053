/*
 * Three read states, Normal, ReConnect and PAUSE, with no attached values.
 */
package com.torbetra.model;

public enum ReadMode {
    Normal,
    ReConnect,
    PAUSE;
}
