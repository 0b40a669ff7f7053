/*
 * Runs one IMU calibration session. startCalibration sets the calibrating flag and sends the
 * command. While the flag is set, every status text goes to processMessage, which stores it,
 * raises an event and ends the session on a success or failure marker. sendAck confirms each
 * prompted step.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_command_ack;
import com.bravinor.store.lib.mavlink.common.msg_command_long;

/**
 * Accelerometer (IMU) calibration: starts it with MAV_CMD_PREFLIGHT_CALIBRATION, passes the
 * vehicle's prompts on as CALIBRATION_IMU events and confirms each step with a COMMAND_ACK.
 */
public class Calibration extends DroneVariable {
    private boolean calibrating = false;
    private String message = "";

    public Calibration(Drone drone) {
        super(drone);
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    public String getMessage() {
        return message;
    }

    public void startCalibration() {
        msg_command_long msg = new msg_command_long();
        msg.target_system = myDrone.getSysid();
        msg.target_component = myDrone.getCompid();
        msg.command = 241; // MAV_CMD_PREFLIGHT_CALIBRATION
        msg.param5 = 1;
        // Set before the packet is sent, so a status text that replies at once is already treated
        // as part of the calibration.
        calibrating = true;
        myDrone.getMavClient().sendMavPacket(msg.pack());
    }

    public void sendAck(int step) {
        msg_command_ack msg = new msg_command_ack();
        msg.command = 0;
        // The step number is cast to a byte, so values above 127 wrap; for example, 128 is sent as
        // -128.
        msg.result = (byte) step;
        myDrone.getMavClient().sendMavPacket(msg.pack());
    }

    /**
     * Takes a STATUSTEXT while calibrating; returns true when it belonged to the calibration.
     */
    public boolean processMessage(String text) {
        // Outside a session the text is left for other handlers, and the stored message keeps its
        // last value.
        if (!calibrating) {
            return false;
        }
        message = text;
        // The flight controller reports the end as "...成功" (success) or "...失败" (failed).
        boolean failed = text.contains("失败") || text.contains("FAILED");
        // A failure or success marker ends the session. Any other text is an intermediate prompt
        // and leaves the flag set.
        if (failed || text.contains("成功") || text.contains("successful")) {
            calibrating = false;
        }
        // Every calibration text raises an event; for example, "Calibration FAILED" clears the
        // flag and raises CALIBRATION_IMU_ERROR, while a prompt raises CALIBRATION_IMU.
        myDrone.notifyDroneEvent(failed
                ? DroneInterfaces.DroneEventsType.CALIBRATION_IMU_ERROR
                : DroneInterfaces.DroneEventsType.CALIBRATION_IMU);
        return true;
    }
}
