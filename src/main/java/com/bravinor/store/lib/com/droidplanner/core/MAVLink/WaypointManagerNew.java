/*
 * Runs mission upload and download with the drone over MAVLink as a state machine held in state.
 * An upload sends the item count, then every item on a timer thread, then numbered completion
 * messages; each reissue list the vehicle sends back has its items resent until it reports none. A
 * download asks for the count, stores items by sequence number and, on each completion message,
 * either hands the mission over or requests missing items in batches. A one-second watchdog,
 * re-armed on progress, calls notifyTimeOut, which retries the current step and later reports an
 * error broadcast and returns to IDLE. Both entry points do nothing unless the state is IDLE.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.bravinor.store.lib.com.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_complete;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_mission_reissue_list;
import com.bravinor.store.lib.mavlink.common.msg_mission_count;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class WaypointManagerNew extends WaypointManager {

    Context context;

    /**
     * One-shot watchdog timer; null means no check is pending.
     */
    private Timer timeOutTimer;
    /**
     * Consecutive timeouts since the last reset; handed to notifyTimeOut and then incremented.
     */
    private int timeOutCount;
    /**
     * Fixed length of every reissue index array; unused slots hold -1.
     */
    private final int MAX_SIZE = 20;
    private WaypointStates state = WaypointStates.IDLE;
    private List<msg_mission_item> missionList = new ArrayList<>();
    /**
     * Number of upload completion messages sent so far; it is sent as the message's index and
     * post-incremented.
     */
    private byte completed_index = 0;
    /**
     * Downloaded items keyed by seq, so a repeated item overwrites the earlier one and size counts
     * distinct items.
     */
    private SparseArray<msg_mission_item> downloadMissionMap = new SparseArray<>();
    private short waypointCount = 0;
    /**
     * Used as a set of missing seqs; the values are always 0.
     */
    private Map<Integer,Integer> downloadReissueMap = new HashMap<>();


    @Override
    public void notifyTimeOut(int timeOutCount) {
        // Below 10 the step is retried and the watchdog re-armed without resetting the count.
        // Trace: checkTimeOut(true) sets 0, the first firing passes 0, and the eleventh passes 10
        // and ends in an error.
        if (timeOutCount < 10) {
            checkTimeOut(false);
            switch (state){

                case IDLE:
                    break;
                // Resending the completion message also advances completed_index, so
                // sendComplete's own limit may end the upload first.
                case UPLOAD_COMPLETE:
                    sendComplete();
                    break;
                case REQUEST_MISSION_COUNT:
                    MavLinkWaypoint.requestWaypoints(myDrone);
                    break;
                // Only re-arms the watchdog and keeps waiting for items.
                case DOWNLOADING_MISSION:
                    break;
                default:
                    break;
            }
        }else {
            switch (state){

                case IDLE:
                    break;
                case UPLOAD_COMPLETE:
                    // Reset so the next upload numbers its completion messages from 0 again.
                    completed_index = 0;
                    sendErrorMsg(R.string.upload_time_out);
                    break;
                case REQUEST_MISSION_COUNT:
                case DOWNLOADING_MISSION:
                    sendErrorMsg(R.string.download_time_out);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendErrorMsg(int msgID) {
        // Stops the watchdog and returns to IDLE so new work is accepted, then broadcasts the
        // string resource id under "msgID".
        stopCheckTimeOut();
        state = WaypointStates.IDLE;
        Intent intent = new Intent("UPDATE_MISSION_ERROR");
        intent.putExtra("msgID", msgID);
        Entity.broadcast.sendBroadcast(intent);
    }

    public WaypointManagerNew(Drone drone) {
        super(drone);
    }

    @Override
    public void writeWaypoints(List<msg_mission_item> mavMsgs) {
        if (state != WaypointStates.IDLE){
            return;
        }
        state = WaypointStates.UPLOADING;
        updateMsgIndexes(mavMsgs);
        // reissueMission later looks up items here by position, so this list must stay unchanged
        // until the upload ends.
        missionList.clear();
        missionList.addAll(mavMsgs);

        // The count goes out at once; the items follow 200 ms later on a new Timer thread.
        MavLinkWaypoint.sendWaypointCount(myDrone, missionList.size());
        Log.e("zjh","开始发送航点数量" + missionList.size());


        TimerTask timerTaskSend = new TimerTask() {
            @Override
            public void run() {
                int index = 0;
                // index is the 1-based position posted to listeners, e.g. 3 of 5 after the third
                // item.
                for (msg_mission_item item : missionList){
                    myDrone.getMavClient().sendMavPacket(item.pack());
                    index++;
                    Log.e("zjh","上传航线:" + (index - 1));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.WRITE_WAYPOINT_ITEM).putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION,index).putExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT,missionList.size()));
                    sleep(50);
                }
                // After the last item, the first completion message (index 0) is sent and the
                // watchdog is armed with a fresh count.
                state = WaypointStates.UPLOAD_COMPLETE;
                completed_index = 0;
                sendComplete();
                checkTimeOut(true);
            }
        };

        new Timer().schedule(timerTaskSend,200);
    }



    @Override
    public void getWaypoints() {
        if (state != WaypointStates.IDLE){
            return;
        }
        state = WaypointStates.REQUEST_MISSION_COUNT;
        // Both maps are cleared so items or gaps from an earlier download are not counted.
        downloadMissionMap.clear();
        downloadReissueMap.clear();

        MavLinkWaypoint.requestWaypoints(myDrone);
        Log.e("zjh","请求航点总数");
        checkTimeOut(true);
    }


    private enum WaypointStates {
        IDLE,
        UPLOADING,
        UPLOAD_COMPLETE,
        REQUEST_MISSION_COUNT,
        DOWNLOADING_MISSION,
    }

    @Override
    public boolean processMessage(MAVLinkMessage message) {
        // Returns true only when the message was consumed in the current state; in IDLE or
        // UPLOADING nothing is consumed.
        switch (state){
            case IDLE:
                break;
            case UPLOAD_COMPLETE:
                // The reissue list is sent back after a completion message; it is
                // handled 300 ms later on a timer thread so the resends and their 50 ms pauses do
                // not block message processing.
                if (message.msgid == msg_mission_reissue_list.MAVLINK_MSG_ID_MISSION_REISSUE_LIST){
                    final msg_mission_reissue_list mission_reissue_list = (msg_mission_reissue_list) message;
                    TimerTask timerTaskReissue = new TimerTask() {
                        @Override
                        public void run() {
                            reissueMission(mission_reissue_list);
                        }
                    };
                    new Timer().schedule(timerTaskReissue,300);
                    return true;
                }
                break;
            case REQUEST_MISSION_COUNT:
                if (message.msgid == msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT){
                    // A count reply counts as progress, so the watchdog restarts; a count of 0
                    // ends with an error.
                    checkTimeOut(true);
                    waypointCount = ((msg_mission_count)message).count;
                    if (waypointCount > 0){
                        state = WaypointStates.DOWNLOADING_MISSION;
                    }else {
                        sendErrorMsg(R.string.no_waypoint);
                    }
                    return true;
                }
                break;
            case DOWNLOADING_MISSION:
                // Items are only accepted after the count reply has switched the state to
                // DOWNLOADING_MISSION.
                if (message.msgid == msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM){
                    receivedMissionItem(message);
                    return true;
                }
                if (message.msgid == msg_mission_reissue_complete.MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE){
                    receivedDownloadComplete((msg_mission_reissue_complete) message);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void receivedDownloadComplete(msg_mission_reissue_complete message) {
        // Cleared first, whatever the outcome below.
        EntityState.getInstance().is_download = 0;
        Log.e("zjh","收到航点下载完成命令:" + message);
        stopCheckTimeOut();
        // A completed_index above 10 ends the download with an error.
        if (message.completed_index > 10){
            sendErrorMsg(R.string.download_failed_10);
            return;
        }
        // Every seq from 0 to waypointCount-1 not yet stored is marked missing; the map keeps each
        // seq once.
        for (int i = 0;i < waypointCount;i++){
            msg_mission_item item = downloadMissionMap.get(i);
            if (item == null){
                downloadReissueMap.put(i,0);
            }
        }
        // Nothing missing: a reissue list with total 0 and all -1 slots is sent, the state returns
        // to IDLE, and home position is requested.
        if (downloadReissueMap.size() == 0){

            Log.e("zjh","没有需要补发的航点");

            state = WaypointStates.IDLE;
            myDrone.getMavClient().sendMavPacket(new msg_mission_reissue_list((short) 0,createDefaultArray()).pack());
            if (myDrone!= null) {
                MavLinkHomePosition.sendGetHomePosition(myDrone);
            }
            // Seq 0 is dropped, and SparseArray yields the rest in ascending seq order. With a
            // count of 4 and items 0 to 3 received, onMissionReceived gets items 1, 2, 3.
            downloadMissionMap.remove(0);
            missionList.clear();
            for (int i = 0;i < downloadMissionMap.size();i++){
                missionList.add(downloadMissionMap.valueAt(i));
            }
            myDrone.getMission().onMissionReceived(missionList);
            MavLinkWaypoint.requestWorkSpace(myDrone);
            return;
        }

        if (downloadReissueMap.size() > 100){
            sendErrorMsg(R.string.download_failed_too_many);
            return;
        }
        // Takes at most 20 missing seqs, in HashMap iteration order. With 25 missing, 20 are
        // requested now and 5 stay in the map.
        short[] list = createDefaultArray();
        short missionTotal = 0;
        Set<Integer> keySet = downloadReissueMap.keySet();
        for (Integer key :keySet){
            list[missionTotal] = Short.valueOf(""+key);
            missionTotal++;
            if (missionTotal == MAX_SIZE){
                break;
            }
        }
        // Requested seqs are removed; the scan above re-adds any that have still not arrived when
        // the next completion message comes.
        for (short i : list){
            downloadReissueMap.remove(Integer.valueOf(i));
        }
        // total is the number of real entries; the rest of the array stays -1.
        myDrone.getMavClient().sendMavPacket(new msg_mission_reissue_list(missionTotal,list).pack());
        Log.e("zjh","需要补发的航点序号:" + Arrays.toString(list) + "\r\n" + "count=" +missionTotal);
        checkTimeOut(true);
    }

    private short[] createDefaultArray(){
        // The -1 fill marks empty slots; reissueMission skips negative entries in the same way.
        short[] list = new short[MAX_SIZE];
        for (int i = 0;i < MAX_SIZE;i++){
            list[i] = -1;
        }
        return list;
    }

    private void receivedMissionItem(MAVLinkMessage message) {
        // Each item counts as progress. The posted position is the number of distinct seqs stored,
        // so a repeated item does not advance it.
        checkTimeOut(true);
        state = WaypointStates.DOWNLOADING_MISSION;
        msg_mission_item item = (msg_mission_item) message;
        Log.e("zjh","收到航点:" + item.seq);
        downloadMissionMap.put(item.seq,item);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.READ_WAYPOINT_ITEM).putExtra(MessageEventBusType.READ_WAYPOINT_ITEM_POSITION,downloadMissionMap.size()).putExtra(MessageEventBusType.READ_WAYPOINT_ITEM_COUNT,(int) waypointCount));
    }

    private void reissueMission(msg_mission_reissue_list mavMsg) {
        // Runs on a timer thread, 300 ms after the reissue list arrived.
        stopCheckTimeOut();
        // A total of -1 ends the upload with an error.
        if (mavMsg.total == -1){
            completed_index = 0;
            sendErrorMsg(R.string.upload_failed_total);
            return;
        }
        // Resends each listed index within missionList, skipping -1 padding, 50 ms apart.
        for (short i : mavMsg.list){
            if (i >= 0 && i < missionList.size()){
                msg_mission_item item = missionList.get(i);
                myDrone.getMavClient().sendMavPacket(item.pack());
                Log.e("zjh","补发航线:" + i);
                sleep(50);
            }
        }
        // Total 0 finishes the upload: back to IDLE, then events start the workspace and land
        // point sending.
        if (mavMsg.total == 0){
            Log.e("zjh","没有需要补发的航线");
            state = WaypointStates.IDLE;
            completed_index = 0;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_SEND_WORKSPACE));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_SEND_LANDPOINT));
            return;
        }
        // Otherwise another completion message asks the vehicle for its next reissue list.
        sendComplete();

        checkTimeOut(true);
    }

    private void sendComplete() {
        // Indexes 0 to 10 are sent, eleven messages in all; the next call reports the upload as
        // failed.
        if (completed_index > 10){
            completed_index = 0;
            sendErrorMsg(R.string.upload_failed_10);
            return;
        }
        sleep(10);
        msg_mission_reissue_complete reissue_complete = new msg_mission_reissue_complete(completed_index++,new byte[7]);
        myDrone.getMavClient().sendMavPacket(reissue_complete.pack());
        Log.e("zjh","发送上传完成命令:" + completed_index);
    }


    private void sleep(long time){
        // An interrupt only prints the stack trace; the pause ends early and the caller carries
        // on.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止超时检测
     */
    public synchronized void stopCheckTimeOut() {
        // Synchronized because the timer thread and the message thread both call it; the null it
        // leaves is what the task below tests.
        if (this.timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
    }

    /**
     * 检测MavLink超时
     */
    public void checkTimeOut(final boolean resetCount) {
        // Each call replaces any pending check with a new 1000 ms one. Progress passes true to
        // reset the count; retries pass false so the count keeps rising.
        stopCheckTimeOut();
        if (resetCount) {
            timeOutCount = 0;
        }
        if (this.timeOutTimer != null) {
            return;
        }
        this.timeOutTimer = new Timer();
        this.timeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("zjh","超时");
                // A check stopped before it ran does nothing.
                if (timeOutTimer == null) {
                    return;
                }
                stopCheckTimeOut();
                // Passes the current count, then increments it for the next firing.
                notifyTimeOut(timeOutCount++);
            }
        }, 1000);
    }
}
