/*
 * Builds the MAVLink parameter messages (a list request, a read by name or by index, and a write),
 * addresses each to the drone's current system and component ids, packs it and passes it to the
 * drone's link. Every method sends once and returns, and none of them reads a reply.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;
import com.bravinor.store.lib.mavlink.common.msg_param_request_list;
import com.bravinor.store.lib.mavlink.common.msg_param_request_read;
import com.bravinor.store.lib.mavlink.common.msg_param_set;

/**
 * Parameter requests and writes.
 */
public class MavLinkParameters {

    public static void requestParametersList(Drone drone) {
        msg_param_request_list msg = new msg_param_request_list();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void sendParameter(Drone drone, Parameter parameter) {
        msg_param_set msg = new msg_param_set();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.setParam_Id(parameter.name);
        // Type and value are narrowed to the message's byte and float fields, so any precision
        // beyond a float's is lost.
        msg.param_type = (byte) parameter.type;
        msg.param_value = (float) parameter.value;
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void readParameter(Drone drone, String name) {
        msg_param_request_read msg = new msg_param_request_read();
        // An index of -1 tells the receiver to look the parameter up by the id set below.
        msg.param_index = -1;
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.setParam_Id(name);
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void readParameter(Drone drone, int index) {
        msg_param_request_read msg = new msg_param_request_read();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        // Indexes above 32767 wrap when cast to short.
        msg.param_index = (short) index;
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
