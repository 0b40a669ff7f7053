/*
 * Holds a reference to one MAVLink message, which the setter can replace, so the message can be
 * passed around as a single object.
 */
package com.bravinor.store.lib.com.o3dr.android.service.mavlink;

import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;

/**
 * Carries a MAVLink message to be sent to the vehicle.
 */
public class MavlinkMessageWrapper {
    /**
     * The message is neither final nor copied, so the getter returns the same object held here.
     */
    private MAVLinkMessage mavLinkMessage;

    public MavlinkMessageWrapper(MAVLinkMessage mavLinkMessage) {
        this.mavLinkMessage = mavLinkMessage;
    }

    public MAVLinkMessage getMavLinkMessage() {
        return mavLinkMessage;
    }

    public void setMavLinkMessage(MAVLinkMessage mavLinkMessage) {
        this.mavLinkMessage = mavLinkMessage;
    }
}
