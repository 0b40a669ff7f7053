/*
 * The Dop arrives as Object and needs a cast before use.
 */
package com.torbetra.command;


/**
 * Receives the dilutions of precision (a Dop) of each GSA sentence.
 */
public interface OnGetGSAListener {
    void onGetNew(Object obj);
}
