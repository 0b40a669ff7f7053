/*
 * Holds what the app knows about one drone: the link it sends through, the system and component
 * ids that address its messages, the vehicle type, and one object per group of state, each built
 * with this drone so it can reach the others and the link. Listeners registered here get every
 * event raised through notifyDroneEvent. The getters return the same objects for the drone's whole
 * life, except the mission transfer manager, which is chosen on each call.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.FirmwareManager;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MAVLinkStreams;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.WaypointManager;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.WaypointManagerNew;
import com.bravinor.store.lib.com.droidplanner.core.drone.profiles.Parameters;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.*;
import com.bravinor.store.lib.com.droidplanner.core.mission.Mission;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.util.api.Entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone: its variables, its link and its listeners.
 */
public class DroneImpl implements Drone {

    /**
     * Copy-on-write, so listeners can add or remove themselves during a notification without
     * disturbing the loop.
     */
    private final List<DroneInterfaces.OnDroneListener> droneListeners = new CopyOnWriteArrayList<>();

    private final MAVLinkStreams.MAVLinkOutputStream mavClient;
    /**
     * Messages are addressed to ids 1 and 1 until setSysid and setCompid change them.
     */
    private int sysid = 1;
    private int compid = 1;
    /**
     * Stays -1 until setType is called, so the first real type always fires a TYPE event.
     */
    private int type = -1;

    /**
     * These are built in the constructor because they need the handler or context passed in. The
     * fields set at declaration are built earlier, so any of their constructors that read
     * heartBeat, state, parameters, firmwareManager or mavClient see null.
     */
    private final HeartBeat heartBeat;
    private final State state;
    private final GPS gps = new GPS(this);
    private final Battery battery = new Battery(this);
    private final Speed speed = new Speed(this);
    private final Altitude altitude = new Altitude(this);
    private final Orientation orientation = new Orientation(this);
    private final Home home = new Home(this);
    private final Magnetometer magnetometer = new Magnetometer(this);
    private final GuidedPoint guidedPoint = new GuidedPoint(this);
    private final Calibration calibration = new Calibration(this);
    private final Parameters parameters;
    /**
     * Both transfer managers exist at the same time; getWaypointManager picks one on each call.
     */
    private final WaypointManager waypointManager = new WaypointManager(this);
    private final WaypointManagerNew waypointManagerNew = new WaypointManagerNew(this);
    private final FirmwareManager firmwareManager;
    private final Mission mission = new Mission(this);
    private final RC rc = new RC(this);
    private final ScaledImu2 scaledImu2 = new ScaledImu2(this);
    private final Flow flow = new Flow(this);
    private final DroidMessage droidMessage = new DroidMessage(this);
    private final BatteryZF batteryZF = new BatteryZF(this);
    private final AutonomousWork work = new AutonomousWork(this);
    private final Avoidance avoidance = new Avoidance(this);
    private final BreakPointAndProjectPoint breakPointAndProjectPoint = new BreakPointAndProjectPoint(this);
    private final TargetAlititude targetAlititude = new TargetAlititude(this);
    private final Throttle throttle = new Throttle(this);
    private final Vibration vibration = new Vibration(this);
    private final RallyPointStats rallyPointStats = new RallyPointStats(this);

    public DroneImpl(MAVLinkStreams.MAVLinkOutputStream mavClient, DroneInterfaces.Clock clock,
                     DroneInterfaces.Handler handler, Context context) {
        this.mavClient = mavClient;
        this.heartBeat = new HeartBeat(this, handler);
        this.state = new State(this, clock, handler);
        this.parameters = new Parameters(this, handler);
        this.firmwareManager = new FirmwareManager(this, context);
    }

    @Override
    public void addDroneListener(DroneInterfaces.OnDroneListener listener) {
        // A listener that is already present is not added twice, so each one gets a single call
        // per event.
        if (!droneListeners.contains(listener)) {
            droneListeners.add(listener);
        }
    }

    @Override
    public void removeDroneListener(DroneInterfaces.OnDroneListener listener) {
        droneListeners.remove(listener);
    }

