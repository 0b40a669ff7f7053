/*
 * The type of the raw sentence is left to the implementer through T.
 */
package com.torbetra.command;


/**
 * Receives each raw GGA sentence from the receiver.
 */
public interface OnGGARawListener<T> {
    void onGetNew(T data);
}
