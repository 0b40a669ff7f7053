/*
 * Models the vehicle that every state variable is built on. Variables call notifyDroneEvent after
 * they change state. Calibration sends its packets through getMavClient and addresses them with
 * getSysid and getCompid. The get methods return one owned instance per kind of state, so all
 * parts of the app share the same objects.
 */
package com.bravinor.store.lib.com.droidplanner.core.model;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.FirmwareManager;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MAVLinkStreams;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.WaypointManager;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.profiles.Parameters;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.*;
import com.bravinor.store.lib.com.droidplanner.core.mission.Mission;

/**
 * The vehicle as the MAVLink side sees it: its link, its ids and its state variables.
 */
public interface Drone {

    void addDroneListener(DroneInterfaces.OnDroneListener listener);

    void removeDroneListener(DroneInterfaces.OnDroneListener listener);

    /**
     * Called by the state variables after they update, so listeners registered with
     * addDroneListener learn of each change.
     */
    void notifyDroneEvent(DroneInterfaces.DroneEventsType event);

    MAVLinkStreams.MAVLinkOutputStream getMavClient();

    boolean isConnected();

    /**
     * Returns a byte while the setters take an int; the values are used as the target ids of
     * outgoing commands.
     */
    byte getSysid();

    byte getCompid();

    void setSysid(int sysid);

    void setCompid(int compid);

    int getType();

    void setType(int type);

    HeartBeat getHeartBeat();

    State getState();

    GPS getGps();

    Battery getBattery();

    Speed getSpeed();

    Altitude getAltitude();

    Orientation getOrientation();

    Home getHome();

    Magnetometer getMagnetometer();

    GuidedPoint getGuidedPoint();

    Calibration getCalibrationSetup();

    Parameters getParameters();

    WaypointManager getWaypointManager();

    FirmwareManager getFirmwareManager();

    Mission getMission();

    RC getRC();

    ScaledImu2 getScaledImu2();

    Flow getFlow();

    DroidMessage getDroidMessage();

    BatteryZF getBatteryZF();

    AutonomousWork getWork();

    Avoidance getAvoidance();

    BreakPointAndProjectPoint getBreakPointAndProjectPoint();

    TargetAlititude getTargetAlititude();

    Throttle getThrottle();

    Vibration getVibration();

    RallyPointStats getRallyPointStats();

    /**
     * Both calibration entry points mirror Calibration.startCalibration and sendAck.
     */
    void startIMUCalibration();

    void sendIMUCalibrationAck(int step);
}
