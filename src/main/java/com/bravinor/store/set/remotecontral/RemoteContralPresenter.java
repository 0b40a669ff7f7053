/*
 * Drives the remote-controller calibration and flight-mode screen. A Timer polls the latest RC
 * channel readings, records changes and min/max bounds in the shared singleton model, and passes
 * each change through a Handler to the view. Finishing calibration validates channels 1 to 5,
 * sends a command to the vehicle and writes the RC1 to RC8 _MAX/_MIN parameters. Mode spinners are
 * filled from stored parameter values and saved back as three mode parameters; the write is
 * confirmed by counting parametersRefreshEnd calls. viewCreated must run before any method that
 * touches the handler.
 */
package com.bravinor.store.set.remotecontral;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.mavlink.common.msg_command_long;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 遥控器校准Presenter类<br>
 *
 */

public class RemoteContralPresenter implements RemoteContralContract.Presenter {

    RemoteContralContract.View mRemoteContralView;
    RemoteContralModel mRemoteContralModel;
    Context mContext;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created only in viewCreated, and used by stop, the timer task, finishCalibration,
     * showCalibration, writeParameters and checkWrite, so viewCreated must come first. The what
     * codes are: 0 channel change, 1 bad max, 2 bad min, 3 write timeout.
     */
    private Handler handler;
    /**
     * Posted from showCalibration to scroll the view up, and removed again in stop.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            mRemoteContralView.moveScrollViewUp();
        }
    };
    /**
     * Counts parametersRefreshEnd calls since the last mode write. It is reset when it reaches the
     * number of pending parameters, or when the timeout message fires.
     */
    private int indexParam=0;

    /**
     * Holds three mode labels for each mode spinner; spinnerDataValue maps a label position to a
     * parameter value by index. spinnersetData holds the two choices of the set spinner.
     */
    List<String> spinnerData;
    String[] spinnersetData;
    Integer[] spinnerDataValue;

