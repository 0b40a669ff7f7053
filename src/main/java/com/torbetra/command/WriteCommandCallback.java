/*
 * cmd names the written setting, and result is the receiver's answer code.
 */
package com.torbetra.command;


/**
 * Receives the receiver's answer to a written setting.
 */
public interface WriteCommandCallback {
    void onWriteResults(String cmd, int result);
}
