/*
 * obj is passed as Object; cast it to GST before reading.
 */
package com.torbetra.command;


/**
 * Receives the position errors (a GST) of each GST sentence.
 */
public interface OnGetGSTListener {
    void onGetNew(Object obj);
}
