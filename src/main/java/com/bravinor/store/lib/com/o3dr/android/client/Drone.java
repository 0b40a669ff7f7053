/*
 * Adapts the MAVLink-side drone model into the property objects the screens read, and turns screen
 * actions into calls on that model or MAVLink packets. Most getters build a new property object
 * from the model's values at call time; getAvoidance and getWork instead hand back the model's own
 * objects. The constructor registers this object as the model's listener, onDroneEvent copies the
 * work area when it arrives, and getMissionWork hands out copies of that copy. Flight length and
 * distance are never read from the drone: they are plain counters that callers add to, set and
 * clear.
 */
package com.bravinor.store.lib.com.o3dr.android.client;

import android.content.Context;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MAVLinkStreams;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.AutonomousWork;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.Avoidance;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.Home;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.service.MAVLinkClient;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.ChangeSpeed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.ReturnToLaunch;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.Takeoff;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.YawCondition;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Altitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Attitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Battery;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.BatteryZF;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.DroidMessage;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Flow;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Gps;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.HomePoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Speed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.State;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.TargetAlititude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Throttle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Type;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Vibration;
import com.bravinor.store.lib.com.o3dr.android.service.mavlink.MavlinkMessageWrapper;
import com.bravinor.store.lib.mavlink.Messages.ApmModes;
import com.bravinor.store.lib.mavlink.common.msg_command_long;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;

import java.util.List;

/**
 * The drone as the screens see it: state as property objects built from the MAVLink-side drone,
 * and the actions the screens ask for. It also keeps the flight distances the map adds up.
 */
public class Drone implements DroneInterfaces.OnDroneListener {

    /**
     * MAV_CMD_COMPONENT_ARM_DISARM.
     */
    private static final short CMD_ARM_DISARM = 400;

    /**
     * Every query and action goes through this model; the constructor registers this object as its
     * listener.
     */
    private final com.bravinor.store.lib.com.droidplanner.core.model.Drone drone;
    /**
     * Holds the last work area received; only onDroneEvent refills it, and it is never handed out
     * directly, since getMissionWork returns a copy.
     */
    private final Mission missionWork = new Mission();
    /**
     * Running sum of the lengths passed to addFlightLenght; only clearLenght zeroes it.
     */
    private double flightLength;
    /**
     * Holds the last value passed to setDistance; clearDistance zeroes it.
     */
    private double distance;
    /**
     * Set only by setIsCalibrating; getState ORs it with the model's own calibration flag, so
     * either one reports calibrating.
     */
    private boolean isCalibrating;

    public Drone(Context context) {
        // Builds the model through MAVLinkClient.createDrone and then runs the other constructor,
        // so the listener is registered on either path.
        this(MAVLinkClient.createDrone(context));
    }

    public Drone(com.bravinor.store.lib.com.droidplanner.core.model.Drone drone) {
        this.drone = drone;
        // Without this registration onDroneEvent never runs, and getMissionWork stays empty.
        drone.addDroneListener(this);
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event,
                             com.bravinor.store.lib.com.droidplanner.core.model.Drone source) {
        // Every other event type is ignored here.
        if (event == DroneInterfaces.DroneEventsType.MISSION_WK_RECEIVED) {
            // The work area arrives in EntityState.missionWorkSpace, which the screens clear
            // before they read getMissionWork, so a copy is kept here.
            missionWork.update(EntityState.getInstance().missionWorkSpace.getMissionItems());
        }
    }

    // ---------------------------------------------------------------- link

    public boolean isConnected() {
        return drone.isConnected();
    }

    public void toggleConnection() {
        // Unlike disconnect, this toggles without first checking the current connection state.
        drone.getMavClient().toggleConnectionState();
    }

    public void disconnect() {
        // The check stops disconnect from toggling a link that the client reports as not
        // connected.
        if (drone.getMavClient().isConnected()) {
            drone.getMavClient().toggleConnectionState();
        }
    }

    public byte getSysid() {
        return drone.getSysid();
    }

    public byte getCompid() {
        return drone.getCompid();
    }

    public MAVLinkStreams.MAVLinkOutputStream getMavClient() {
        return drone.getMavClient();
    }

    public void sendMavlinkMessage(MavlinkMessageWrapper wrapper) {
        // pack() builds the packet from the wrapped message, which then goes out through the same
        // client as every other action here.
        drone.getMavClient().sendMavPacket(wrapper.getMavLinkMessage().pack());
    }

    // ---------------------------------------------------------------- actions

