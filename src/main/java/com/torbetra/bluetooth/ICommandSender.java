/*
 * Contract for a link that writes commands and raw bytes and reads replies, with a background read
 * task that can be paused. Writes report success as a boolean.
 */
package com.torbetra.bluetooth;

/**
 * Sends commands over a link and reads its answers.
 */
public interface ICommandSender {
    void pauseReadTask();

    void resumeReadTask();

    int read(byte[] buffer, int offset, int maxlength);

    boolean sendCommand(Command command);

    boolean sendCommandAtLeastOnce(Command command);

    boolean write(String str);

    boolean write(byte[] buffer);

    boolean write(byte[] buffer, int offset, int count);
}
