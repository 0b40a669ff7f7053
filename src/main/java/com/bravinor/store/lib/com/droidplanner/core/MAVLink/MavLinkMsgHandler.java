/*
 * Each received message goes first to the parameter, waypoint and firmware managers in that order;
 * the first one that returns true consumes it. Otherwise a switch on msgid copies the fields into
 * the Drone's sub-objects, into the EntityState singleton, or into ParamEntity preferences. Some
 * cases also raise drone events, post EventBus events or send local broadcasts.
 * DroidPlannerApp.onCreate must have run first, because several cases read its static context and
 * Entity.broadcast. isFirst is static, so it is shared by every handler instance.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import android.content.Intent;

import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.MavlinkSensors;
import com.bravinor.store.lib.mavlink.Messages.ApmModes;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_ack;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_work_information;
import com.bravinor.store.lib.mavlink.common.*;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Dispatches every received message: first to the parameter, mission and firmware managers, then
 * into the drone variables, whose setters raise the drone events.
 */
public class MavLinkMsgHandler {

    /**
     * Set before a new connection: the next heartbeat is taken as the first one, and its system
     * and component ids become the drone's.
     */
    public static boolean isFirst = true;

    /**
     * Bit 7 of heartbeat base_mode.
     */
    private static final int MAV_MODE_FLAG_SAFETY_ARMED = 128;
    private static final int MAV_STATE_ACTIVE = 4;

    /**
     * All state updates and events from this handler go to this one drone.
     */
    private final Drone drone;

    public MavLinkMsgHandler(Drone drone) {
        this.drone = drone;
    }

