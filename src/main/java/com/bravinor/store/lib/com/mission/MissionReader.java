/*
 * Loads saved files from external storage into a single shared MissionReader and into the
 * EntityState and ParamEntity singletons. openFile reads the first line as a header and picks a
 * parser by file type: waypoint files go line by line through openWaypointFile, which routes each
 * tab-separated line by its two-letter suffix to one add method. Parameter files are only checked,
 * and RTK base files set the base point. Results stay in this object's public fields and in
 * EntityState, and EventBus messages announce breakpoints, circular obstacles and base points as
 * they are parsed. All parsing happens on the caller's thread, and nothing here locks the shared
 * state.
 */
package com.bravinor.store.lib.com.mission;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.NodePoint;
import com.bravinor.store.lib.com.api.RoundObstacleSpaceInfo;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.ChangeSpeed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.ReturnToLaunch;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.Takeoff;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.YawCondition;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileList;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileReader;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached only through getInstance. Its public fields hold the result of the last waypoint import
 * until the next import or newMissionReader replaces or clears them.
 */
public class MissionReader implements FileReader {

    /**
     * Filled from WP lines in file order. Rows whose second field is 1, and command codes without
     * a case in addMission, add nothing.
     */
    public Mission mission;
    /**
     * Work-area outline points from PP lines, all at altitude 1. openWaypointFile does not clear
     * this list, so a second import without newMissionReader appends to the first.
     */
    public List<MissionItem> workSpaceItems;
    public List<MissionItem> cutSpaceItems;

    /**
     * Obstacle outlines keyed by the id taken from each OP line. Points with the same key join one
     * Mission in file order.
     */
    public Map<Integer, Mission> obSpaceMap;

    /**
     * Each point's idx equals its position in this list at the time it was added.
     */
    public List<RallyPoint> rallyPointList;
    /**
     * Non-null after an import only when a BP line passed the checks in addBreak.
     */
    public msg_mission_item_breakpoint breakpoint;

    /**
     * Private so that the holder class creates the only instance.
     */
    private MissionReader() {
        mission = new Mission();
        workSpaceItems = new ArrayList<>();
        cutSpaceItems = new ArrayList<>();
        obSpaceMap = new HashMap<>();
        rallyPointList = new ArrayList<>();
    }

    /**
     * The holder's static field is initialised when the holder class is first loaded, which
     * happens on the first call. JVM class initialisation runs it once, even if several threads
     * call at the same time.
     */
    public static MissionReader getInstance() {
        return MissionReaderHolder.sInstance;
    }

    /**
     * Replaces the working collections of the shared instance with fresh ones. rallyPointList and
     * breakpoint are not reset here (openFile clears them).
     */
    public static void newMissionReader() {
        MissionReaderHolder.sInstance.mission = new Mission();
        MissionReaderHolder.sInstance.cutSpaceItems = new ArrayList<>();
        MissionReaderHolder.sInstance.workSpaceItems = new ArrayList<>();
        MissionReaderHolder.sInstance.obSpaceMap = new HashMap<>();
    }

    @Override
    public String getSavepointsPath() {
        return DirectoryPath.getSavepointsPath();
    }

    @Override
    public String getSaveRtkPath() {
        return DirectoryPath.getRtkPath();
    }

    @Override
    public String[] getFileList(int fileType) {
        return FileList.getFileList(fileType);
    }

    @Override
    public String[] getFilePngList(int fileType) {
        return FileList.getFilePngList(fileType);
    }

    @Override
    public File[] getSavedFiles(int fileType) {
        return FileList.getFileLists(fileType);
    }