    /**
     * Registers itself with the view and builds the label lists from view strings 3 to 5 and 7 to
     * 8, so the view must answer getStr during construction.
     */
    public RemoteContralPresenter(@NonNull RemoteContralContract.View viewRemote, Activity mainActivity) {
        mRemoteContralView=viewRemote;
        mRemoteContralModel=RemoteContralModel.getInstance();
        mRemoteContralView.setPresenter(this);
        mContext=mainActivity;
        spinnerData = new ArrayList<>();
        spinnerData.add(viewRemote.getStr(3));
        spinnerData.add(viewRemote.getStr(4));
        spinnerData.add(viewRemote.getStr(5));
        spinnerDataValue = new Integer[]{2, 3, 5, 16};
        spinnersetData = new String[]{viewRemote.getStr(7),viewRemote.getStr(8)};

    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {
        // Polling starts only with a connected drone; otherwise stale values are cleared. The
        // spinners are refreshed from stored parameters either way.
        if(mRemoteContralView.userDrone().isConnected()){
            startTask();
        }else{//无人机断开连接
            mRemoteContralView.clearTextValue();
        }
        updateSpinnerView();
    }

    @Override
    public void pause() {
        stopTask();
    }

    @Override
    public void stop() {
        // Drops queued channel updates, range-error dialogs and the pending scroll so none of them
        // reach the view after it stops.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeCallbacks(runnable);
    }

    @Override
    public void startTask() {
        // Seeds every slot with 1500. The first poll then reports each channel whose reading
        // differs from 1500, and min/max tracking starts from that value.
        for (int i = 0; i<mRemoteContralModel.getLENGHT(); i++){
            mRemoteContralModel.getRcChannelsMapOld().put(i, (Short) (short) 1500);
            mRemoteContralModel.getTextValueListMinValue().add((Short) (short)1500);
            mRemoteContralModel.getTextValueListMaxValue().add((Short) (short)1500);
        }
        // Cancels any earlier timer so only one polling task runs, and clears the view before the
        // fresh start.
        stopTask();
        mRemoteContralModel.setStartCalibration(false);
        timer=new Timer();
        timerTask=new TimerTask() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                if((EntityState.getInstance().rcChannels)==null){
                    return;
                }
                mRemoteContralModel.getRcChannelsMapTemp().put(1, EntityState.getInstance().rcChannels.chan1_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(2, EntityState.getInstance().rcChannels.chan2_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(3, EntityState.getInstance().rcChannels.chan3_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(4, EntityState.getInstance().rcChannels.chan4_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(5, EntityState.getInstance().rcChannels.chan5_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(6, EntityState.getInstance().rcChannels.chan6_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(7, EntityState.getInstance().rcChannels.chan7_raw);
                mRemoteContralModel.getRcChannelsMapTemp().put(8, EntityState.getInstance().rcChannels.chan8_raw);
                // Runs on the timer thread every 500 ms after a 500 ms delay. Only a channel whose
                // value changed since the last tick produces a message, and the handler delivers
                // it to changeView on its own thread.
                for (int i = 1; i< mRemoteContralModel.getLENGHT(); i++){
                    Short value= mRemoteContralModel.getRcChannelsMapTemp().get(i);
                    if(!Objects.equals(mRemoteContralModel.getRcChannelsMapOld().get(i), value)){//如果变化就更新
                        mRemoteContralModel.getRcChannelsMapOld().put(i,value);
                        Message message=Message.obtain();
                        message.what=0;
                        message.arg1=i;
                        message.arg2=value;
                        // While calibrating, obj tells the view which bound moved: {1, value} for
                        // a new max, {0, value} for a new min, null otherwise. For example, an old
                        // max of 1500 on channel 3 and a reading of 1520 set the max to 1520 and
                        // send {1, 1520}.
                        if(mRemoteContralModel.isStartCalibration()){//如果校准开始
                            if(value>mRemoteContralModel.getTextValueListMaxValue().get(i)){
                                mRemoteContralModel.getTextValueListMaxValue().set(i,value);
                                message.obj=new Short[]{(short)1,value};//有最大值更新了
                            }else if(value<mRemoteContralModel.getTextValueListMinValue().get(i)){
                                mRemoteContralModel.getTextValueListMinValue().set(i,value);
                                message.obj=new Short[]{(short)0,value};//有最小值更新了
                            }else{
                                message.obj=null;
                            }
                        }
                        handler.sendMessage(message);
                    }
                }
            }
        };
        timer.schedule(timerTask,500,500);
    }

    @Override
    public void stopTask() {
        if(timerTask!=null){
            timerTask.cancel();
        }
        if(timer!=null){
            timer.cancel();
        }
        // Also leaves calibration mode, so pausing ends any calibration in progress.
        mRemoteContralView.clearTextValue();
        mRemoteContralModel.setStartCalibration(false);
    }

    @Override
    public void parametersRefreshEnd() {
        checkWrite();
    }

    /**
     * 写入参数后检查是否成功
     */
    private void checkWrite(){
        // An empty map means no write is awaiting confirmation, so the call is ignored.
        int size=mRemoteContralModel.getChangedParameMapAll().size();
        if(size>0){
            indexParam++;
            // Verification happens only once the call count equals the number of written
            // parameters, e.g. three calls for the three mode parameters; the pending timeout
            // message is then cancelled.
            if(indexParam==size){
                indexParam=0;
                handler.removeMessages(3);
                boolean is=true;
                for (String key:mRemoteContralModel.getChangedParameMapAll().keySet()
                     ) {
                    // Reads back the stored value for each written key; a key outside this switch
                    // is compared against "0".
                    String k = "0";
                    switch (key) {
                        case "MODE1":
                            k = ParamEntity.getInstance(mContext).get_MODE1();
                            break;
                        case "MODE4":
                            k = ParamEntity.getInstance(mContext).get_MODE4();
                            break;
                        case "MODE6":
                            k = ParamEntity.getInstance(mContext).get_MODE6();
                            break;
                        case "FLTMODE1":
                            k = ParamEntity.getInstance(mContext).get_FLTMODE1();
                            break;
                        case "FLTMODE4":
                            k = ParamEntity.getInstance(mContext).get_FLTMODE4();
                            break;
                        case "FLTMODE6":
                            k = ParamEntity.getInstance(mContext).get_FLTMODE6();
                            break;
                    }
                    try {
                        float value=Float.valueOf(k);
                        // A written value counts as applied when it is within 2 of the stored one;
                        // e.g. a written 5.0 matches a stored "5.0". Any parse failure counts as a
                        // mismatch.
                        if(Math.abs(Float.valueOf(String.valueOf(mRemoteContralModel.getChangedParameMapAll().get(key)))-value)>2){
                            is=false;
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        is=false;
                        break;
                    }
                }
                // Success and failure each show a toast and, when speech is on, announce the
                // result; the pending map is cleared in both cases.
                if(is){
                    mRemoteContralView.showToast(8);
                    speak(1);
                }else{
                    mRemoteContralView.showToast(7);
                    speak(0);
                }
                mRemoteContralModel.getChangedParameMapAll().clear();
            }
        }
    }

    @Override
    public void updateSpinnerView() {
        ParamEntity paramEntity= ParamEntity.getInstance(mContext);
        // The stored choice is parsed as an integer and used as the set spinner's selected index.
        String moderemote=paramEntity.get_MODECHOOSE();
        int index=Integer.valueOf(moderemote);
        Log.e("lzw","遙控器："+paramEntity.get_MODECHOOSE());
        mRemoteContralView.initSpinnerSetViewData(spinnersetData,index);
        // MOTDE_TYPE selects which stored keys, FLTMODE* or MODE*, fill the three spinners. Each
        // value is parsed as a float and truncated; e.g. "5.0" gives 5, whose spinner position is
        // 2.
        if(EntityState.getInstance().MOTDE_TYPE){
            int mold1 = (int) Float.valueOf(paramEntity.get_FLTMODE1()).floatValue();
            int position = getModePosition(mold1);
            mRemoteContralView.initSpinnerViewData(0,spinnerData,position);

            int model4 = (int) Float.valueOf(paramEntity.get_FLTMODE4()).floatValue();
            position = getModePosition(model4);
            mRemoteContralView.initSpinnerViewData(1,spinnerData,position);

            int model6 = (int) Float.valueOf(paramEntity.get_FLTMODE6()).floatValue();
            position = getModePosition(model6);
            mRemoteContralView.initSpinnerViewData(2,spinnerData,position);
        }else {
            int mold1 = (int) Float.valueOf(paramEntity.get_MODE1()).floatValue();
            int position = getModePosition(mold1);
            mRemoteContralView.initSpinnerViewData(0,spinnerData,position);

            int model4 = (int) Float.valueOf(paramEntity.get_MODE4()).floatValue();
            position = getModePosition(model4);
            mRemoteContralView.initSpinnerViewData(1,spinnerData,position);

            int model6 = (int) Float.valueOf(paramEntity.get_MODE6()).floatValue();
            position = getModePosition(model6);
            mRemoteContralView.initSpinnerViewData(2,spinnerData,position);
        }
    }

    /**
     * Returns the index of paramsValue in spinnerDataValue, e.g. 3 gives 1; an unmatched value
     * falls back to 0.
     */
    private int getModePosition(int paramsValue) {
        for (int i = 0; i < spinnerDataValue.length; i++) {
            if (spinnerDataValue[i] == paramsValue)
                return i;
        }
        return 0;
    }

    @Override
    public void initData() {
        // startTask appends nine entries to each min/max list, so emptying them here first keeps
        // the list index equal to the channel number.
        mRemoteContralModel.getRcChannelsMapOld().clear();
        mRemoteContralModel.getRcChannelsMapTemp().clear();
        mRemoteContralModel.getTextValueListMaxValue().clear();
        mRemoteContralModel.getTextValueListMinValue().clear();
    }

    @Override
    public short getoldData(int index) {
        // Returns the latest polled reading for the channel; the map holds channels 1 to 8 only
        // after a poll has filled it.
        return mRemoteContralModel.getRcChannelsMapTemp().get(index);
    }

    @Override
    public void viewCreated() {
        // Created here, so it is bound to the looper of the thread that calls viewCreated. Message
        // 3 is the write timeout from writeParameters and resets the confirmation counter.
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        mRemoteContralView.changeView(msg);
                        break;
                    case 1:
                    case 2:
                        mRemoteContralView.showDialog();
                        break;
                    case 3:
                        indexParam=0;
                        mRemoteContralView.showToast(2);
                        break;

                }
            }
        };
    }

    @Override
    public void startCalibration() {
        // The view switches to min/max display first; then the flag lets the polling task start
        // tracking bounds, and the button changes state.
        mRemoteContralView.viewMaxMin();
        mRemoteContralModel.setStartCalibration(true);
        mRemoteContralView.setBtCalibText(1);//切换校准状态

    }

    /*结束遥控器校准*/
    @Override
    public void finishCalibration() {
        // Checks channels 1 to 5 only: each max must lie in 1800–2000 and each min in 1000–1200.
        // For example, a max of 1750 on channel 2 posts message 1, the view shows a dialog, and
        // calibration ends without sending anything.
        for (int i = 1; i<6; i++){//验证数据合法性
            if((mRemoteContralModel.getTextValueListMaxValue().get(i)<1800||
                    mRemoteContralModel.getTextValueListMaxValue().get(i)>2000)){
                handler.sendEmptyMessage(1);
                mRemoteContralView.setBtCalibText(0);
                mRemoteContralModel.setStartCalibration(false);
                return;
            }
            if((mRemoteContralModel.getTextValueListMinValue().get(i)<1000||
                    mRemoteContralModel.getTextValueListMinValue().get(i)>1200)){
                handler.sendEmptyMessage(2);
                mRemoteContralView.setBtCalibText(0);
                mRemoteContralModel.setStartCalibration(false);
                return;
            }
        }
        // Only valid ranges reach this point: the vehicle is sent command 2503, and then the
        // bounds of all eight channels are written.
        sendStopCommadToDrone(EntityState.getInstance().myDrone,(short) 2503);//停止校准
        sendDataToUAV();//发送数据
        mRemoteContralView.setBtCalibText(0);
        mRemoteContralModel.setStartCalibration(false);
    }

    /**
     * 开始校准
     */
    @Override
    public void clickCalibration() {
        // Calibration is offered only while islocked is set; otherwise toast 4 is shown.
        if(EntityState.getInstance().islocked){
            showCalibration();
        }else{
            mRemoteContralView.showToast(4);
        }
    }

    @Override
    public void clickSaveMode() {
        List<Parameter> parametersLists = new ArrayList<>();
        // Each spinner's selected label is mapped back to its parameter value and written under
        // FLTMODE* or MODE*, matching the keys chosen in updateSpinnerView.
        if (EntityState.getInstance().MOTDE_TYPE) {
            double mode1 = getSpinnerDataPosition(0);
            parametersLists.add(new Parameter("FLTMODE1", mode1, 9));
            double mode4 = getSpinnerDataPosition(1);
            parametersLists.add(new Parameter("FLTMODE4", mode4, 9));
            double mode6 = getSpinnerDataPosition(2);
            parametersLists.add(new Parameter("FLTMODE6", mode6, 9));
        } else {
            double mode1 = getSpinnerDataPosition(0);
            parametersLists.add(new Parameter("MODE1", mode1, 9));
            double mode4 = getSpinnerDataPosition(1);
            parametersLists.add(new Parameter("MODE4", mode4, 9));
            double mode6 = getSpinnerDataPosition(2);
            parametersLists.add(new Parameter("MODE6", mode6, 9));
        }
        writeParameters(new Parameters(parametersLists));
    }

    /**
     * Finds the spinner's current label among the mode labels and returns the matching value, e.g.
     * the second label gives 3; no match gives -1.
     */
    private int getSpinnerDataPosition(int index) {
        for (int pos=0;pos<spinnerData.size();pos++){
            if(spinnerData.get(pos).equals(mRemoteContralView.getSpinnerViewString(index))){
                return spinnerDataValue[pos];
            }
        }
        return -1;
    }

    /**
     * 发送数据到无人机<br>
     */
    private void sendDataToUAV() {
        Drone drone=mRemoteContralView.userDrone();
        List<Parameter> parameterList=new ArrayList<>(14);
        // Builds sixteen parameters, named RC1_MAX and RC1_MIN up to RC8_MAX and RC8_MIN, from the
        // model lists indexed by channel.
        for (int i=1;i<9;i++){
            parameterList.add(new Parameter("RC"+i+"_MAX",mRemoteContralModel.getTextValueListMaxValue().get(i), 4));
            parameterList.add(new Parameter("RC"+i+"_MIN",mRemoteContralModel.getTextValueListMinValue().get(i), 4));

        }
        // Writes only when the drone reports a connection and the link is also marked alive. The
        // toast then reports success, a refused write, or no connection.
        if(drone.isConnected()&&EntityState.getInstance().isConnectAlive){
            boolean isSuccess=drone.writeParameters(new Parameters(parameterList));//写入全部参数
            if(isSuccess){
                mRemoteContralView.showToast(1);
            }else{
                mRemoteContralView.showToast(2);
            }
        }else{
            mRemoteContralView.showToast(3);
        }
    }

    /**
     * 校准完成后显示报告
     */
    private void complateCalibration(){
        StringBuilder builder=new StringBuilder();
        builder.append(mRemoteContralView.getStr(1) +"\n");
        builder.append("__________________________________" + "\n");
        for (int i=1;i<9;i++){
            builder.append("CH" + i + ":     " + mRemoteContralModel.getTextValueListMinValue().get(i) + "   |   " + mRemoteContralModel.getTextValueListMaxValue().get(i) + "\n");
        }
        mRemoteContralView.showMessageDialog(builder.toString(),3);
    }

    /**
     * 显示遥控器校准界面
     */
    private void showCalibration() {
        handler.post(runnable);
        if(mRemoteContralView.userDrone().isConnected()){
            if(EntityState.getInstance().isConnectAlive){
                // The same click toggles: if calibration is already running, it shows the report;
                // otherwise it sends command 2502 and shows the start dialog.
                if (mRemoteContralModel.isStartCalibration()){
                    complateCalibration();
                }else {
                    sendStopCommadToDrone(EntityState.getInstance().myDrone,(short) 2502);
                    mRemoteContralView.showMessageDialog(mRemoteContralView.getStr(2),0);
                }
            }else {
                // If connected but the link is not alive, the button is reset and toast 5 is
                // shown; with no connection, nothing more happens.
                mRemoteContralView.setBtCalibText(0);
                mRemoteContralView.showToast(5);
            }
        }
    }

    private void writeParameters(final Parameters parameters) {
        Drone drone= mRemoteContralView.userDrone();
        // Posts timeout message 3 after 30000/12 = 2500 ms. checkWrite removes it once all
        // refreshes arrive; otherwise the handler shows toast 2 and resets the counter.
        handler.sendEmptyMessageDelayed(3,30000/12);
        if(drone.isConnected()){
            boolean isSuccess=drone.writeParameters(parameters);//写入全部参数
            if(isSuccess){
                // Records each written name and value so checkWrite can compare them with the
                // refreshed stored values.
                for (Parameter parameter:parameters.getParameters()
                     ) {
                    mRemoteContralModel.getChangedParameMapAll().put(parameter.getName(),parameter.getValue());
                }
            }else {
                mRemoteContralView.showToast(7);
                speak(0);
            }
        }
    }

    private void speak(int result){
        // Announces only when the speech setting reads exactly "1.0"; num is 1 for success and 0
        // for failure.
        if(ParamEntity.getInstance(mContext).get_SPEECH_BROAD().equals("1.0")){
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY).putExtra("num", result));
        }
    }

    private void sendStopCommadToDrone(com.bravinor.store.lib.com.droidplanner.core.model.Drone myDrone, short command){
        // Builds a COMMAND_LONG aimed at the vehicle's system and component ids, with every
        // parameter and the confirmation set to zero. It then sends the packed packet over the
        // vehicle's MAVLink client.
        msg_command_long msg=new msg_command_long();
        msg.target_system=myDrone.getSysid();
        msg.target_component=myDrone.getCompid();
        msg.command=command;
        msg.param1=0;
        msg.param2=0;
        msg.param3=0;
        msg.param4=0;
        msg.param5=0;
        msg.param6=0;
        msg.param7=0;
        msg.confirmation=0;
        myDrone.getMavClient().sendMavPacket(msg.pack());
    }

}
