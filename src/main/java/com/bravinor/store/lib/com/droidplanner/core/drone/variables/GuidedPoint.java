/*
 * Starts a guided take-off: it switches the vehicle to the copter GUIDED mode, then sends the
 * take-off command with the requested altitude, in that order.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkModes;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkTakeoff;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.helpers.units.Altitude;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.Messages.ApmModes;

/**
 * Guided flight: a take-off switches to GUIDED and sends the take-off command.
 */
public class GuidedPoint extends DroneVariable {

    public GuidedPoint(Drone myDrone) {
        super(myDrone);
    }

    public void doGuidedTakeoff(Altitude alt) {
        // The mode change is issued first because the take-off command follows it on the same
        // link.
        MavLinkModes.changeFlightMode(myDrone, ApmModes.ROTOR_GUIDED);
        MavLinkTakeoff.sendTakeoff(myDrone, alt);
    }
}
