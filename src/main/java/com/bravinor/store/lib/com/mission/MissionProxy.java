/*
 * Holds the editable route as an ordered list of MissionItemProxy wrappers, plus a
 * MissionSelection of those same objects. Every change to the list ends in notifyMissionUpdate,
 * which posts ACTION_MISSION_PROXY_UPDATE on the default EventBus so views can redraw. Edits that
 * rebuild the list clear the selection first, so the selection never holds items from the old
 * route. File methods forward to a MissionWriter that collects data until writeDataToFile writes
 * it out. Upload methods turn the chosen items into MAVLink mission messages and hand them to the
 * drone.
 */
package com.bravinor.store.lib.com.mission;

import android.content.Context;
import android.util.Pair;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.util.MissionUtil;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The route being edited: its items in order, the user's selection among them, saving to and
 * loading from waypoint files, and uploading to the drone.
 */
public class MissionProxy {

    /**
     * MAV_FRAME_GLOBAL_RELATIVE_ALT: altitudes above home.
     */
    private static final byte FRAME_RELATIVE_ALT = 3;

    private final Context context;
    /**
     * List order is route order, and positions here are the route indices that selectList in
     * sendMissionToAPM refers to.
     */
    private final List<MissionItemProxy> missionItemProxies = new ArrayList<>();
    /**
     * Public, so callers select through it directly. Entries must be the same objects held in
     * missionItemProxies, because MissionItemProxy has no equals override and matching is by
     * identity.
     */
    public final MissionSelection selection = new MissionSelection();

    public MissionProxy(Context context) {
        this.context = context;
    }

    public List<MissionItemProxy> getItems() {
        return missionItemProxies;
    }

    public int getItemSize() {
        return missionItemProxies.size();
    }

    /**
     * Replaces the route with the items of the given mission.
     */
    public void load(Mission mission) {
        selection.clearSelection();
        missionItemProxies.clear();
        for (MissionItem item : mission.getMissionItems()) {
            missionItemProxies.add(new MissionItemProxy(item));
        }
        notifyMissionUpdate();
    }

    /**
     * Loads the route read from a waypoint file.
     */
    public void readMissionFromFile(MissionReader reader, Mission mission) {
        load(mission);
    }

    public void clearRouteMission() {
        selection.clearSelection();
        missionItemProxies.clear();
        notifyMissionUpdate();
    }

    public void removeItem(MissionItemProxy item) {
        missionItemProxies.remove(item);
        selection.removeItemFromSelection(item);
        notifyMissionUpdate();
    }

    /**
     * Puts each pair's second item in the place of its first.
     */
    public void replaceAll(List<Pair<MissionItemProxy, MissionItemProxy>> oldNewList) {
        if (oldNewList == null || oldNewList.isEmpty()) {
            return;
        }
        List<MissionItemProxy> selected = new ArrayList<>();
        for (Pair<MissionItemProxy, MissionItemProxy> oldNew : oldNewList) {
            // indexOf matches by identity. An old item not in the route is skipped, and its
            // replacement is not added.
            int index = missionItemProxies.indexOf(oldNew.first);
            if (index == -1) {
                continue;
            }
            missionItemProxies.set(index, oldNew.second);
            // A selected old item passes its selection to its replacement. The selection is then
            // rebuilt, so listeners hear once for the clear and once for each carried item.
            if (selection.selectionContains(oldNew.first)) {
                selected.add(oldNew.second);
            }
        }
        selection.clearSelection();
        for (MissionItemProxy item : selected) {
            selection.addToSelection(item);
        }
        notifyMissionUpdate();
    }