    public void receiveData(MAVLinkMessage msg) {
        // Order matters: a message claimed here never reaches the switch, so if a manager consumes
        // a MISSION_ITEM, the seq-0 home handling below does not see it.
        if (drone.getParameters().processMessage(msg)) {
            return;
        }
        if (drone.getWaypointManager().processMessage(msg)) {
            return;
        }
        if (drone.getFirmwareManager().processMessage(msg)) {
            return;
        }

        switch (msg.msgid) {
            case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
                msg_heartbeat heartbeat = (msg_heartbeat) msg;
                // Only the first heartbeat after isFirst was set decides sysid and compid; later
                // heartbeats from other ids still update type and state but do not change the
                // target.
                if (isFirst) {
                    isFirst = false;
                    drone.setSysid(heartbeat.sysid);
                    drone.setCompid(heartbeat.compid);
                }
                drone.setType(heartbeat.type);
                drone.getState().setArmed((heartbeat.base_mode & MAV_MODE_FLAG_SAFETY_ARMED) != 0);
                // The mask reads custom_mode as an unsigned 32-bit number, so a raw -1 becomes
                // 4294967295 before the mode lookup.
                drone.getState().setMode(ApmModes.getMode(heartbeat.custom_mode & 0xffffffffL));
                // Only the ACTIVE state counts as flying; standby, critical and every other status
                // set it false.
                drone.getState().setIsFlying(heartbeat.system_status == MAV_STATE_ACTIVE);
                // Called after the state fields are updated, so whatever runs on the heartbeat
                // sees this message's armed, mode and flying values.
                drone.getHeartBeat().onHeartbeat(heartbeat);
                break;
            case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS:
                msg_sys_status sysStatus = (msg_sys_status) msg;
                // Voltage is read as unsigned millivolts, so 25200 gives 25.2 V; current is in 10
                // mA units, so 1500 gives 15.0 A; battery_remaining is passed raw.
                drone.getBattery().setBatteryState((sysStatus.voltage_battery & 0xffff) / 1000.0,
                        sysStatus.battery_remaining, sysStatus.current_battery / 100.0);
                drone.getBattery().setSensors(new MavlinkSensors(sysStatus.onboard_control_sensors_present),
                        new MavlinkSensors(sysStatus.onboard_control_sensors_enabled),
                        new MavlinkSensors(sysStatus.onboard_control_sensors_health));
                break;
            case msg_vibration.MAVLINK_MSG_ID_VIBRATION:
                msg_vibration vibration = (msg_vibration) msg;
                drone.getVibration().setVibration(vibration.vibration_x, vibration.vibration_y, vibration.vibration_z);
                break;
            case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
                msg_gps_raw_int gps = (msg_gps_raw_int) msg;
                // The masks read the fields as unsigned, so a satellite count byte of -1 becomes
                // 255 rather than a negative number.
                drone.getGps().setGpsState(gps.fix_type, gps.satellites_visible & 0xff, gps.eph & 0xffff);
                // time_usec is in microseconds; dividing by 1000 stores milliseconds in the static
                // Entity.GPS_TIME.
                Entity.GPS_TIME = gps.time_usec / 1000;
                break;
            case msg_gps2_raw.MAVLINK_MSG_ID_GPS2_RAW:
                msg_gps2_raw gps2 = (msg_gps2_raw) msg;
                drone.getGps().setGps2State(gps2.fix_type, gps2.satellites_visible & 0xff, gps2.dgps_age);
                break;
            case msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT:
                msg_global_position_int position = (msg_global_position_int) msg;
                // Positions arrive in 1e-7 degree units: 301234567 becomes 30.1234567. The same
                // value goes to the drone's GPS and, as a new LatLong, to EntityState.
                drone.getGps().setPosition(position.lat / 1E7, position.lon / 1E7);
                EntityState.getInstance().dronePosition = new LatLong(position.lat / 1E7, position.lon / 1E7);
                break;
            case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
                msg_attitude attitude = (msg_attitude) msg;
                // Attitude arrives in radians.
                drone.getOrientation().setRollPitchYaw(Math.toDegrees(attitude.roll),
                        Math.toDegrees(attitude.pitch), Math.toDegrees(attitude.yaw));
                break;
            case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
                msg_vfr_hud hud = (msg_vfr_hud) msg;
                drone.getAltitude().setAltitude(hud.alt);
                drone.getThrottle().setThrottle(hud.throttle);
                drone.getSpeed().setSpeedState(hud.groundspeed, hud.airspeed, hud.climb);
                break;
            case msg_nav_controller_output.MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT:
                // the altitude the vehicle is heading for: where it is plus what is left to climb
                float target = (float) (drone.getAltitude().getAltitude() + ((msg_nav_controller_output) msg).alt_error);
                // The exact float comparison skips the setter when nothing changed, so it only
                // runs for a new target.
                if (target != drone.getTargetAlititude().getAlititude()) {
                    drone.getTargetAlititude().setAlititude(target);
                }
                break;
            case msg_statustext.MAVLINK_MSG_ID_STATUSTEXT:
                String text = ((msg_statustext) msg).getText();
                // Calibration gets the text first; only text it does not claim becomes a warning.
                if (!drone.getCalibrationSetup().processMessage(text)) {
                    drone.getState().setWarning(text);
                }
                break;
            case msg_rc_channels_raw.MAVLINK_MSG_ID_RC_CHANNELS_RAW:
                drone.getRC().setRcInputValues((msg_rc_channels_raw) msg);
                break;
            case msg_rc_channels.MAVLINK_MSG_ID_RC_CHANNELS:
                msg_rc_channels channels = (msg_rc_channels) msg;
                // The message object itself is kept, so readers of EntityState see every field of
                // the latest RC_CHANNELS.
                EntityState.getInstance().rcChannels = channels;
                // rssi is read as unsigned 0-255: 0 means no signal, 1-49 weak, 50 and above no
                // event. The event repeats on every message while the condition holds.
                int rssi = channels.rssi & 0xff;
                if (rssi == 0) {
                    drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.REMOTE_CONTROL_SIGNAL_MISS);
                } else if (rssi < 50) {
                    drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SIGNAL_WEAK);
                }
                break;
            case msg_servo_output_raw.MAVLINK_MSG_ID_SERVO_OUTPUT_RAW:
                drone.getRC().setRcOutputValues((msg_servo_output_raw) msg);
                break;
            case msg_scaled_imu2.MAVLINK_MSG_ID_SCALED_IMU2:
                drone.getScaledImu2().setImu2((msg_scaled_imu2) msg);
                drone.getMagnetometer().newData((msg_scaled_imu2) msg);
                break;
            case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM:
                msg_mission_item item = (msg_mission_item) msg;
                // Only seq 0 (home, as requested by MavLinkHomePosition) is used here; other items
                // are ignored in this switch.
                if (item.seq == 0) {
                    drone.getHome().setHome(item);
                }
                break;
            case msg_mission_item_breakpoint.MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT:
                // Stored as a new object built from the received message, not as a reference to
                // it.
                EntityState.breakPoint = new msg_mission_item_breakpoint((msg_mission_item_breakpoint) msg);
                break;
            case msg_mission_item_workspace.MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE:
                processWorkspaceItem((msg_mission_item_workspace) msg);
                break;
            case msg_rally_point.MAVLINK_MSG_ID_RALLY_POINT:
                msg_rally_point rally = (msg_rally_point) msg;
                // Points are fetched one at a time: with count 3, idx 0 requests 1, idx 1 requests
                // 2, and idx 2 posts MAP_SHOW_RALLY_POINT. A repeated idx is appended again to
                // both lists.
                drone.getRallyPointStats().setRallyPointNumber(rally.count);
                RallyPoint rallyPoint = new RallyPoint(rally.lat, rally.lng, rally.idx);
                EntityState.getInstance().rallyPoints.add(rallyPoint);
                drone.getRallyPointStats().add(rallyPoint);
                if (rally.idx + 1 < rally.count) {
                    MavLinkWaypoint.requestRallyPoint(drone, rally.idx + 1);
                } else {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
                }
                break;
            case msg_mission_message.MAVLINK_MSG_ID_MISSION_ITEM:
                msg_mission_message message = (msg_mission_message) msg;
                drone.getDroidMessage().setLevel(message.level);
                drone.getDroidMessage().setBreak_point_status(message.break_point_status);
                drone.getDroidMessage().setCmd_index(message.cmd_index);
                drone.getDroidMessage().setReason(message.break_point_reason);
                drone.getDroidMessage().setPump(message.pump);
                // The firmware version is kept both in memory and in preferences, so it survives
                // the connection.
                EntityState.getInstance().firmwareVersion = message.getFirmwareVersion();
                ParamEntity.getInstance(DroidPlannerApp.context).setFirmwareVersion(message.getFirmwareVersion());
                break;
            case msg_prompt.MAVLINK_MSG_ID:
                msg_prompt prompt = (msg_prompt) msg;
                // The arguments follow setFlowAndRate's order, command3 sixth and command7 and
                // command8 last, not the field numbering; reordering them changes which value
                // lands where.
                drone.getFlow().setFlowAndRate(prompt.command1, prompt.command2, prompt.command4,
                        prompt.command5, prompt.command6, prompt.command3, prompt.command7, prompt.command8);
                break;
            case msg_serial_number_item.MAVLINK_MSG_ID:
                msg_serial_number_item serial = (msg_serial_number_item) msg;
                // Stored before the event, so listeners for SERIAL_NUMBER can read the new value
                // from ParamEntity.
                ParamEntity.getInstance(DroidPlannerApp.context).setSerialNumber(formatSerial(serial));
                drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SERIAL_NUMBER);
                break;
            case msg_autonomous_work.MAVLINK_MSG_ID_AUTONOMOUS_WORK:
                msg_autonomous_work work = (msg_autonomous_work) msg;
                drone.getWork().setAutonomousWork(work.afly_dis, work.awork_dis, work.awork_area,
                        work.awork_total_time, work.awork_flow, work.awork_msg3);
                // The same EntityState fields are also written by WORK_INFORMATION, so whichever
                // message arrived last wins.
                EntityState.getInstance().fly_dis = work.afly_dis;
                EntityState.getInstance().work_dis = work.awork_dis;
                break;
            case msg_work_information.MAVLINT_MSG_ID_WORK_INFORMATION:
                msg_work_information information = (msg_work_information) msg;
                EntityState.getInstance().fly_dis = information.fly_dis;
                EntityState.getInstance().work_dis = information.work_dis;
                EntityState.getInstance().work_area = information.work_area;
                // Sent after the three fields are written, so receivers read current values; it
                // needs Entity.broadcast from DroidPlannerApp.onCreate.
                Entity.broadcast.sendBroadcast(new Intent("CURRENT_WORKING_AREA"));
                break;
            case msg_obstacle_avoidance.MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE:
                msg_obstacle_avoidance avoidance = (msg_obstacle_avoidance) msg;
                // The distance is read as unsigned 16-bit and divided by 100, so a raw 250 becomes
                // 2.5.
                drone.getAvoidance().setAvoidance(avoidance.type, (avoidance.diatance & 0xffff) / 100f,
                        avoidance.status);
                break;
            case msg_battery_zf_t.MAVLINK_MSG_ID_BATTERY_ZF:
                msg_battery_zf_t battery = (msg_battery_zf_t) msg;
                // Two packs report alike: type is the pack's cell count, plus 32 for the second pack (the
                // battery screens show type - 32 cells for it); scaled as BatteryZF scales them (V, degrees).
                float[] cells = new float[battery.vcc.length];
                for (int i = 0; i < cells.length; i++) {
                    // Each raw cell value is divided by 1000, so 3850 becomes 3.85.
                    cells[i] = battery.vcc[i] / 1000.0f;
                }
                EntityState pack = EntityState.getInstance();
                // Example: type 12 fills the first pack's fields; type 44 is above 32 and fills
                // the second pack's.
                if ((battery.type & 0xff) <= 32) {
                    pack.totalVcc1 = (battery.total_vcc & 0xffff) / 1000.0f;
                    pack.relativeSur1 = battery.relative_sur;
                    pack.temperature1 = battery.temperature / 10.0f;
                    pack.life1 = battery.life;
                    pack.reserved1 = battery.reserved;
                    pack.type1 = battery.type & 0xff;
                    pack.vccArray1 = cells;
                } else {
                    pack.totalVcc2 = (battery.total_vcc & 0xffff) / 1000.0f;
                    pack.relativeSur2 = battery.relative_sur;
                    pack.temperature2 = battery.temperature / 10.0f;
                    pack.life2 = battery.life;
                    pack.reserved2 = battery.reserved;
                    pack.type2 = battery.type & 0xff;
                    pack.vccArray2 = cells;
                }
                // BatteryZF gets the raw, unscaled values and applies its own scaling.
                drone.getBatteryZF().setBatteryZFState(battery.total_vcc, battery.relative_sur,
                        battery.current_bat, battery.temperature, battery.group_status, battery.vcc,
                        battery.life, battery.reserved, battery.type);
                break;
            case msg_breakpoint_and_projectpoint.MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT:
                msg_breakpoint_and_projectpoint point = (msg_breakpoint_and_projectpoint) msg;
                drone.getBreakPointAndProjectPoint().setPointState(point.pointId, point.pointCRC, point.type);
                break;
            case msg_nofly_zone_ack.MAVLINK_MSG_ID_NOFLY_ZONE_ACK:
                msg_nofly_zone_ack noflyAck = (msg_nofly_zone_ack) msg;
                // The id and version are stored before the post, so subscribers can read them from
                // EntityState; ofs travels as an int extra.
                EntityState.getInstance().nofly_ack_id = noflyAck.id;
                EntityState.getInstance().nofly_ack_version = noflyAck.version;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GET_VALUE_NOFLY_ZONE_ACK)
                        .putExtra(MessageEventBusType.EXTRA_NOFLY_ZONE_ACK, (int) noflyAck.ofs));
                break;
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:
                // Only an ack whose command equals msg_clear_work_information's id raises
                // CLEAR_WORK_INFORMATION; other acks are ignored here.
                if (((msg_command_ack) msg).command == msg_clear_work_information.MAVLINK_MSG_ID) {
                    drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.CLEAR_WORK_INFORMATION);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Work-area vertices arrive one per request; once AREAPOINT_TOTAL of them are in, the work
     * area is complete.
     */
    private void processWorkspaceItem(msg_mission_item_workspace msg) {
        Waypoint waypoint = new Waypoint();
        // x and y arrive in 1e-7 degree units; z is used as it is for the altitude.
        waypoint.setCoordinate(new LatLongAlt(msg.x / 1E7, msg.y / 1E7, msg.z));
        EntityState state = EntityState.getInstance();
        // Only the next expected seq is appended: with 3 items stored, seq 3 is added, while a
        // repeated seq 2 or an early seq 5 is dropped.
        if (msg.seq == state.missionWorkSpace.getMissionItems().size()) {
            state.missionWorkSpace.addMissionItem(waypoint);
        }
        // AREAPOINT_TOTAL is a stored string parsed on every item; a value that is not numeric
        // makes Double.valueOf throw NumberFormatException.
        double total = Double.valueOf(ParamEntity.getInstance(DroidPlannerApp.context).get_AREAPOINT_TOTAL());
        // Uses >=, so once the total is reached, every later item, even a dropped duplicate,
        // raises MISSION_WK_RECEIVED again; a total of 0 raises it on the first item.
        if (state.missionWorkSpace.getMissionItems().size() >= total) {
            drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_WK_RECEIVED);
        }
    }

    /**
     * The serial number as the six identity fields in a row; the marker bytes bo and ying must
     * be 'b' and 'y' for the reply to count.
     */
    private static String formatSerial(msg_serial_number_item msg) {
        // Without both markers the stored serial becomes "N/A".
        if (msg.bo != 'b' || msg.ying != 'y') {
            return "N/A";
        }
        // Fields are unsigned 16-bit and zero-padded: 1, 5, 2, 7, 12, 345 give
        // "10502007001200345". A value wider than its pad is not cut, which shifts the later
        // digits. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d%02d%02d%03d%04d%05d", msg.imp_edi & 0xffff, msg.imu_ide & 0xffff,
                msg.des_ver & 0xffff, msg.har_pro_bat & 0xffff, msg.har_pro_time & 0xffff, msg.fli_con_seq & 0xffff);
    }
}
