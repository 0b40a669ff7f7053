/*
 * Mutable holder posted with one Param24G. The field stays null until setParam24G is called.
 */
package com.selrevio.imagetransmission.event;

import com.selrevio.imagetransmission.contract.protocol.Param24G;

/**
 * EventBus event carrying the 2.4 GHz link statistics of one frame.
 */
public class Param24GEvent {
    private Param24G mParam24G;

    public Param24G getParam24G() {
        return mParam24G;
    }

    public void setParam24G(Param24G param24G) {
        mParam24G = param24G;
    }
}