    @Override
    public void notifyDroneEvent(DroneInterfaces.DroneEventsType event) {
        // The heartbeat object hears of a disconnect before any listener does.
        if (event == DroneInterfaces.DroneEventsType.DISCONNECTED) {
            heartBeat.onDisconnect();
        }
        // Listeners are called on the thread that raised the event.
        for (DroneInterfaces.OnDroneListener listener : droneListeners) {
            listener.onDroneEvent(event, this);
        }
    }

    @Override
    public MAVLinkStreams.MAVLinkOutputStream getMavClient() {
        return mavClient;
    }

    @Override
    public boolean isConnected() {
        // Requires both that the link reports itself connected and that heartBeat.hasHeartbeat()
        // is true; either one alone gives false.
        return mavClient.isConnected() && heartBeat.hasHeartbeat();
    }

    @Override
    public byte getSysid() {
        // Narrowed to byte for the message fields, so ids above 127 read as negative here (200
        // becomes -56), but the bits sent stay the same.
        return (byte) sysid;
    }

    @Override
    public byte getCompid() {
        return (byte) compid;
    }

    @Override
    public void setSysid(int sysid) {
        // Stored without checks; it applies to every message built after the call.
        this.sysid = sysid;
    }

    @Override
    public void setCompid(int compid) {
        this.compid = compid;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        // Only a change fires TYPE, so setting the same type again fires nothing.
        if (this.type != type) {
            this.type = type;
            notifyDroneEvent(DroneInterfaces.DroneEventsType.TYPE);
        }
    }

    @Override
    public HeartBeat getHeartBeat() {
        return heartBeat;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public GPS getGps() {
        return gps;
    }

    @Override
    public Battery getBattery() {
        return battery;
    }

    @Override
    public Speed getSpeed() {
        return speed;
    }

    @Override
    public Altitude getAltitude() {
        return altitude;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public Home getHome() {
        return home;
    }

    @Override
    public Magnetometer getMagnetometer() {
        return magnetometer;
    }

    @Override
    public GuidedPoint getGuidedPoint() {
        return guidedPoint;
    }

    @Override
    public Calibration getCalibrationSetup() {
        return calibration;
    }

    @Override
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Entity.UPDATE_MISSION_METHOD picks the transfer: 1 the reissue protocol (ids 141/142),
     * otherwise the standard one.
     */
    @Override
    public WaypointManager getWaypointManager() {
        // Read on every call, so a caller that keeps the returned manager goes on using it after
        // the setting changes.
        return Entity.UPDATE_MISSION_METHOD == 1 ? waypointManagerNew : waypointManager;
    }

    @Override
    public FirmwareManager getFirmwareManager() {
        return firmwareManager;
    }

    @Override
    public Mission getMission() {
        return mission;
    }

    @Override
    public RC getRC() {
        return rc;
    }

    @Override
    public ScaledImu2 getScaledImu2() {
        return scaledImu2;
    }

    @Override
    public Flow getFlow() {
        return flow;
    }

    @Override
    public DroidMessage getDroidMessage() {
        return droidMessage;
    }

    @Override
    public BatteryZF getBatteryZF() {
        return batteryZF;
    }

    @Override
    public AutonomousWork getWork() {
        return work;
    }

    @Override
    public Avoidance getAvoidance() {
        return avoidance;
    }

    @Override
    public BreakPointAndProjectPoint getBreakPointAndProjectPoint() {
        return breakPointAndProjectPoint;
    }

    @Override
    public TargetAlititude getTargetAlititude() {
        return targetAlititude;
    }

    @Override
    public Throttle getThrottle() {
        return throttle;
    }

    @Override
    public Vibration getVibration() {
        return vibration;
    }

    @Override
    public RallyPointStats getRallyPointStats() {
        return rallyPointStats;
    }

    @Override
    public void startIMUCalibration() {
        // Both IMU calibration calls are passed straight to the calibration object.
        calibration.startCalibration();
    }

    @Override
    public void sendIMUCalibrationAck(int step) {
        calibration.sendAck(step);
    }
}
