/*
 * Shared header fields and the unpack/pack pair that each message type implements to turn a
 * UBXPacket payload into typed fields.
 */
package com.bravinor.store.lib.util.UBX;

import java.io.Serializable;

/**
 * Base class that all messages inherit from.
 */
public abstract class UBXMessage implements Serializable {
    public int char1;
    public int char2;
    public int cla;
    public int id;
    public int length;
    
    public abstract void unpack(UBXPayload payload);
    public abstract UBXPacket pack();
}