    /**
     * Replaces the route with waypoints at the planned points (EntityState.mapPoint, in key
     * order from 0) at the given altitude.
     */
    public void addMissionItems(Float altitude) {
        Map<Integer, LatLng> points = EntityState.getInstance().mapPoint;
        selection.clearSelection();
        missionItemProxies.clear();
        // Looks up keys 0 through size−1; a key missing from that range gives null and is skipped.
        // For example, keys {0, 1, 2} at altitude 5 give three waypoints at 5.
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (point == null) {
                continue;
            }
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(point.latitude, point.longitude, altitude));
            missionItemProxies.add(new MissionItemProxy(waypoint));
        }
        notifyMissionUpdate();
    }

    /**
     * Adds a route point at the end of the route.
     */
    public void addWaypoint(Waypoint waypoint) {
        // Appends without touching the selection.
        missionItemProxies.add(new MissionItemProxy(waypoint));
        notifyMissionUpdate();
    }

    /**
     * Adds a fruit-tree point: a route point at the route altitude over the tree. Returns the
     * number of route points.
     */
    public int addFruitPoint(double latitude, double longitude) {
        Waypoint waypoint = new Waypoint();
        waypoint.setCoordinate(new LatLongAlt(latitude, longitude, EntityState.getInstance().waypointAltitude));
        addWaypoint(waypoint);
        // The count after adding, so the third tree returns 3.
        return missionItemProxies.size();
    }

    public void notifyMissionUpdate() {
        // A new event is posted on every call; default-bus subscribers get it on the thread their
        // subscription asks for.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE));
    }

    // ---------------------------------------------------------------- files

    public void writeSpaceToFile(MissionWriter writer, Mission mission, int type) {
        writer.writeSpace(mission, type);
    }

    public void writeBreakpointToFile(MissionWriter writer, msg_mission_item_breakpoint breakpoint) {
        writer.writeBreakpoint(breakpoint, breakpoint.param1); // the break index, as the reader takes it back
    }

    public void writeRoutePlainToFile(MissionWriter writer, MissionProxy missionProxy) {
        writer.writeRoutePlain(missionProxy, context);
    }

    public void writeRtkBasePoint(MissionWriter writer, RtkPoint rtkPoint) {
        writer.writeRtkBasePoint(rtkPoint);
    }

    public void writeRallyPoint(MissionWriter writer, List<RallyPoint> rallyPoints) {
        writer.writeRallyPoint(rallyPoints);
    }

    /**
     * Writes what the writer collected to the named file in the saved-points folder; with
     * withSettings the job settings are written too. Returns the message to show.
     */
    public String writeDataToFile(String name, MissionWriter writer, boolean withSettings) {
        return writer.writeDataToFile(name, context, 0, withSettings);
    }

    public int saveRtkBasePoint(RtkPoint rtkPoint, String name) {
        // Uses a fresh MissionWriter, so it is independent of any writer that is collecting data
        // for a file.
        return new MissionWriter().saveRtkBasePoint(rtkPoint, name);
    }

    // ---------------------------------------------------------------- upload

    /**
     * Uploads the route part the user chose: selectList holds the route indices of the
     * waypoints, and the items from its position from to its position to (both included) are
     * sent, after the home item at sequence 0.
     */
    public void sendMissionToAPM(Drone drone, List<String> selectList, int from, int to) {
        // Nothing is sent when the drone is missing or nothing was chosen.
        if (drone == null || selectList == null || selectList.isEmpty()) {
            return;
        }
        // The range is clamped to the list. For example, with a selectList of 5, from −2 and to 9
        // send positions 0 to 4; a from above to sends nothing.
        from = Math.max(0, from);
        to = Math.min(selectList.size() - 1, to);
        List<MissionItem> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Each entry is a route index as text and is trimmed, so " 3" picks the fourth route
            // item; indices outside the route are skipped.
            int index = Integer.parseInt(selectList.get(i).trim());
            if (index >= 0 && index < missionItemProxies.size()) {
                items.add(missionItemProxies.get(index).getMissionItem());
            }
        }
        if (items.isEmpty()) {
            return;
        }
        List<msg_mission_item> msgs = new ArrayList<>(items.size() + 1);
        // The home item goes first as sequence 0, so the chosen items become sequences 1 onward;
        // three chosen items upload as four messages.
        msgs.add(homeItem(drone));
        MissionUtil util = new MissionUtil();
        for (MissionItem item : items) {
            msgs.add(toMavlink(drone, util, item));
        }
        drone.writeWaypoints(msgs);
    }

    /**
     * Uploads the work area: its point count as AREAPOINT_TOTAL, then each point.
     */
    public void sendMissionWorkToAPM(Drone drone, Mission workSpace) {
        // An empty work area sends nothing.
        if (drone == null || workSpace == null || workSpace.isEmpty()) {
            return;
        }
        drone.writeWorkSpace(workSpace.getMissionItems());
    }

    /**
     * Only the target, command, frame and the current and autocontinue flags are set; every other
     * field keeps msg_mission_item's default.
     */
    private static msg_mission_item homeItem(Drone drone) {
        msg_mission_item msg = new msg_mission_item();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.command = 16; // MAV_CMD_NAV_WAYPOINT
        msg.frame = 0; // MAV_FRAME_GLOBAL
        msg.current = 1;
        msg.autocontinue = 1;
        return msg;
    }

    private static msg_mission_item toMavlink(Drone drone, MissionUtil util, MissionItem item) {
        // The item's type number becomes the MAVLink command, and MissionUtil fills each slot
        // according to that type, so the meaning of param1 to param4 depends on the kind of item.
        int type = util.getType(item);
        msg_mission_item msg = new msg_mission_item();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.command = (short) type;
        // Every route item uses relative altitudes, unlike frame 0 on the home item.
        msg.frame = FRAME_RELATIVE_ALT;
        msg.autocontinue = 1;
        msg.param1 = (float) util.getParameter(type, item);
        msg.param2 = (float) util.getSpeed(type, item);
        msg.param3 = (float) util.getTurns(type, item);
        msg.param4 = (float) util.getRelative(type, item);
        // Coordinates are narrowed to float to fit the message fields.
        msg.x = (float) util.getLatitude(type, item);
        msg.y = (float) util.getLongitude(type, item);
        msg.z = (float) util.getAltitude(type, item);
        return msg;
    }
}
