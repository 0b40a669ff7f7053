/*
 * Static helpers that build MAVLink messages addressed to the drone's system and component IDs and
 * send them packed through the drone's MAVLink client. They cover mission waypoints, workspace
 * points, rally points, no-fly zone data, logs and the serial number. Shared state in the
 * EntityState singleton is cleared or read along the way, such as the rally point list, the
 * workspace collections and the no-fly zone map. Bulk requests and uploads loop over sequence
 * numbers, and workspace requests are paced by delay().
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_nofly_zone_data;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_fetch_point;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_point;
import com.bravinor.store.lib.mavlink.common.msg_log_erase;
import com.bravinor.store.lib.mavlink.common.msg_log_request_list;
import com.bravinor.store.lib.mavlink.common.msg_mission_ack;
import com.bravinor.store.lib.mavlink.common.msg_mission_count;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_workspace;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_workspace_request;
import com.bravinor.store.lib.mavlink.common.msg_mission_request;
import com.bravinor.store.lib.mavlink.common.msg_mission_request_list;
import com.bravinor.store.lib.mavlink.common.msg_mission_set_current;
import com.bravinor.store.lib.mavlink.common.msg_param_set;
import com.bravinor.store.lib.mavlink.common.msg_serial_number_request;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MavLinkWaypoint {
    /**
     * Sends a mission acknowledgement with type 0, which MAVLink defines as the mission being
     * accepted.
     */
    public static void sendAck(Drone drone) {
        msg_mission_ack msg = new msg_mission_ack();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.type = 0;
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    /**
     *
     * 请求航点和工作区
     */
    public static void requestWaypointsList(Drone drone) {
        // 请求航点
        requestWaypoints(drone);

        //请求工作区
        if (Entity.UPDATE_MISSION_METHOD == 1) {
            // The workspace is fetched only when the update method flag is 1; otherwise only the
            // mission list is requested.
            requestWorkSpace(drone);
        }
    }

    public static void requestRallyPoint(Drone drone, int idx) {
        msg_rally_fetch_point msgRallyFetchPoint = new msg_rally_fetch_point();
        msgRallyFetchPoint.target_system = drone.getSysid();
        msgRallyFetchPoint.target_component = drone.getCompid();
        // The cast keeps only the low 8 bits, so an index above 255 wraps to a different slot.
        msgRallyFetchPoint.idx = (byte) idx;

        drone.getMavClient().sendMavPacket(msgRallyFetchPoint.pack());
    }

    /**
     * 返回空域
     */
    public static void requestRallyPoint(Drone drone) {
        // The shared rally point list is emptied and subscribers are told to drop all rally points
        // before the fetch, so replies rebuild the list from scratch.
        EntityState.getInstance().rallyPoints.clear();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));

        msg_rally_fetch_point msgRallyFetchPoint = new msg_rally_fetch_point();
        msgRallyFetchPoint.target_system = drone.getSysid();
        msgRallyFetchPoint.target_component = drone.getCompid();
        // Only index 0 is requested here; the overload taking an index can request the others.
        msgRallyFetchPoint.idx = 0;
        drone.getMavClient().sendMavPacket(msgRallyFetchPoint.pack());
    }

    /**
     * 航点属性
     * 获取工作区
     */
    public static void requestWorkSpace(Drone drone) {
        // Both workspace collections are emptied before the early return below, so a total of -1
        // still leaves them empty.
        EntityState.getInstance().missionWorkSpace.clear();
        EntityState.getInstance().missionWorkSpaceToRouteList.clear();

        // The stored AREAPOINT_TOTAL text is parsed as a double, so non-numeric text throws
        // NumberFormatException.
        double count = Double.valueOf(ParamEntity.getInstance(DroidPlannerApp.context).get_AREAPOINT_TOTAL());
        if (count == -1) {
            return;
        }

        msg_mission_item_workspace_request request = new msg_mission_item_workspace_request();
        request.target_system = drone.getSysid();
        request.target_component = drone.getCompid();
        // One request is sent per sequence number from 0 up to just below count, so a total of 3
        // requests seq 0, 1 and 2. The single request object is reused, and its seq is changed and
        // repacked each pass.
        for (short i = 0; i < count; i++) {
            // Pauses before each request. With type 2 or 3, ten points block the calling thread
            // for about a second.
            delay();
            request.seq = i;
            drone.getMavClient().sendMavPacket(request.pack());
        }
    }

    public static void requestWorkpoints(Drone drone, int index) {
        msg_mission_item_workspace_request request = new msg_mission_item_workspace_request();
        request.target_system = drone.getSysid();
        request.target_component = drone.getCompid();

        request.seq = (short) index;
        drone.getMavClient().sendMavPacket(request.pack());
    }

    public static void requestWaypoints(Drone drone) {
        msg_mission_request_list msg = new msg_mission_request_list();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();

        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void requestWayPoint(Drone drone, int index) {
        msg_mission_request msg = new msg_mission_request();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.seq = (short) index;
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void sendWaypointCount(Drone drone, int size) {
        msg_mission_count msgMissionCount = new msg_mission_count();
        msgMissionCount.target_system = drone.getSysid();
        msgMissionCount.target_component = drone.getCompid();
        msgMissionCount.count = (short) size;
        drone.getMavClient().sendMavPacket(msgMissionCount.pack());
    }

    public static void sendWorkSpaceCount(Drone drone, int size) {
        msg_param_set msg_param_set = new msg_param_set();
        msg_param_set.target_system = drone.getSysid();
        msg_param_set.target_component = drone.getCompid();
        // The workspace point total is written as the AREAPOINT_TOTAL parameter, the same value
        // requestWorkSpace later reads to know how many points to fetch.
        msg_param_set.setParam_Id("AREAPOINT_TOTAL");
        msg_param_set.param_type = 2;
        // The size is carried in the float parameter value field.
        msg_param_set.param_value = size;
        drone.getMavClient().sendMavPacket(msg_param_set.pack());
    }

    /**
     * 航点属性
     * 上传工作区
     *
     * @param drone
     * @param spaceItems
     * @param index
     */
    public static void sendWorkSpaceItems(Drone drone, List<MissionItem> spaceItems, int index) {
        MAVLinkStreams.MAVLinkOutputStream out = drone.getMavClient();
        // Sends the first index items with seq 0 to index-1. An index larger than the list throws
        // IndexOutOfBoundsException, and an item that is not a SpatialItem throws
        // ClassCastException.
        for (int i = 0; i < index; i++) {
            MissionItem.SpatialItem item = (MissionItem.SpatialItem) spaceItems.get(i);
            LatLongAlt coord = item.getCoordinate();
            msg_mission_item_workspace msg = new msg_mission_item_workspace();
            // Latitude and longitude are scaled to integer degrees times 1E7, so 22.5 becomes
            // 225000000. The altitude is truncated to whole units.
            msg.x = (int) (coord.getLatitude() * 1E7);
            msg.y = (int) (coord.getLongitude() * 1E7);
            msg.z = (int) coord.getAltitude();
            msg.seq = (short) i;
            out.sendMavPacket(msg.pack());
        }
    }


    public static void sendSetCurrentWaypoint(Drone drone, short seq) {
        msg_mission_set_current msg = new msg_mission_set_current();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.seq = seq;
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    /**
     * 返回空域
     * 上传
     *
     * @param rallyPoints
     * @param index
     */
    public static void sendRallyPoint(Drone drone, List<RallyPoint> rallyPoints, int index) {
        MAVLinkStreams.MAVLinkOutputStream out = drone.getMavClient();

        // Unlike the workspace upload, each point's slot comes from its own idx rather than from
        // the loop counter.
        for (int i = 0; i < index; i++) {
            msg_rally_point msg = new msg_rally_point();
            RallyPoint point = rallyPoints.get(i);

            msg.idx = (byte) point.getIdx();
            // Coordinates are cast straight to int without the 1E7 scaling used for workspace
            // items, so any fractional part is dropped.
            msg.lat = (int) point.getLat();
            msg.lng = (int) point.getLng();
            // Every message carries the total being uploaded, for example 4 when four points are
            // sent, along with a flags value of 1.
            msg.count = (byte) index;
            msg.flags = 1;

            out.sendMavPacket(msg.pack());
        }
    }

    public static void sendRequestLogList(Drone drone) {
        msg_log_request_list msg = new msg_log_request_list();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.start = 0;
        // Requests log entries 0 through 32767, the largest positive short value.
        msg.end = 32767;

        drone.getMavClient().sendMavPacket(msg.pack());
    }


    public static void sendClearLogMsg(Drone drone) {
        msg_log_erase msg = new msg_log_erase();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void sendRequestSerial(Drone drone) {
        msg_serial_number_request msg = new msg_serial_number_request();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    /**
     * 禁飞空域
     * 上传
     *
     * @param index
     * @param id
     */
    public static void sendNoflyZone(Drone drone, int index, int id) {
        msg_nofly_zone_data msg = new msg_nofly_zone_data();
        // Sends the chunk stored under index in the shared no-fly zone map. num carries the map's
        // total size and ofs carries this chunk's position.
        msg.data = EntityState.getInstance().noflyZoneMap.get(index);
        // The cloud version is converted to text and parsed as a short, so a value outside the
        // short range throws NumberFormatException.
        msg.version = Short.parseShort(Entity.cloudNoflyZoneVersion + "");
        msg.num = (short) (EntityState.getInstance().noflyZoneMap.size());
        msg.ofs = (short) index;
        msg.id = (byte) id;
        // The message is built before this check, so a missing drone or client means nothing is
        // sent, but the parsing above still runs first.
        if (drone == null || drone.getMavClient() == null) {
            return;
        }
        drone.getMavClient().sendMavPacket(msg.pack());
    }

    public static void delay() {
        // Sleeps 100 ms only when the shared type is 2 or 3; any other type returns at once.
        if (EntityState.getInstance().type == 2||EntityState.getInstance().type == 3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption is printed and the method returns early without sleeping the
                // rest of the time.
                e.printStackTrace();
            }
        }
    }
}
