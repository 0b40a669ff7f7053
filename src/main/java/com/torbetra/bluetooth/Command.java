/*
 * Mutable state of one outgoing command. The bytes and the maximum wait are fixed at construction,
 * while the send count, last send time and response flag change as it is sent and answered.
 */
package com.torbetra.bluetooth;

/**
 * A command sent to the receiver and waited on by Receive: its bytes, how often and when it was
 * sent, how long to wait, and whether an answer has come.
 */
public class Command {
    private final byte[] command;
    private final long cmdMaxMillisecond;
    /**
     * Starts at 0 and changes only through setSendTimes; nothing here increments it.
     */
    private int sendTimes;
    private long lastTimeSendMillisecond;
    /**
     * Volatile so a response set on one thread is seen by another thread polling hasResponse.
     * Starts false.
     */
    private volatile boolean response;

    public Command(byte[] command, long cmdMaxMillisecond) {
        // The array is stored, not copied, so later changes to it are what getCommand returns.
        this.command = command;
        this.cmdMaxMillisecond = cmdMaxMillisecond;
    }

    public byte[] getCommand() {
        return command;
    }

    public long getCmdMaxMillisecond() {
        return cmdMaxMillisecond;
    }

    public int getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(int sendTimes) {
        this.sendTimes = sendTimes;
    }

    public void setLastTimeSendMillisecond(long lastTimeSendMillisecond) {
        this.lastTimeSendMillisecond = lastTimeSendMillisecond;
    }

    public boolean hasResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }
}
