/*
 * Mutable holder for a sequence number that starts at 0.
 */
package com.selrevio.imagetransmission.contract.parser;

public class SeqEvent {
    public int mSeq;

    public SeqEvent () {
        this.mSeq = 0;
    }
}
