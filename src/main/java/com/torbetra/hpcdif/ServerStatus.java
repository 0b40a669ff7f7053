/*
 * Fixed set of four states that a differential server link can report to its listener.
 */
package com.torbetra.hpcdif;

/**
 * State of the link to a differential server, as told to an OnServerChangedListener.
 */
public enum ServerStatus {
    LOGGED_IN, ERROR, OFFLINE, UNKNOWN
}
