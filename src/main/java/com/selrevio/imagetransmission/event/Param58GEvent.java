/*
 * Mutable holder posted with one Param58G. The field stays null until setParam58G is called.
 */
package com.selrevio.imagetransmission.event;

import com.selrevio.imagetransmission.contract.protocol.Param58G;

/**
 * EventBus event carrying the 5.8 GHz link statistics of one frame.
 */
public class Param58GEvent {
    private Param58G mParam58G;

    public Param58G getParam58G() {
        return mParam58G;
    }

    public void setParam58G(Param58G param58G) {
        mParam58G = param58G;
    }
}
