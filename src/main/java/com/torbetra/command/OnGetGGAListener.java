/*
 * obj arrives as Object, so implementers must cast it first.
 */
package com.torbetra.command;


/**
 * Receives each position fix (a GGAData) decoded from the receiver.
 */
public interface OnGetGGAListener {
    void onGetNew(Object obj);
}
