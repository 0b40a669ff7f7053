/*
 * Moves a mission between the app and the drone as a state machine driven by incoming messages and
 * a one-second retry timer. An upload sends the item count, then answers each MISSION_REQUEST with
 * the item it asks for until an ACK arrives. A download asks for the list, takes the count,
 * requests the items one by one in order and acks when done. The state, the item list and the read
 * index are shared by the message path and the timer thread.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.common.msg_mission_ack;
import com.bravinor.store.lib.mavlink.common.msg_mission_count;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.mavlink.common.msg_mission_request;

import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mission transfer in the standard MAVLink protocol: upload by count, requests and ack;
 * download by request-list, count and one request per item.
 */
public class WaypointManager extends DroneVariable {

    /**
     * Set by the screens before a download. Item 0 of a download is the home item that an upload
     * puts first (MissionProxy.homeItem), and it is dropped as the reissue transfer drops it, so
     * the route read back is the one uploaded.
     */
    public static boolean isWaypointZero = false;

    /**
     * notifyTimeOut gets counts 0, 1 and 2 and resends each time; on the fourth silent second it
     * gets 3 and drops to IDLE, so a request goes out at most four times.
     */
    private static final int RETRIES = 3;

    enum WaypointStates {
        IDLE, READ_REQUEST, READING_WP, WRITING_WP_COUNT, WRITING_WP
    }

    /**
     * The step of the transfer that is running; in IDLE, processMessage claims no message.
     */
    private WaypointStates writeState = WaypointStates.IDLE;
    /**
     * Holds the items being uploaded, or the items received so far in a download, in seq order.
     */
    private final List<msg_mission_item> mission = new ArrayList<>();
    private int waypointCount;
    private int readIndex;
    private Timer timer;
    private int timeOutCount;

    public WaypointManager(Drone drone) {
        super(drone);
    }

    /**
     * Clears the previous list before asking, so a download never mixes in items from an earlier
     * transfer.
     */
    public void getWaypoints() {
        writeState = WaypointStates.READ_REQUEST;
        mission.clear();
        MavLinkWaypoint.requestWaypoints(myDrone);
        checkTimeOut(true);
    }

    public void writeWaypoints(List<msg_mission_item> data) {
        if (data == null) {
            return;
        }
        mission.clear();
        mission.addAll(data);
        updateMsgIndexes(mission);
        writeState = WaypointStates.WRITING_WP_COUNT;
        MavLinkWaypoint.sendWaypointCount(myDrone, mission.size());
        checkTimeOut(true);
    }

    /**
     * Numbers the items 0, 1, 2 and so on in list order and addresses each one to the current
     * drone, so the seq of a MISSION_REQUEST is also the list index; the caller's item objects are
     * changed in place.
     */
    protected void updateMsgIndexes(List<msg_mission_item> msgs) {
        short index = 0;
        for (msg_mission_item msg : msgs) {
            msg.seq = index++;
            msg.target_system = myDrone.getSysid();
            msg.target_component = myDrone.getCompid();
        }
    }

    /**
     * Returns true when the message belongs to the running step, even if it is then ignored as out
     * of order or out of range; false leaves it for other code.
     */
    public boolean processMessage(MAVLinkMessage msg) {
        switch (writeState) {
            case READ_REQUEST:
                if (msg.msgid == msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT) {
                    waypointCount = ((msg_mission_count) msg).count;
                    readIndex = 0;
                    // An empty mission ends at once: an ack is sent and an empty list is
                    // delivered.
                    if (waypointCount == 0) {
                        finishRead();
                    } else {
                        writeState = WaypointStates.READING_WP;
                        MavLinkWaypoint.requestWayPoint(myDrone, readIndex);
                        checkTimeOut(true);
                    }
                    return true;
                }
                break;
            case READING_WP:
                if (msg.msgid == msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM) {
                    msg_mission_item item = (msg_mission_item) msg;
                    // An item with another seq, such as a repeat of the last one, is not stored;
                    // the request for readIndex still goes out again below.
                    if (item.seq == readIndex) {
                        mission.add(item);
                        readIndex++;
                    }
                    if (readIndex < waypointCount) {
                        MavLinkWaypoint.requestWayPoint(myDrone, readIndex);
                        checkTimeOut(true);
                    } else {
                        finishRead();
                    }
                    return true;
                }
                break;
            case WRITING_WP_COUNT:
            case WRITING_WP:
                if (msg.msgid == msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST) {
                    int seq = ((msg_mission_request) msg).seq;
                    // A seq outside the list is consumed without a reply and leaves the timer
                    // running.
                    if (seq >= 0 && seq < mission.size()) {
                        // The first request ends the count phase, so timeouts stop resending the
                        // count.
                        writeState = WaypointStates.WRITING_WP;
                        myDrone.getMavClient().sendMavPacket(mission.get(seq).pack());
                        checkTimeOut(true);
                    }
                    return true;
                }
                if (msg.msgid == msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK) {
                    writeState = WaypointStates.IDLE;
                    stopTimer();
                    // type 0 is MAV_MISSION_ACCEPTED; any other result means the route was not taken
                    if (((msg_mission_ack) msg).type == 0) {
                        // the route is on board: the work area and the landing points follow, as after the reissue transfer
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_SEND_WORKSPACE));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_SEND_LANDPOINT));
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Acks the download, then hands the mission object a copy without item 0; working on the copy
     * leaves the stored list unchanged.
     */
    private void finishRead() {
        writeState = WaypointStates.IDLE;
        stopTimer();
        MavLinkWaypoint.sendAck(myDrone);
        List<msg_mission_item> received = new ArrayList<>(mission);
        if (!received.isEmpty()) {
            received.remove(0);
        }
        myDrone.getMission().onMissionReceived(received);
    }

    /**
     * Called when nothing came back for a second: repeats the last request, and after a few
     * tries gives the transfer up.
     */
    public void notifyTimeOut(int timeOutCount) {
        if (timeOutCount >= RETRIES) {
            writeState = WaypointStates.IDLE;
            return;
        }
        switch (writeState) {
            case READ_REQUEST:
                MavLinkWaypoint.requestWaypoints(myDrone);
                break;
            case READING_WP:
                MavLinkWaypoint.requestWayPoint(myDrone, readIndex);
                break;
            case WRITING_WP_COUNT:
                MavLinkWaypoint.sendWaypointCount(myDrone, mission.size());
                break;
            // WRITING_WP and IDLE resend nothing and start no timer; during an upload the drone's
            // next request restarts the timing.
            default:
                return;
        }
        // false keeps the retry count going instead of starting again from zero.
        checkTimeOut(false);
    }

    /**
     * Replaces any pending timer with a one-shot that fires after 1000 ms; pass true after a fresh
     * send so that retries count from zero.
     */
    public synchronized void checkTimeOut(boolean resetCount) {
        stopTimer();
        if (resetCount) {
            timeOutCount = 0;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, passing the current count and then incrementing it, so
                // the first firing passes 0.
                notifyTimeOut(timeOutCount++);
            }
        }, 1000);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