    public void arm(boolean arm) {
        // A COMMAND_LONG addressed to the drone's own system and component ids; param1 is 1 to arm
        // and 0 to disarm, and the other params keep their defaults.
        msg_command_long msg = new msg_command_long();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.command = CMD_ARM_DISARM;
        msg.param1 = arm ? 1 : 0;
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public void changeVehicleMode(VehicleMode mode) {
        // The VehicleMode number is converted to the ApmModes value that the model's state takes.
        drone.getState().changeFlightMode(ApmModes.getMode(mode.getMode()));
    }

    /**
     * Writes each parameter to the drone; false when the drone is not connected.
     */
    public boolean writeParameters(Parameters parameters) {
        // Checked before the loop, so nothing is sent while disconnected; an empty parameter set
        // still returns true when connected.
        if (!isConnected()) {
            return false;
        }
        for (Parameter parameter : parameters.getParameters()) {
            // Each screen-side parameter is rebuilt as the core Parameter with the same name,
            // value and type, and sent one at a time.
            drone.getParameters().sendParameter(new com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter(
                    parameter.getName(), parameter.getValue(), parameter.getType()));
        }
        return true;
    }

    public void refreshParameters() {
        drone.getParameters().refreshParameters();
    }

    /**
     * Asks the drone for its mission (and, with the reissue protocol, its work area).
     */
    public void loadWaypoints() {
        // Nothing is returned here; getMission reads the model's mission, not the result of this
        // call.
        drone.getWaypointManager().getWaypoints();
    }

    /**
     * Uploads mission items through the waypoint manager that Entity.UPDATE_MISSION_METHOD picks.
     */
    public void writeWaypoints(List<msg_mission_item> items) {
        drone.getWaypointManager().writeWaypoints(items);
    }

    /**
     * Uploads the work-area points: their number as AREAPOINT_TOTAL, then each point.
     */
    public void writeWorkSpace(List<MissionItem> items) {
        // The count goes out before the items, and both calls take the list size, so the list must
        // hold the whole work area; an empty list sends a count of 0.
        MavLinkWaypoint.sendWorkSpaceCount(drone, items.size());
        MavLinkWaypoint.sendWorkSpaceItems(drone, items, items.size());
    }

    public void startIMUCalibration() {
        drone.startIMUCalibration();
    }

    public void sendIMUCalibrationAck(int step) {
        drone.sendIMUCalibrationAck(step);
    }

    /**
     * Marks a calibration page as open; getState reports calibrating while it is.
     */
    public void setIsCalibrating(boolean isCalibrating) {
        // Changes only this local flag; nothing is sent to the drone.
        this.isCalibrating = isCalibrating;
    }

    // ---------------------------------------------------------------- state

    public State getState() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.State state = drone.getState();
        // The vehicle type is passed with the mode number because the mode lookup depends on it.
        VehicleMode mode = VehicleMode.getVehicleMode((int) state.getMode().getNumber(), getType().getDroneType());
        // Calibrating is true if either this page flag or the model's calibration setup says so;
        // the calibration message always comes from the model.
        return new State(isConnected(), mode, state.isArmed(), state.isFlying(), state.getWarning(),
                drone.getCalibrationSetup().getMessage(), isCalibrating || drone.getCalibrationSetup().isCalibrating());
    }

    public Type getType() {
        // MAV_TYPE: 1 fixed wing; 2 quadrotor, 13 hexarotor, 14 octorotor and the other rotorcraft.
        int type = drone.getType();
        // Only -1 gives unknown; 1 gives plane, and every other value gives copter, for example 2
        // or 13.
        if (type == -1) {
            return new Type(Type.TYPE_UNKNOWN);
        }
        return new Type(type == 1 ? Type.TYPE_PLANE : Type.TYPE_COPTER);
    }

