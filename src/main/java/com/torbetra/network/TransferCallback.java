package com.torbetra.network;

/**
 * Handed to the native file-transfer engine, which reports to it; no Java code calls it.
 */
public interface TransferCallback {
}
