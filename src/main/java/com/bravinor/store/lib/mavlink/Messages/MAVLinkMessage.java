package com.bravinor.store.lib.mavlink.Messages;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;

import java.io.Serializable;

/**
 * Base of every message class: the source ids and the message id, plus packing to and from a
 * packet payload.
 */
public abstract class MAVLinkMessage implements Serializable {
    private static final long serialVersionUID = -7754622750478538539L;

    public int sysid;
    public int compid;
    public int msgid;

    public abstract MAVLinkPacket pack();

    public abstract void unpack(MAVLinkPayload payload);
}