    public Gps getGps() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.GPS gps = drone.getGps();
        // Without a valid position the position is null, so callers must check it; EPH, satellite
        // count and fix type are passed through either way.
        LatLong position = gps.isPositionValid() ? new LatLong(gps.getLatitude(), gps.getLongitude()) : null;
        return new Gps(position, gps.getGpsEPH(), gps.getSatCount(), gps.getFixTypeNumeric());
    }

    public Battery getBattery() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.Battery battery = drone.getBattery();
        // The three sensor sets are passed on as the model holds them, so they share those
        // objects.
        return new Battery(battery.getBattVolt(), battery.getBattRemain(), battery.getBattCurrent(),
                battery.getSensorsPresent(), battery.getSensorsEnabled(), battery.getSensorsHealth());
    }

    public BatteryZF getBatteryZF() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.BatteryZF b = drone.getBatteryZF();
        // The arguments follow the BatteryZF constructor's parameter order, so reordering either
        // side mixes up the values.
        return new BatteryZF(b.getTotalVcc(), b.getRelativeSur(), b.getCurrentBat(), b.getTemperature(),
                b.getGroupStatus(), b.getVccArray(), b.getLife(), b.getReserved(), b.getType());
    }

    public Flow getFlow() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.Flow f = drone.getFlow();
        return new Flow(f.getTime(), f.getStartTime(), f.getFlow(), f.getFlowrate(), f.getAcresValue(),
                f.getYunwangData(), f.getFlow2(), f.getFlowrate2());
    }

    public Speed getSpeed() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.Speed s = drone.getSpeed();
        return new Speed(s.getVerticalSpeed(), s.getGroundSpeed(), s.getAirSpeed());
    }

    public Altitude getAltitude() {
        // Takes values from two model sources: the current altitude, and the target from the
        // model's TargetAlititude object.
        return new Altitude(drone.getAltitude().getAltitude(), drone.getTargetAlititude().getAlititude());
    }

    public TargetAlititude getTargetAlititude() {
        return new TargetAlititude(drone.getTargetAlititude().getAlititude());
    }

    public Attitude getAttitude() {
        return new Attitude(drone.getOrientation().getRoll(), drone.getOrientation().getPitch(),
                drone.getOrientation().getYaw());
    }

    public Throttle getThrottle() {
        return new Throttle(drone.getThrottle().getThrottle());
    }

    /**
     * -1 on each axis means no VIBRATION message has arrived yet.
     */
    public Vibration getVibration() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.Vibration v = drone.getVibration();
        return new Vibration(v.getX(), v.getY(), v.getZ());
    }

    public DroidMessage getDroidMessage() {
        com.bravinor.store.lib.com.droidplanner.core.drone.variables.DroidMessage m = drone.getDroidMessage();
        return new DroidMessage(m.getPump(), m.getLevel(), m.getBreak_point_status(), m.getCmd_index(),
                m.getReason(), m.getVoltage_coefficient());
    }

    public Avoidance getAvoidance() {
        // Returns the model's own object rather than a copy, so a change made through it acts on
        // the model.
        return drone.getAvoidance();
    }

    public AutonomousWork getWork() {
        return drone.getWork();
    }

    public HomePoint getHomePoint() {
        Home home = drone.getHome();
        // An invalid home gives an empty HomePoint rather than null.
        return home.isValid() ? new HomePoint(home.getLatitude(), home.getLongitude()) : new HomePoint();
    }

    /**
     * The mission last read from the drone; sequence 0 (home) is not part of it.
     */
    public Mission getMission() {
        // A new Mission on each call; fromMavlink returns null for commands it does not map, and
        // those are skipped, so the commands 22, 16, 21 give just Takeoff then Waypoint.
        Mission mission = new Mission();
        for (msg_mission_item msg : drone.getMission().getMsgMissionItems()) {
            MissionItem item = fromMavlink(msg);
            if (item != null) {
                mission.addMissionItem(item);
            }
        }
        return mission;
    }

    /**
     * The work area last read from the drone.
     */
    public Mission getMissionWork() {
        // A fresh list on each call, so callers can add or remove items without touching
        // missionWork; the item objects themselves are shared.
        Mission copy = new Mission();
        copy.update(missionWork.getMissionItems());
        return copy;
    }

    // ---------------------------------------------------------------- flight figures

    /**
     * Seconds flown since take-off.
     */
    public double getFlightTime() {
        // Read from the model's state; resetFlightTimer resets it there.
        return drone.getState().getFlightTime();
    }

    public void resetFlightTimer() {
        drone.getState().resetFlightTimer();
    }

    /**
     * Meters flown, as the map adds them up.
     */
    public double getFlightLenght() {
        return flightLength;
    }

    public void addFlightLenght(double length) {
        // Adds the length with no checks, for example 12.5 then 7.5 gives 20.0.
        flightLength += length;
    }

    public void clearLenght() {
        flightLength = 0;
    }

    /**
     * Meters from home, as the map last set it.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void clearDistance() {
        distance = 0;
    }

    /**
     * Maps command numbers to item classes using the same numbers as MissionItemType, and returns
     * null for any other command.
     */
    private static MissionItem fromMavlink(msg_mission_item msg) {
        switch (msg.command) {
            case 16: {
                Waypoint waypoint = new Waypoint();
                // param1 becomes the delay, and x, y and z become latitude, longitude and
                // altitude.
                waypoint.setDelay(msg.param1);
                waypoint.setCoordinate(new LatLongAlt(msg.x, msg.y, msg.z));
                return waypoint;
            }
            case 18: {
                Circle circle = new Circle();
                circle.setRadius(msg.param1);
                // param3 is truncated to an int, so 2.7 gives 2 turns; param1 is the radius.
                circle.setTurns((int) msg.param3);
                circle.setCoordinate(new LatLongAlt(msg.x, msg.y, msg.z));
                return circle;
            }
            case 20:
                return new ReturnToLaunch();
            case 22: {
                Takeoff takeoff = new Takeoff();
                // The takeoff altitude comes from z, not from a param field.
                takeoff.setTakeoffAltitude(msg.z);
                return takeoff;
            }
            case 115: {
                YawCondition yaw = new YawCondition();
                yaw.setAngle(msg.param1);
                // param4 is cast to a byte for the pump flag, so 5.0 gives 5.
                yaw.setOpenPump((byte) msg.param4);
                return yaw;
            }
            case 178: {
                ChangeSpeed changeSpeed = new ChangeSpeed();
                // Only param2 is read; the other params are ignored.
                changeSpeed.setSpeed(msg.param2);
                return changeSpeed;
            }
            default:
                return null;
        }
    }
}