    /**
     * Builds the target path by replacing every occurrence of oldString inside the absolute path.
     * For example, old "/a/b.csv" and new "/a/c.csv" give "/a/c.csv". If old is a relative "b.csv"
     * and new is "c.csv", the file goes to "<cwd>/c.csv". A missing source gives false.
     */
    @Override
    public boolean renameFile(String newString, String oldString) {
        Log.e("devlog","新名字"+newString);
        Log.e("devlog","旧名字"+oldString);
        if (!FileManager.isExternalStorageAvailable())
            return false;
        File file = new File(oldString);
        if (file.exists()) {
            String name = file.getAbsolutePath().replace(oldString, newString);
            return file.renameTo(new File(name));
        }
        return false;
    }

    @Override
    public String getSaveTempPath() {
        return DirectoryPath.getSaveTempPath();
    }

    /**
     * File types 1 and 3 go to the waypoint parser, 0 to the parameter check and 2 to the RTK base
     * parser. Any other value falls through to false. An exception thrown while parsing is caught
     * and gives false, even for a bad line midway through a waypoint file. By then the lines
     * before it have already changed the shared state.
     */
    @Override
    public boolean openFile(String fileName, int fileType, Context context) {
        if (!FileManager.isExternalStorageAvailable())
            return false;

        File file = new File(fileName);

        try {
            BufferedReader csvReader = new BufferedReader(new java.io.FileReader(file));
            String firstLine = csvReader.readLine();
            // An empty file has no header, so no parser runs and no state is cleared.
            if (firstLine == null) return false;

            switch (fileType) {
                case 1:
                case 3:
                    return openWaypointFile(csvReader, firstLine, context);
                case 0:
                    return openParametersFile(csvReader, firstLine, context);
                case 2:
                    return openRtkBaseFile(csvReader, firstLine, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only a regular file is deleted. A directory or a missing path gives false.
     */
    @Override
    public boolean deleteFile(String fileName) {
        if (!FileManager.isExternalStorageAvailable())
            return false;
        File file = new File(fileName);
        if (file.isFile() && file.exists())
            return file.delete();
        return false;
    }

    /**
     * Passed to String.split as a regular expression. Because split drops trailing empty strings,
     * a line that ends in empty fields yields fewer tokens. That changes the length checks in
     * addSpace and getRtkBasePoint.
     */
    private String EMPTY = "\t";

    // ----------------------导入航点文件----------------------
    private boolean openWaypointFile(BufferedReader csvReader, String firstLine, Context context) throws IOException {
        // Clears the breakpoint, obstacle map, mission, landing points, and EntityState's obstacle
        // outlines, circle radii and point RTK types before parsing so a re-import does not append to the
        // previous file's data (rallyPointList is the list that EntityState.rallyPoints holds
        // after a load). workSpaceItems, cutSpaceItems and the other EntityState lists are not
        // cleared here; newMissionReader resets only some of them.
        if (!firstLine.startsWith("@Saved by BOYING,WP")) return false;

        // Reset before parsing, so a file without a valid BP line leaves breakpoint null and
        // breakPointFile holding a freshly constructed message.
        breakpoint = null;
        EntityState.getInstance();
        EntityState.breakPointFile = new msg_mission_item_breakpoint();
        obSpaceMap.clear();
        mission.clear();
        rallyPointList.clear();
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().workDep.clear();
        EntityState.getInstance().obDep.clear();
        EntityState.getInstance().rullDep.clear();
        EntityState.getInstance().obCircleList.clear();

        String lineText;
        while ((lineText = csvReader.readLine()) != null) {
            // the last two characters mark the kind of line
            String v = lineText.substring(lineText.length() - 2);
            switch (v) {
                case "WP":
                    addMission(lineText);
                    break;
                case "PP":
                    addSpace(lineText, true);
                    break;
                case "OP":
                    addSpace(lineText, false);
                    break;
                case "CU":
                    addFileCut(lineText);
                    break;
                case "BP":
                    addBreak(lineText, context);
                    break;
                case "KP":
                    addRtkBase(lineText);
                    break;
                case "RP":
                    addRallyPoint(lineText);
                    break;
            }
        }
        // Reached only when every line parsed. Header mismatches return earlier, and exceptions
        // skip this close.
        csvReader.close();

        return true;
    }

    /**
     * Reads only the first tab field. Negative values are ignored, and a parse failure is logged
     * and swallowed, leaving the stored value unchanged.
     */
    private void addSprayWidth(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String widthText = tokens[0];
        Log.e("spraylog", "     * 添加喷幅:" + widthText);
        try {
            double width = Double.valueOf(widthText);
            if (width >= 0) {
                ParamEntity.getInstance(context).set_SPRAY_PAINTING((float) width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same rules as addSprayWidth: first field only, negatives ignored, parse errors swallowed.
     */
    private void addSpeed(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String speedText = tokens[0];
        try {
            double speed = Double.valueOf(speedText);
            if (speed >= 0) {
                ParamEntity.getInstance(context).set_SPEED_PLANNING((float) speed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any parseable float is accepted with no range check and written straight to EntityState.yaw.
     */
    private void addAngle(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String angle = tokens[0];
        try {
            float a = Float.parseFloat(angle);
            EntityState.getInstance().yaw = a;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact, case-sensitive text "true" sets reverse. "TRUE", "1" or an empty field all
     * store false.
     */
    private void addReverse(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String reverseFlag = tokens[0];
        boolean reverse;
        if (reverseFlag.equals("true")) {
            reverse = true;
        } else {
            reverse = false;
        }
        ParamEntity.getInstance(context).setIsReverse(reverse);
    }

    /**
     * Nothing catches a parse error here, so a non-integer field throws a NumberFormatException to
     * the caller.
     */
    private void addObstacleMode(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String ObstacleModeText = tokens[0];
        int obstacleMode = Integer.parseInt(ObstacleModeText);
        ParamEntity.getInstance(context).setObstacleMethod(obstacleMode);
    }

    /**
     * As in addObstacleMode, a non-integer field throws. The value is written to a static field of
     * EntityState.
     */
    private void addIsSweep(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String isSweepText = tokens[0];
        int isSweep = Integer.parseInt(isSweepText);
        EntityState.getInstance();
    EntityState.isSweep = isSweep;
    }

    /**
     * Negatives are ignored, and parse failures are logged and leave the stored zoom unchanged.
     */
    private void addWorkSpaceZoom(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String zoomText = tokens[0];
        try {
            double zoom = Double.valueOf(zoomText);
            if (zoom >= 0) {
                ParamEntity.getInstance(context).setWorkSpaceZoom((float) zoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as addWorkSpaceZoom, applied to the obstacle zoom setting.
     */
    private void addObsSpaceZoom(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String zoomText = tokens[0];
        try {
            double zoom = Double.valueOf(zoomText);
            if (zoom >= 0) {
                ParamEntity.getInstance(context).setObstacleZoom((float) zoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse errors are not caught and reach the caller.
     */
    private void addStartPoint(String text, Context context) {
        String[] tokens = text.split(EMPTY);
        String startPointText = tokens[0];
        int startPoint = Integer.parseInt(startPointText);
        ParamEntity.getInstance(context).setStartPoint(startPoint);
    }

    /**
     * Converts degrees to integer units of 1e-7, truncating toward zero. For example, 30.12345678
     * becomes 301234567, and ±180 degrees still fits in an int. idx is cast to byte, so the 129th
     * point gets -128. Because both lists are cleared at import start and get one entry per RP
     * line, index i in rullDep matches index i in rallyPointList.
     */
    private void addRallyPoint(String lineText) {
        Map<String, String> rtkDep = new HashMap<>();
        String[] tokens = lineText.split(EMPTY);
        RallyPoint point = new RallyPoint();
        point.lat = (int) (Double.valueOf(tokens[8]) * 1e7);
        point.lng = (int) (Double.valueOf(tokens[9]) * 1e7);
        point.idx = (byte) (rallyPointList.size());
        rallyPointList.add(point);
        rtkDep.put("rtkType", tokens[11]);
        rtkDep.put("dep", tokens[12]);
        EntityState.getInstance().rullDep.add(rtkDep);
    }

    /**
     * Latitude and longitude come from tokens 8 and 9, with altitude fixed at 1. Each point goes
     * both to cutSpaceItems and to EntityState.cutlalngList, and neither list is cleared by
     * openWaypointFile.
     */
    private void addFileCut(String lineText) {
        String[] tokens = lineText.split(EMPTY);
        Waypoint cutWayPoint = new Waypoint();
        Map<String, String> rtkDep = new HashMap<>();
        cutWayPoint.setCoordinate(new LatLongAlt(Double.valueOf(tokens[8]), Double.valueOf(tokens[9]), 1));
        cutSpaceItems.add(cutWayPoint);
        rtkDep.put("rtkType", tokens[11]);
        rtkDep.put("dep", tokens[12]);
        EntityState.getInstance().cutlalngList.add(new LatLng(Double.valueOf(tokens[8]), Double.valueOf(tokens[9])));
    }

    /**
     * Work points (PP) go to workSpaceItems, workDep and worklalngList. Obstacle points (OP) are
     * grouped by key into obSpaceMap, and their depth info goes to obDep. Their coordinates
     * collect in EntityState.obLalng until a point with a non-zero key closes the outline.
     */
    private void addSpace(String lineText, boolean isWorkSpace) {
        String[] tokens = lineText.split(EMPTY);
        Map<String, String> rtkDep = new HashMap<>();
        Waypoint wayPoint = new Waypoint();
        wayPoint.setCoordinate(new LatLongAlt(Double.valueOf(tokens[8]), Double.valueOf(tokens[9]), 1));
        if (isWorkSpace) {
            workSpaceItems.add(wayPoint);
            rtkDep.put("rtkType", tokens[11]);
            rtkDep.put("dep", tokens[12]);
            EntityState.getInstance().workDep.add(rtkDep);
            EntityState.getInstance().worklalngList.add(new LatLng(Double.valueOf(tokens[8]), Double.valueOf(tokens[9])));
        } else {
            // The key's position depends on line length. A 16-token line takes it from token 14,
            // and any other length takes it from token 17. So an 18-token line with "3" at index
            // 17 joins obstacle 3.
            int key = 0;
            if (tokens.length == 16) {
                key = Integer.valueOf(tokens[14]);
            } else {
                key = Integer.valueOf(tokens[17]);
            }

            Mission obSpaceMission = obSpaceMap.get(key);
            if (obSpaceMission == null) {
                obSpaceMission = new Mission();
                obSpaceMap.put(key, obSpaceMission);
            }
            obSpaceMission.addMissionItem(wayPoint);

            rtkDep.put("rtkType", tokens[11]);
            rtkDep.put("dep", tokens[12]);
            EntityState.getInstance().obDep.add(rtkDep);
            EntityState.getInstance().obLalng.add(new LatLng(Double.valueOf(tokens[8]), Double.valueOf(tokens[9])));
            // Circle fields exist only on lines longer than 16 tokens. Token 13 equal to "1" marks
            // the obstacle as a circle with the radius in token 14, and each such point posts one
            // "setObCircleList" event.
            if (tokens.length > 16) {
                if (tokens[13].equals("1")) {
                    obSpaceMission.setIsCircle(1);
                    obSpaceMission.setRadius(Float.parseFloat(tokens[14]));
                    EntityState.getInstance().obSpaceRoundList.add(new RoundObstacleSpaceInfo(new NodePoint(Double.valueOf(tokens[8]), Double.valueOf(tokens[9])), Float.parseFloat(tokens[14])));
                    EventBus.getDefault().post(new MessageEventBus("setObCircleList"));
                }
            }
            // A non-zero key moves the current obLalng list into obLalngList and starts a new
            // list. Points with key 0 keep piling into obLalng and are never moved here.
            if (key != 0) {
                EntityState.getInstance().obLalngList.add(EntityState.getInstance().obLalng);
                EntityState.getInstance().obLalng = new ArrayList<>();
            }
        }

    }

    /**
     * KP lines arrive tab-separated with isFile false, so a successful parse always posts
     * ADD_RTK_POINT_BASE.
     */
    private void addRtkBase(String lineText) {
        String[] tokens = lineText.split(EMPTY);
        getRtkBasePoint(tokens, false);
    }

    /**
     * Field layout: token 3 is the command code, tokens 4 to 7 are parameters, and tokens 8 to 10
     * are latitude, longitude and altitude. Only the command codes listed below create an item.
     */
    private void addMission(String lineText) {
        String[] tokens = lineText.split(EMPTY);
        if (Integer.valueOf(tokens[1]) == 1) return;
        int cmdCode = Integer.valueOf(tokens[3]);
        switch (cmdCode) {


            case 115: // MAV_CMD_CONDITION_YAW

                YawCondition yaw = new YawCondition();
                yaw.setAngle(Double.valueOf(tokens[4]));
                Log.e("devlog", "MissionReader*****" + tokens[7]);
                // The comparison is exact text, so "1" or "1.00" falls through to 0. Only "1.0"
                // gives 1, and only "5.0" gives 5.
                if((tokens[7]).equals("1.0")){
                    yaw.setOpenPump((byte) 1);
                }else if (tokens[7].equals("5.0")){
                    yaw.setOpenPump((byte)5);
                }else  {
                    yaw.setOpenPump((byte)0);
                }

                mission.addMissionItem(yaw);

                break;

            case 22: // MAV_CMD_NAV_TAKEOFF
                Takeoff takeoff = new Takeoff();
                takeoff.setTakeoffAltitude(Double.valueOf(tokens[10]));
                mission.addMissionItem(takeoff);
                break;
            case 178: // MAV_CMD_DO_CHANGE_SPEED
                ChangeSpeed changeSpeedCommand = new ChangeSpeed();
                changeSpeedCommand.setSpeed(Double.valueOf(tokens[5]));
                mission.addMissionItem(changeSpeedCommand);
                break;
            case 16: // MAV_CMD_NAV_WAYPOINT
                Waypoint waypoint = new Waypoint();
                waypoint.setDelay(Double.valueOf(tokens[4]));
                waypoint.setAcceptanceRadius(0);
                waypoint.setOrbitCCW(false);
                waypoint.setCoordinate(new LatLongAlt(Double.valueOf(tokens[8]), Double.valueOf(tokens[9]), Double.valueOf(tokens[10])));
                mission.addMissionItem(waypoint);
                break;
            case 18: // MAV_CMD_NAV_LOITER_TURNS
                Circle circle = new Circle();
                circle.setRadius(Double.valueOf(tokens[4]));
                // The turn count is truncated, so 2.9 becomes 2.
                circle.setTurns((int) Double.valueOf(tokens[6]).doubleValue());
                circle.setCoordinate(new LatLongAlt(Double.valueOf(tokens[8]), Double.valueOf(tokens[9]), Double.valueOf(tokens[10])));
                mission.addMissionItem(circle);
                break;
            case 20: // MAV_CMD_NAV_RETURN_TO_LAUNCH
                ReturnToLaunch returnToLaunch = new ReturnToLaunch();
                mission.addMissionItem(returnToLaunch);
                break;
        }
    }

    /**
     * Parses all fourteen fields from token 8 onward before checking anything. A malformed field
     * therefore throws even on a line that would not be stored. A breakpoint is kept only for
     * command 16 with non-zero x and y. Its break index comes from token 5, and EntityState
     * receives a copy built from it.
     */
    private void addBreak(String lineText, Context context) {
        float param1, param2, param3, param4;
        int x, y;
        float z;
        short seq, command;
        byte target_system;
        byte target_component;
        byte frame;
        byte current;
        byte autocontinue;

        String[] tokens = lineText.split(EMPTY);
        param1 = Float.parseFloat(tokens[8]);
        param2 = Float.parseFloat(tokens[9]);
        param3 = Float.parseFloat(tokens[10]);
        param4 = Float.parseFloat(tokens[11]);
        x = Integer.parseInt(tokens[12]);
        y = Integer.parseInt(tokens[13]);
        z = Float.parseFloat(tokens[14]);
        seq = Short.parseShort(tokens[15]);
        command = Short.parseShort(tokens[16]);
        target_system = Byte.parseByte(tokens[17]);
        target_component = Byte.parseByte(tokens[18]);
        frame = Byte.parseByte(tokens[19]);
        current = Byte.parseByte(tokens[20]);
        autocontinue = Byte.parseByte(tokens[21]);

        // 16 = MAV_CMD_NAV_WAYPOINT
        if (16 == Integer.valueOf(tokens[3])
                && x != 0 && y != 0) {
            breakpoint = new msg_mission_item_breakpoint();
            breakpoint.param1 = param1;
            breakpoint.param2 = param2;
            breakpoint.param3 = param3;
            breakpoint.param4 = param4;
            breakpoint.x = x;
            breakpoint.y = y;
            breakpoint.z = z;
            breakpoint.seq = seq;
            breakpoint.command = command;
            breakpoint.target_system = target_system;
            breakpoint.target_component = target_component;
            breakpoint.frame = frame;
            breakpoint.current = current;
            breakpoint.autocontinue = autocontinue;
            ParamEntity.getInstance(context).setBreakIndex(Float.valueOf(tokens[5]));
            EntityState.getInstance();
            EntityState.breakPointFile = new msg_mission_item_breakpoint(breakpoint);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        }
    }

    // ----------------------校验参数文件----------------------
    private boolean openParametersFile(BufferedReader csvReader, String firstLine, Context context) throws IOException {
        if (!firstLine.startsWith("@Saved by BOYING,PARAMETERSET")) return false;
        String parameters;
        if (TextUtils.isEmpty(parameters = csvReader.readLine())) return false;

        String[] parameterArray = parameters.split(",");
        if (parameterArray.length != 9) return false;

        return true;
    }

    // ----------------------导入 RTK 基站文件----------------------
    private boolean openRtkBaseFile(BufferedReader csvReader, String firstLine, Context context) throws IOException {
        // The base point is read from the second line, split on commas rather than tabs.
        if (!firstLine.startsWith("@Saved by BOYING,RTK_Base")) return false;
        String lineText = csvReader.readLine();
        return lineText != null && getRtkBasePoint(lineText.split(","), true);
    }

    // ----------------------设置基站点----------------------
    private boolean getRtkBasePoint(String[] tokens, boolean isFile) {
        switch (tokens.length) {
            case 3: {
                EntityState.getInstance().rtkBasePoint.setLocal(Double.valueOf(tokens[0]), Double.valueOf(tokens[1]), Double.valueOf(tokens[2]));
                EntityState.getInstance().rtkFactory = 0;
                break;
            }
            case 7: {
                EntityState.getInstance().rtkBasePoint.setCoord(Double.valueOf(tokens[0]), Double.valueOf(tokens[1]), Double.valueOf(tokens[2]), tokens[3], Double.valueOf(tokens[4]), Double.valueOf(tokens[5]));
                break;
            }
            default:
                return false;
        }
        // For example, a 3-field RTK_Base file sets rtkFactory to 0 and posts OPEN_RTK_BASE. A
        // 7-field file posts OPEN_RTK_BASE only if rtkFactory was already 0, and otherwise
        // ADD_RTK_POINT_BASE.
        EventBus.getDefault().post(new MessageEventBus(isFile && EntityState.getInstance().rtkFactory == 0 ? MessageEventBusType.OPEN_RTK_BASE : MessageEventBusType.ADD_RTK_POINT_BASE));
        return true;
    }

    /**
     * Holding the instance in a nested class delays its construction until getInstance first
     * touches it.
     */
    private static class MissionReaderHolder {
        private static final MissionReader sInstance = new MissionReader();
    }
}
