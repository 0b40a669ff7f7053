/*
 * Presenter for the local mission-file list, letting the view open, upload, delete and rename
 * stored files. File opens and deletes run in submission order on a single background thread.
 * Results come back to the main thread through two Handlers: one shows toasts and the create-space
 * dialog, the other refreshes the list after a delete. A loaded file is pushed into the shared
 * EntityState singleton and announced to the map through EventBus messages. The selected file
 * position lives in the shared AreaLocalModel, and the FileBean picked for upload is kept here
 * until the dialog reads it.
 */
package com.bravinor.store.edit.area;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaLocalPresenter implements AreaLocalContract.Presenter {

    private AreaLocalContract.View mOperationalView;
    private AreaLocalModel mOperationalModel;

    private Context mContext;
    private Activity activity;
    /**
     * Has one thread, so a later open or delete never overlaps an earlier one and always sees its
     * finished result.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Set by itemUplodFileShow on the caller's thread and read by the what == 203 branch of
     * handler on the main thread, so it holds the most recent upload choice.
     */
    private FileBean fileBean;

    /**
     * The view gets this presenter before any handler exists, so the view must not trigger file
     * actions from inside setPresenter.
     */
    public AreaLocalPresenter(@NonNull AreaLocalContract.View mTaskView, Activity activity) {
        mOperationalView = mTaskView;
        mOperationalView.setPresenter(this);

        this.activity = activity;
        mContext = activity.getApplicationContext();

        mOperationalModel = AreaLocalModel.getInstance();
        fixedThreadPool = Executors.newFixedThreadPool(1);

        // Both Handlers are bound to the main looper, so messages sent from the pool thread are
        // handled on the UI thread where the view may be touched.
        updateViewHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateViewHandleMessage(msg);
            }
        };

        // Message 5 means a file could not be opened, 203 carries a finished upload body, and 300
        // means the body could not be built or had no workspace point.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        mOperationalView.showToast(44);
                        break;

                    case 203: {
                        String[] body = (String[]) msg.obj;
                        // When Entity.token equals "0", a toast is shown instead of the dialog and
                        // the prepared body is dropped.
                        if (Entity.token.equals("0")) {
                            mOperationalView.showToast(mOperationalView.getStr(11));
                        } else {
                            if (fileBean == null) {
                                Log.e("ida", "dddddd");
                            }
                            // The dialog receives this same handler and the FileBean chosen in
                            // itemUplodFileShow.
                            mOperationalView.showCreateSpaceDialog(body, handler, fileBean);
                        }
                        break;
                    }
                    case 300: {
                        mOperationalView.showToast(mOperationalView.getStr(12));
                        break;
                    }
                }

            }
        };
    }

        /**
         * Called when the presenter is initially created.
         */
        @Override
        public void start() {
            // Passes the model's current type back through setMainView, then creates the shared
            // RTK base point only if none exists yet, so restarting the presenter keeps an
            // existing one.
            setMainView(mOperationalModel.getOperationalType());
            if (EntityState.getInstance().rtkBasePoint == null) {
                EntityState.getInstance().rtkBasePoint = new RtkPoint(mContext,
                        EntityState.getInstance().rtkFactory);
            }
        }

        @Override
        public void connected() {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_COMPILER_UP_DOWN));
        }

        @Override
        public void pause() {
            //发送消息
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
            // Clears the mission, work and obstacle markers, then hides the point fragments and
            // turns off add-point mode.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));

            hideDoPoint();
            mOperationalModel.setAddPointState(false);
        }



    private Handler handler;

    /**
     * 设置主页的 view
     */
    @Override
    public void setMainView(int operationalType) {
        mOperationalModel.setOperationalType(operationalType);
    }


    /**
     * 获取文件名字
     */
    private String getFileNameString(int position) {
        // Kind 1 is the same file kind that openFile and deleteFile use below; a position outside
        // the returned array throws.
        String fileName = mOperationalModel.getFileNames(
                1
        )[position];
        String fileNameDate;
        //文件名按"#"分为三段时分别显示
        if (getValueStrings(fileName).length == 3) {
            // For example, "a#b#c" at position 0 becomes "(1) a  b  c", while "plan" at position 2
            // falls to the else branch as "(3) plan".
            fileNameDate = String.format(Locale.US, "(%d) %s  %s  %s", (position + 1),
                    getValueStrings(fileName)[0], getValueStrings(fileName)[1],
                    getValueStrings(fileName)[2]);
        } else {
            fileNameDate = String.format(Locale.US, "(%d) %s",
                    (position + 1), fileName);
        }
        return fileNameDate;
    }

    /**
     * 分割字符串"#"
     *
     * @return 数组
     */
    private String[] getValueStrings(String name) {
        // String.split drops trailing empty parts, so "a#b#" yields two parts and is shown
        // unsplit.
        return name.split("#");
    }

    /**
     * 删除文件
     */
    @Override
    public void itemClickFileRemove(int position, String filename) {
        // Only opens a confirmation dialog with the formatted name; the file itself is removed
        // later through deleteFile.
        String fileNameDate = getFileNameString(position);

        mOperationalView.isRemoveFileDilalog(fileNameDate, position,filename);
    }


    /**
     * 选择显示的文件
     */
    @Override
    public void itemClickFileShow(int position) {
        mOperationalModel.setSelectedWayFilePosition(position);

        // waypointFileLoaded only replaces cut points when the new file has some, so they are
        // cleared here to keep the previous file's cut points from staying on the map.
        EntityState.getInstance().missionCutPoint.clear();

        updateFilePosition(position);

    }
    /**
     * 选择上传的文件
     */
    @Override
    public void itemUplodFileShow(int position, FileBean c) {
        // Stores the index first because the background task reads the selection from the model
        // rather than from this argument.
        mOperationalModel.setSelectedWayFilePosition(position);//集合中的位置
        this.fileBean = c;

        if(c==null){
            Log.e("ida","c==null");
        }
        if(this.fileBean==null){
            Log.e("ida","fileBean==null");
        }
        uploadFilePosition(position,this.fileBean);
    }

    private void uploadFilePosition(int position,FileBean fileBean) {
        // Negative positions, such as the -1 "nothing selected" value, start no work.
        if (position >= 0) {
            openUploadFile(true,position,fileBean);
        }
    }

    /**
     * Only the way-file branch is reached from this class. It clears the obstacle, work and rally
     * lists on the calling thread before the open is queued. The other branch opens kind 2 at the
     * RTK selection and only reports failure.
     */
    private void openUploadFile(boolean isWayFile ,final int positon,final FileBean fileBean) {
        Runnable runnable;
        if (isWayFile) {
            EntityState.getInstance().showSpaceLineType = 1;
            EntityState.getInstance().obLalngList.clear();
            EntityState.getInstance().worklalngList.clear();
            EntityState.getInstance().obLalng.clear();
            EntityState.getInstance().obSpaceRoundList.clear();
            EntityState.getInstance().rallyPoints.clear();

            runnable = new Runnable() {
                @Override
                public void run() {
                    // The selection is read when the task runs, not when it is queued, so a delete
                    // handled in between can change which file is opened or skip it.
                    if (mOperationalModel.getSelectedWayFilePosition() != -1) {
                        if (mOperationalModel.openFile(1,
                                mOperationalModel.getSelectedWayFilePosition(),
                                mContext)) {
                            // positon is passed on only to pick the upload name from the reader's
                            // file list.
                            createUploadBody(mOperationalModel.getReader(),positon,fileBean);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            };

        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (mOperationalModel.getSelectedRTKFilePosition() != -1) {
                        if (!mOperationalModel.openFile(2,
                                mOperationalModel.getSelectedRTKFilePosition(),
                                mContext)) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            };
        }
        fixedThreadPool.execute(runnable);
    }



    /**
     * With position -1 this does nothing, which updateViewHandleMessage relies on after the
     * selected file is deleted. The three events are posted right away, before the queued load
     * finishes.
     */
    public void updateFilePosition(int position) {
        if (position >= 0) {
            openMissionFile(true);

            EntityState.getInstance().isPointPage = false;
            EventBus.getDefault().post(new MessageEventBus("showLocalFile"));
            EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type", 2));
        }

    }

    /**
     * Same as openUploadFile, but it clears no lists and hands a successful read to
     * waypointFileLoaded, which then runs on the pool thread.
     */
    private void openMissionFile(boolean isWayFile) {
        Runnable runnable;
        if (isWayFile) {
            EntityState.getInstance().showSpaceLineType = 1;

            runnable = new Runnable() {
                @Override
                public void run() {
                    if (mOperationalModel.getSelectedWayFilePosition() != -1) {
                        if (mOperationalModel.openFile(1,
                                mOperationalModel.getSelectedWayFilePosition(),
                                mContext)) {
                            waypointFileLoaded(mOperationalModel.getReader());
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            };

        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (mOperationalModel.getSelectedRTKFilePosition() != -1) {
                        if (!mOperationalModel.openFile(2,
                                mOperationalModel.getSelectedRTKFilePosition(),
                                mContext)) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            };
        }

        fixedThreadPool.execute(runnable);
    }

    private JSONArray createSpaceJsonArray(List<MissionItem> items, FileBean fileBean) throws JSONException {

        // dotType "0", "1" and "2" map to type 1, 2 and 3; null or any other value keeps 0, and
        // every point in the array gets this one type.
        int type = 0;
        if (fileBean.getDotType() != null) {
            if (fileBean.getDotType().equals("0")) {
                type = 1;
            } else if (fileBean.getDotType().equals("1")) {
                type = 2;
            } else if (fileBean.getDotType().equals("2")){
                type = 3;
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (MissionItem item : items) {
            // Each item must be a Waypoint, otherwise the cast throws ClassCastException; acc is
            // taken from the waypoint's dep field.
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coordinate = waypoint.getCoordinate();
            JSONObject itemJson = new JSONObject();
            itemJson.put("la", (coordinate.getLatitude()));
            itemJson.put("lo", (coordinate.getLongitude()));
            itemJson.put("type", type);
            itemJson.put("acc", waypoint.dep);
            jsonArray.put(itemJson);
        }

        return jsonArray;
    }

    private JSONArray createWaypointJsonArray(Mission mission) throws JSONException {

        List<MissionItem> items = mission.getMissionItems();

        JSONArray jsonArray = new JSONArray();
        for (MissionItem item : items) {
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coordinate = waypoint.getCoordinate();
            JSONObject itemJson = new JSONObject();
            itemJson.put("la", (coordinate.getLatitude()));
            itemJson.put("lo", (coordinate.getLongitude()));
            // Unlike the workspace array, type comes from each waypoint's own locationType.
            itemJson.put("type", waypoint.locationType);
            itemJson.put("acc", waypoint.dep);
            jsonArray.put(itemJson);
        }

        return jsonArray;
    }


    private JSONArray createObstacleJsonArray(Mission mission) throws JSONException {

        List<MissionItem> items = mission.getMissionItems();

        JSONArray jsonArray = new JSONArray();
        for (MissionItem item : items) {
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coordinate = waypoint.getCoordinate();
            JSONObject itemJson = new JSONObject();
            itemJson.put("la", (coordinate.getLatitude()));
            itemJson.put("lo", (coordinate.getLongitude()));
            itemJson.put("type", waypoint.locationType);
            itemJson.put("acc", waypoint.dep);
            // radius and isCircle belong to the whole obstacle mission, so every point of that
            // obstacle repeats the same two values.
            itemJson.put("radius", mission.getRadius());
            itemJson.put("isCircle", mission.getIsCircle());
            jsonArray.put(itemJson);
        }

        return jsonArray;
    }


    private void createUploadBody(MissionReader reader, int positon, FileBean fileBean) {
        // The body gets "workspace", "obstacle" and "waypoint" keys only for parts that have
        // items. Any JSONException sends message 300 and returns without sending 203.
        JSONObject mainBody = new JSONObject();

        if (reader.workSpaceItems.size()>0){
            try {
                mainBody.put("workspace", createSpaceJsonArray(reader.workSpaceItems, fileBean));
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(300);
                return;
            }
        }

        if (reader.obSpaceMap.size()>0){
            JSONObject spaceobjectArray = new JSONObject();
            Iterator<Map.Entry<Integer,Mission>> iterator = reader.obSpaceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer,Mission> entry = iterator.next();
                try {
                    // Each obstacle is keyed by its map key as a string. Re-putting the same
                    // object under "obstacle" each pass leaves the body holding every key added so
                    // far.
                    spaceobjectArray.put(entry.getKey()+"", createObstacleJsonArray(entry.getValue()));
                    mainBody.put("obstacle", spaceobjectArray);
                }catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);
                    return;
                }
            }
        }

        if (reader.mission.size()>0){
            try {
                mainBody.put("waypoint", createWaypointJsonArray(reader.mission));
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(300);
                return;
            }
        }

        // The last dot segment is dropped and the rest joined without dots, so "field.v2.txt"
        // becomes "fieldv2". A name with no dot gives an empty builder.
        String[] str = reader.getFileList(1)[positon].split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length - 1; i++) {
            builder.append(str[i]);
        }

        if (builder.length() < 3) {
            // Names shorter than three characters get a timestamp prefix: "ab.txt" gives the
            // timestamp followed by "ab", and a dotless name gives the timestamp alone.
            builder.insert(0, FileManager.getTimeStamp());
        }

        // The upload position is the first workspace point, so a file with no workspace item
        // is not uploaded.
        if (reader.workSpaceItems.isEmpty()) {
            handler.sendEmptyMessage(300);
            return;
        }
        LatLongAlt c = ((Waypoint) reader.workSpaceItems.get(0)).getCoordinate();
        Message message = Message.obtain();
        message.what = 203;
        // The dialog reads the body in this order: latitude, longitude, file name, JSON text.
        message.obj = new String[]{"" + c.latitude, "" + c.longitude, builder.toString(), mainBody.toString()};

        handler.sendMessage(message);

    }

    /**
     * Pushes a loaded file into the shared state and the map. spaceLoaded records whether any work, cut or
     * obstacle data was found.
     */
    private void waypointFileLoaded(MissionReader reader) {
        boolean spaceLoaded = false;
        if (reader.workSpaceItems.size() > 0) {
            EntityState.getInstance().missionWorkSpace.update(reader.workSpaceItems);

            // A new ArrayList is a separate list, so later changes to missionWorkSpace's item list
            // do not alter this cache.
            EntityState.getInstance().missionWorkSpaceCache = new ArrayList<>(EntityState.getInstance().missionWorkSpace.getMissionItems());
            EntityState.getInstance().updateWorkSpaceToRouteList();
            // Loading a workspace resets the stored start point to index 0.
            ParamEntity.getInstance(mContext).setStartPoint(0);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,
                    0));
            spaceLoaded = true;
        }

        if (reader.cutSpaceItems.size()>0){
            EntityState.getInstance().missionCutPoint.update(reader.cutSpaceItems);
            Log.e("ida","way"+EntityState.getInstance().missionCutPoint.size());
            spaceLoaded = true;
        }

        // Cleared for every file, so obstacles from a previous file never remain even when this
        // file has none.
        EntityState.getInstance().obSpaceList.clear();
        if (reader.obSpaceMap.size()>0){
            // Entries are added in descending key order; sortMapByKey never returns null here
            // because the map is non-empty.
            TreeMap<Integer, Mission> spaceMap = sortMapByKey(reader.obSpaceMap);
            Iterator<Map.Entry<Integer, Mission>> iterator = spaceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                EntityState.getInstance().obSpaceList.add(iterator.next().getValue());
            }

            Log.e("zjh","读取文件list2长度："+EntityState.getInstance().obSpaceList.size());
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,
                    1));
            // Posted sticky, so a subscriber that registers after this post still receives it.
            EventBus.getDefault().postSticky(new MessageEventBus("showCircleLine"));
            spaceLoaded = true;
        }else {
            // UPDATE_SPACE with type 1 is still posted so the map redraws an empty obstacle list.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,
                    1));
        }

        if (reader.mission.size() > 0) {
            EntityState.isAddWayPoint = true;

            // A file with waypoints replaces the route in the view's mission proxy.
            mOperationalView.getViewMissionProxy().readMissionFromFile(reader,reader.mission);
        } else if (spaceLoaded && !mOperationalView.getViewMissionProxy().getItems().isEmpty()){
            EntityState.isAddWayPoint = false;
            mOperationalView.getViewMissionProxy().clearRouteMission();
        }

        if (reader.rallyPointList.size()>0){
            // The shared state takes the reader's list object itself rather than a copy.
            EntityState.getInstance().rallyPoints = reader.rallyPointList;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        }else {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));

        }

        if (reader.breakpoint != null) {
            // When the file has no breakpoint, an empty message replaces any earlier breakpoint
            // and the map is told to remove its marker.
            EntityState.breakPointFile = new msg_mission_item_breakpoint(reader.breakpoint);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        } else {
            EntityState.breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));

    }

    /**
     * 使用 Map按key进行降序排序
     */
    private TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        TreeMap<Integer, Mission> sortMap = new TreeMap<Integer, Mission>(new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                if (key2 > key1) {
                    return 1;
                } else if (key2 < key1) {
                    return -1;
                }
                return 0;
            }
        });

        sortMap.putAll(map);
        return sortMap;
    }

    private Handler updateViewHandler;

    @Override
    public void deleteFile(final int i) {
        // The PNG of entry i is deleted before the file itself. Only the file deletion result goes
        // back to the main thread, with the index in arg1.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
            	mOperationalModel.deleteFilePng(1, i);
                boolean deleted = mOperationalModel.deleteFile(1, i);
                Message message = new Message();
                message.what = 0;
                message.obj = deleted;
                message.arg1 = i;
                updateViewHandler.sendMessage(message);
            }
        });
    }

    @Override
    public ArrayList<String> getFilesList() {
        // A null name array from the model yields an empty list instead of null.
        ArrayList<String> filesList = new ArrayList<>();
        String[] wayFiles = mOperationalModel.getFileNames(1);
        if (wayFiles != null) {
            for (int i = 0; i < wayFiles.length; i++)
                filesList.add(wayFiles[i]);
        }
        return filesList;
    }

    private void updateViewHandleMessage(Message m) {
        switch (m.what) {
            case 0: {
                boolean deleted = (boolean) m.obj;
                int position = m.arg1;

                if (deleted) {
                    int selectedWayFilePosition = mOperationalModel.getSelectedWayFilePosition();
                    // Deleting the selected file clears the selection. Deleting an earlier file
                    // shifts the selection down and reloads it; for example, with 4 selected and 2
                    // deleted, 3 is selected and opened. Deleting a later file leaves it
                    // unchanged.
                    if (selectedWayFilePosition == position) {
                        mOperationalModel.setSelectedWayFilePosition(-1);
                        updateFilePosition(-1);
                    } else if (selectedWayFilePosition > position) {
                        mOperationalModel.setSelectedWayFilePosition(selectedWayFilePosition - 1);
                        updateFilePosition(selectedWayFilePosition - 1);
                    }
                    // A failed delete posts no list update, so the view keeps showing the entry.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_FILE_LIST)
                            .putStringArrayListExtra(MessageEventBusType.EXTERN_FILE_LIST, getFilesList()));
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void rename(int i,FileBean n) {
        // The selection is set first so the rename dialog acts on entry i.
        mOperationalModel.setSelectedWayFilePosition(i);
        mOperationalView.showRenameDialog(n);

    }

    private void hideDoPoint(){
        // Posts one event to hide the point fragment and one to hide the optimisation-follow view.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_FRAGMENT));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_OPTIMIZATION_FOLLOW));
    }

}
