/*
 * Callback receiving an update command as a key plus an integer id.
 */
package com.torbetra.command;

public interface UpdateCmdCallback {
    void onUpdateCmd(String key, int id);
}
