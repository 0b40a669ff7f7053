/*
 * Drives the calibration settings screen. It builds and updates the row data held by
 * CalibrationModel, reacts to row taps passed in by the view, sends commands to the drone, and
 * tells the view which toasts to show and when to redraw. There are four groups: accelerometer
 * (0), horizontal (1), motor balance (2) and flow (3); compass readouts go into a separate compass
 * list. Accelerometer progress advances from the drone's status text. The balance check sums 60 RC
 * output samples before giving a result. Flow calibration writes FLOW_PULSE and checks it after
 * the view reports that parameters have refreshed.
 */
package com.bravinor.store.set.calibrations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Attitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Flow;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.State;
import com.bravinor.store.lib.mavlink.common.msg_command_long;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalibrationPresenter implements CalibrationContract.Presenter {

    private CalibrationContract.View mCalibrationContractView;
    /**
     * Taken from CalibrationModel.getInstance(); the row lists, steps, counters and
     * changed-parameter map used below are all read and written through it, not held in this
     * presenter.
     */
    private CalibrationModel mCalibrationContractModel;
    private SharedPreferences preferences;
    /**
     * Source of FLOW_PULSE, COPTER_TYPE and the stored actual-use value; checkWrite and
     * receiveRcComplate call ParamEntity.getInstance(mContext) again instead of using this field.
     */
    private ParamEntity paramEntity;
    /**
     * Counts parametersRefreshEnd calls since the last check; checkWrite compares it with the size
     * of the changed-parameter map and sets it back to 0 when they match.
     */
    private int indexParam = 0;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the presenter; sendCommand posts one message here 1000 ms after queuing the
     * horizontal calibration packet, which shows toast 4 whatever the send result.
     */
    private Handler horizontalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCalibrationContractView.showToast(4);
        }
    };
    int count = 0;
    private Context mContext;
    private Handler handler;
    /**
     * Runs on the main looper. What 1 clears the model's msg2 button delay flag. What 2 refreshes
     * compass row 1 and then row 2, in that order, so the redraw at the end of
     * updateMag2CompassTwo also shows the row 1 values.
     */
    private Handler handlerMsg2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1: {
                    mCalibrationContractModel.setMsg2BtDelay(false);
                    break;
                }
                case 2:
                {
                    updateMag2CompassOne();
                    updateMag2CompassTwo();
                    break;
                }
            }
        }
    };


    public CalibrationPresenter(@NonNull CalibrationContract.View calibrationView, Context mContext) {

        mCalibrationContractView = calibrationView;
        mCalibrationContractModel = CalibrationModel.getInstance();
        this.mContext = mContext;
        paramEntity = ParamEntity.getInstance(mContext);
        calibrationView.setPresenter(this);
        // Maps what codes to toasts: 0 to 15, 1 to 14, 2 to 13, 3 to 12 and 4 to 16. The flow
        // calibration branch posts these. checkWrite removes a pending what 2 before it shows its
        // own result.
        handler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:

                        mCalibrationContractView.showToast(15);
                        break;
                    case 1:
                        mCalibrationContractView.showToast(14);

                        break;
                    case 2:

                        mCalibrationContractView.showToast(13);
                        break;
                    case 3:

                        mCalibrationContractView.showToast(12);
                        break;
                    case 4:
                        mCalibrationContractView.showToast(16);
                        break;
                }
            }
        };
    }


    /**
     * No work is done on start or pause; rows are built on demand by the getters and
     * updateChileData.
     */
    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    /**
     * Returns the four group view lists in the order acceleration, horizontal, balance, flow, so
     * the outer index equals the groupPosition used by updateChileData and chileDataChanged; the
     * inner lists are added as the model returns them, with no copy made here.
     */
    @Override
    public List<List<Map<String, Object>>> getChildViewDataList() {
        List<List<Map<String, Object>>> dataList = new ArrayList<>();
        preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
        preferences.getString("isOpen", "");

        dataList.add(mCalibrationContractModel.getChildViewDataAcceleration());
        dataList.add(mCalibrationContractModel.getChildViewDataHorizontaal());
        dataList.add(mCalibrationContractModel.getChildViewDataBalance());
        dataList.add(mCalibrationContractModel.getChildViewDataFlow());
        return dataList;
    }

    /**
     * Same group order as getChildViewDataList but holds the editable values; within a group, data
     * index i belongs to view row i, and trailing button rows have no data entry.
     */
    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> dataList = new ArrayList<>();
        preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
        preferences.getString("isOpen", "");

        dataList.add(mCalibrationContractModel.getChildDataAcceleration());
        dataList.add(mCalibrationContractModel.getChildDataHorizontaal());
        dataList.add(mCalibrationContractModel.getChildDataBalance());
        dataList.add(mCalibrationContractModel.getChildDataFlow());
        return dataList;
    }

    /**
     * 更新子项数据
     *
     * @param groupPosition
     */
    @Override
    public void updateChileData(int groupPosition) {

        // Flow rows are wiped on every call, whatever the group. Group 3 is therefore rebuilt from
        // live drone data each time it is opened, while groups 0 to 2 are built only when their
        // list is empty.
        mCalibrationContractModel.getChildViewDataFlow().clear();
        mCalibrationContractModel.getChildDataFlow().clear();

        preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
        preferences.getString("isOpen", "");

        // Group 0 is a single text-and-button row; updateDescription later edits its title and
        // button text in place at index 0.
        if (groupPosition == 0) {
            if (mCalibrationContractModel.getChildViewDataAcceleration().size() == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(1));
                map.put("btValue", mCalibrationContractView.getStr(2));
                map.put("viewType", RecycleViewAdapter.TEXT_BUTTON);

                mCalibrationContractModel.getChildViewDataAcceleration().add(map);

            }
        }

        if (groupPosition == 1) {
            if (mCalibrationContractModel.getChildViewDataHorizontaal().size() == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(3));
                map.put("btValue", mCalibrationContractView.getStr(4));
                map.put("viewType", RecycleViewAdapter.TEXT_BUTTON);

                mCalibrationContractModel.getChildViewDataHorizontaal().add(map);
            }
        }

        if (groupPosition == 2) {
            // Builds five view rows but only four data values. Index 0 is the progress seekbar
            // filled by receiveRC. Indexes 1 to 3 are read-only fields for left, right and
            // difference, set by receiveRcComplate. Row 4 is the button whose title carries the
            // status text.
            if (mCalibrationContractModel.getChildViewDataBalance().size() == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(5));
                map.put("min", 1.0F);
                map.put("max", 100.0F);
                map.put("isInt", true);
                map.put("viewType", RecycleViewAdapter.CAL_SEEKBAR);

                mCalibrationContractModel.getChildViewDataBalance().add(map);
                mCalibrationContractModel.getChildDataBalance().add(0.0F);


                map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(6));
                map.put("min", 1.0F);
                map.put("max", 10.0F);
                map.put("isInt", false);
                map.put("enable", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);

                mCalibrationContractModel.getChildViewDataBalance().add(map);
                mCalibrationContractModel.getChildDataBalance().add(0.0F);

                map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(7));
                map.put("min", 1.0F);
                map.put("max", 10.0F);
                map.put("isInt", false);
                map.put("enable", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);

                mCalibrationContractModel.getChildViewDataBalance().add(map);
                mCalibrationContractModel.getChildDataBalance().add(0.0F);

                map = new HashMap<>();
                map.put("title", mCalibrationContractView.getStr(8));
                map.put("min", 1.0F);
                map.put("max", 10.0F);
                map.put("isInt", false);
                map.put("enable", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);

                mCalibrationContractModel.getChildViewDataBalance().add(map);
                mCalibrationContractModel.getChildDataBalance().add(0.0F);

                // Button row with an empty title and no matching data entry, so data indexes stop
                // at 3 for this group.
                map = new HashMap<>();
                map.put("title", "");
                map.put("btValue", mCalibrationContractView.getStr(9));
                map.put("viewType", RecycleViewAdapter.TEXT_BUTTON_VERTICAL);

                mCalibrationContractModel.getChildViewDataBalance().add(map);
            }


        }

        if (groupPosition == 3) {
            if (mCalibrationContractModel.getChildViewDataFlow().size() == 0) {
                // Needs the view to return a drone with a flow reading; that reading seeds row 0.
                Flow flow = mCalibrationContractView.userDrone().getFlow();
                Map<String, Object> map = new HashMap<>();
                double temprate = flow.getFlowRate();
                // Negative rates show as 0. Locale.US keeps a dot as the decimal separator so
                // Float.parseFloat below can read the text back. Example: 1.236 becomes "1.24",
                // and 0.004 becomes "0.00" and then "0".
                temprate = temprate < 0 ? 0 : temprate;
                String rotFlowText = String.format(Locale.US, "%.2f", temprate);
                // 流量为零时显示为 "0"
                if (rotFlowText.equals("0.00")) {
                    rotFlowText = "0";
                }
                map.put("title", mCalibrationContractView.getStr(45));
                map.put("values", rotFlowText);
                map.put("btValue", mCalibrationContractView.getStr(48));
                map.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_1);

                mCalibrationContractModel.getChildViewDataFlow().add(map);
                // Data index 0 keeps the rounded, displayed rate, which updateFlow compares with
                // the next reading.
                mCalibrationContractModel.getChildDataFlow().add(Float.parseFloat(rotFlowText));

                map = new HashMap<>();
                // The stored actual-use amount becomes data index 1, the value the user edits and
                // chileDataChanged reads for the calibration.
                float useDrug = paramEntity.getActualUseDrug();
                map.put("title", mCalibrationContractView.getStr(47));
                map.put("min", 1.0F);
                map.put("max", 50.0F);
                map.put("isInt", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);

                mCalibrationContractModel.getChildViewDataFlow().add(map);
                mCalibrationContractModel.getChildDataFlow().add(useDrug);

                // Final button row has no data value, so the flow group has three view rows but
                // two data entries.
                map = new HashMap<>();
                map.put("title", "");
                map.put("btValue", mCalibrationContractView.getStr(46));
                map.put("viewType", RecycleViewAdapter.TEXT_BUTTON_VERTICAL);

                mCalibrationContractModel.getChildViewDataFlow().add(map);

            }
        }
    }

    @Override
    public boolean updateFlow() {
        // Works only after group 3 has been built. Returns true only when the new rounded rate
        // differs from the stored one, so the caller can skip a redraw otherwise. Example: stored
        // 1.24 and a new reading of 1.241 still format to "1.24", so false is returned.
        boolean change = false;
        if (mCalibrationContractModel.getChildDataFlow().size() != 0) {
            Flow flow = mCalibrationContractView.userDrone().getFlow();
            float originalFlow = (Float) mCalibrationContractModel.getChildDataFlow().get(0);
            Map<String, Object> map = new HashMap<>();
            double tempRate = flow.getFlowRate();
            tempRate = tempRate < 0 ? 0 : tempRate;
            String rotFlowText = String.format(Locale.US, "%.2f", tempRate);
            // 流量为零时显示为 "0"
            if (rotFlowText.equals("0.00")) {
                rotFlowText = "0";
            }
            if (originalFlow != Float.parseFloat(rotFlowText)) {
                change = true;
                map.put("title", mCalibrationContractView.getStr(45));
                map.put("values", rotFlowText);
                map.put("btValue", mCalibrationContractView.getStr(48));
                map.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_1);

                // Replaces the row map and the data value together at index 0 so the view list and
                // data list stay aligned.
                mCalibrationContractModel.getChildViewDataFlow().set(0, map);
                mCalibrationContractModel.getChildDataFlow().set(0, Float.parseFloat(rotFlowText));
            }

        }
        return change;

    }

    @Override
    public void chileDataChanged(int groupPosition, int childPosition) {
        Log.e("calibration", groupPosition + "---------" + childPosition);
        preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
        preferences.getString("isOpen", "");
        // Dispatch by tapped group; inside each case the order of checks decides which toast the
        // user sees first.
        switch (groupPosition) {

            case 0:
                // Accelerometer and horizontal calibration run only while EntityState reports
                // islocked, otherwise toast 0. The stored accelerometer step decides whether a tap
                // starts, acknowledges or resets the calibration.
                if (EntityState.getInstance().islocked) {
                    processCalibrationStep(mCalibrationContractModel.getAccCalStep());
                } else {
                    mCalibrationContractView.showToast(0);
                }

                break;
            case 1:
                if (EntityState.getInstance().islocked) {
                    try {
                        sendCommand();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    mCalibrationContractView.showToast(0);
                }
                break;

            case 2:


                // checkState must pass first. Then type 3 marks the balance check, the sample
                // count and the eight per-channel sums are reset, and the view registers its
                // receiver so receiveRCOut starts being called.
                if (checkState()) {

                    mCalibrationContractModel.setCalibrationType(3);
                    // Row 4 is the balance group's button row; its title is switched to the
                    // in-progress text while samples are collected.
                    Map<String, Object> map = mCalibrationContractModel.getChildViewDataBalance().get(4);
                    map.put("title", mCalibrationContractView.getStr(36));
                    mCalibrationContractModel.setMsgNumber(0);
                    mCalibrationContractModel.setChangle(new int[8]);
                    mCalibrationContractView.registerBalanceReceiver();


                }

                break;

            case 3:
                // Child positions match the three flow rows built in updateChileData: rate row,
                // actual-use field, button.
                switch (childPosition) {
                    case 0:
                        mCalibrationContractView.changeUseDrugs();

                        break;
                    case 1:
                        Log.e("数据", mCalibrationContractModel.getChildDataFlow().get(1) + "----");
                        // Saves the edited actual-use value (data index 1) so the next rebuild of
                        // group 3 shows it.
                        paramEntity.setActualUseDrug((Float) mCalibrationContractModel.getChildDataFlow().get(1));
                        break;

                    case 2:
                        mCalibrationContractView.changeUseDrugs();
                        final Flow flow = mCalibrationContractView.userDrone().getFlow();
                        // Rates below 0.001 count as no flow (toast 15), and an actual-use value
                        // of 0 (toast 14) is rejected before it can become a divisor.
                        if (flow.getFlowRate() < 0.001) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        Float userDrugs = (Float) mCalibrationContractModel.getChildDataFlow().get(1);
                        if (userDrugs == 0) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        // New pulse value = current FLOW_PULSE × measured rate ÷ actual use.
                        // Example: FLOW_PULSE 100, rate 2.5 and actual use 5 give 50, which is
                        // accepted. Any result not strictly between 1 and 10000 shows toast 16 and
                        // writes nothing.
                        final double calibrate = Double.parseDouble(paramEntity.get_FLOW_PULSE()) * flow.getFlowRate() / userDrugs;
                        if (!(calibrate > 1 && calibrate < 10000)) {
                            Message message = handler.obtainMessage();
                            message.what = 4;
                            handler.sendMessage(message);
                            return;

                        }

                        List<Parameter> parameters = new ArrayList<Parameter>();

                        parameters.add(new Parameter("FLOW_PULSE", calibrate, 9));


                        // Recorded before the write so checkWrite can compare it with the value
                        // read back after the next parameter refresh.
                        mCalibrationContractModel.getChangedParameMapAll().put("FLOW_PULSE", calibrate);
                        // Queues a delayed result: toast 13 after 1500 ms if writeParameters
                        // returned true, otherwise toast 12. A pending success message is removed
                        // if checkWrite runs its check first.
                        if (mCalibrationContractView.userDrone().writeParameters(new Parameters(parameters))) {

                            handler.sendEmptyMessageDelayed(2, 1500);
                        } else {
                            handler.sendEmptyMessageDelayed(3, 1500);
                        }

                        break;
                }
                break;

        }
    }

    /**
     * Losing the link while accelerometer calibration is active puts the row back to step 0.
     */
    @Override
    public void stateDisconnected() {
        if (mCalibrationContractModel.getCalibrationType() == 1) {
            resetAccCalibration();
        }
    }

    /**
     * Resets only when no step has been reached yet, so a reconnect during steps 1 to 7 keeps the
     * progress shown.
     */
    @Override
    public void stateConnected() {
        if (mCalibrationContractModel.getCalibrationType() == 1 && mCalibrationContractModel.getAccCalStep() == 0) {
            resetAccCalibration();
        }
    }

    /**
     * Applies only during accelerometer calibration. If the drone is connected, not flying and
     * still calibrating, the row resumes from its status text; every other case resets to step 0.
     */
    @Override
    public void apiConnected() {
        if (mCalibrationContractModel.getCalibrationType() == 1) {
            Drone drone = mCalibrationContractView.userDrone();
            State droneState = drone.getState();
            if (drone.isConnected() && !droneState.isFlying()) {

                if (droneState.isCalibrating()) {
                    processAccMessage(droneState.getCalibrationStatus(), false);
                } else
                    resetAccCalibration();

            } else {

                resetAccCalibration();

            }
        }
    }

    /**
     * Each parameter refresh notification counts toward the check in checkWrite.
     */
    @Override
    public void parametersRefreshEnd() {
        checkWrite();
    }

    private void checkWrite() {

        // The check runs once the refresh count equals the number of changed parameters; with only
        // FLOW_PULSE changed, the first notification triggers it. While the map is empty the
        // counter is not advanced.
        int allNumber = mCalibrationContractModel.getChangedParameMapAll().size();
        if (allNumber > 0) {
            indexParam++;
            if (indexParam == allNumber) {

                boolean failed = false;
                indexParam = 0;
                handler.removeMessages(2);

                for (String key : mCalibrationContractModel.getChangedParameMapAll().keySet()) {

                    // Keys other than FLOW_PULSE are compared against "0".
                    String getValue = "0";
                    switch (key) {

                        case "FLOW_PULSE":
                            getValue = ParamEntity.getInstance(mContext).get_FLOW_PULSE();
                            break;

                    }

                    try {
                        Float compareValue = Float.valueOf(getValue);
                        // The written value and the value read back may differ by up to 2 and
                        // still pass. Example: written 50.0 and read 51.5 passes, but 52.5 fails.
                        // A value that cannot be parsed also counts as failure.
                        if (Math.abs(Float.valueOf(String.valueOf(mCalibrationContractModel.getChangedParameMapAll().get(key))) - compareValue) > 2) {
                            failed = true;
                            break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                        break;
                    }

                }

                if (failed) {
                    mCalibrationContractView.showToast(12);
                } else {

                    mCalibrationContractView.showToast(13);

                }
                // After either result, the changed map and the model data are cleared and the list
                // redrawn, so the next round starts from empty groups.
                mCalibrationContractModel.getChangedParameMapAll().clear();
                mCalibrationContractModel.clearAllData();
                mCalibrationContractView.invalidateExpandable();
            }
        }
    }


    @Override
    public void calibrationIMUTimeout(String errorMsg) {
        Drone drone = mCalibrationContractView.userDrone();
        drone.isConnected();
    }

    /**
     * Status text goes to processOrientation, which maps it to a step and updates the row.
     */
    @Override
    public void processAccMessage(String message, boolean updateToast) {
        processOrientation(message);
    }


    private void processCalibrationStep(int stepCode) {
        // Step 0 starts calibration. Steps 1 to 6 acknowledge the current position. Any other
        // step, such as 7 after success or failure, returns the row to step 0.
        if (stepCode == 0) {
            startCalibration();
            // The type is set to 1 after the start request even when the drone is not connected
            // and only toast 1 is shown.
            mCalibrationContractModel.setCalibrationType(1);
        } else if (stepCode > 0 && stepCode < 7) {

            sendAck(stepCode);

        } else {
            // Handle complete or failure.
            mCalibrationContractModel.setAccCalStep(0);
            updateDescription(mCalibrationContractModel.getAccCalStep(), null);
        }
    }

    private void startCalibration() {
        Drone drone = mCalibrationContractView.userDrone();
        if (drone.isConnected()) {
            // The drone must report connected before the start request is sent; otherwise toast 1
            // is shown.
            drone.startIMUCalibration();
        } else {
            mCalibrationContractView.showToast(1);
        }
    }

    private void sendAck(int stepCode) {
        Drone drone = mCalibrationContractView.userDrone();

        if (drone.isConnected()) {

            // The acknowledgement carries the current step code; when disconnected nothing is sent
            // and no toast is shown.
            drone.sendIMUCalibrationAck(stepCode);
        }
    }


    private void updateDescription(int stepCode, String msg) {
        // The title is getStr(stepCode + 13); for example, step 3 gives getStr(16). Steps 0 and 7
        // also end the calibration type by setting it to 0. Step 7 uses msg itself as the button
        // label, and step 6 needs a non-null msg.
        String str = mCalibrationContractView.getStr(stepCode + 13);
        String btStr;
        switch (stepCode) {
            case 0:
                btStr = mCalibrationContractView.getStr(21);
                mCalibrationContractModel.setCalibrationType(0);
                break;

            case 6:
                if (msg.equals("Insufficicent")) {
                    btStr = mCalibrationContractView.getStr(21);
                } else {
                    btStr = mCalibrationContractView.getStr(22);
                }
                break;
            case 7:
                btStr = msg;
                mCalibrationContractModel.setCalibrationType(0);
                break;
            default:
                btStr = mCalibrationContractView.getStr(22);
                break;
        }

        // Updates only when the group 0 row exists; the row map is edited in place before the
        // redraw.
        if (mCalibrationContractModel.getChildViewDataAcceleration().size() != 0) {
            Map<String, Object> map = mCalibrationContractModel.getChildViewDataAcceleration().get(0);
            map.put("title", str);
            map.put("btValue", btStr);
            mCalibrationContractView.invalidateExpandable();

        }

    }


    /**
     * 根据校准提示文本更新加速度计校准步骤
     *
     * @param stageText
     */
    private void processOrientation(String stageText) {
        // Starts from the stored step and the raw text. Text that matches no branch therefore
        // re-describes the current step, with the raw text as msg.
        int step = mCalibrationContractModel.getAccCalStep();
        String str = stageText;
        Log.e("accCalibration", "标记:" + str + "---" + Locale.getDefault().getLanguage());
        // For en, ko and ja, the text is matched against fixed Chinese substrings. For any other
        // language the keys are the view's strings 27 to 33, 24 and 26. Branches are tested in
        // order and the first match wins, so a text holding two keys takes the earlier step.
        if (Locale.getDefault().getLanguage().equals("en") || Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("ja")) {

            if (stageText.contains("水平")) {

                step = 1;
                str = mCalibrationContractView.getStr(14);
                mCalibrationContractModel.setAccCalStep(1);

            } else if (stageText.contains("左")) {

                step = 2;
                str = mCalibrationContractView.getStr(15);
                mCalibrationContractModel.setAccCalStep(2);

            } else if (stageText.contains("右")) {

                step = 3;
                str = mCalibrationContractView.getStr(16);
                mCalibrationContractModel.setAccCalStep(3);

            } else if (stageText.contains("下")) {

                step = 4;
                str = mCalibrationContractView.getStr(17);
                mCalibrationContractModel.setAccCalStep(4);

            } else if (stageText.contains("上")) {

                step = 5;
                str = mCalibrationContractView.getStr(18);
                mCalibrationContractModel.setAccCalStep(5);

            } else if (stageText.contains("翻转")) {
                step = 6;
                mCalibrationContractModel.setAccCalStep(6);
                str = mCalibrationContractView.getStr(19);
            } else if (stageText.contains("失败") || stageText.contains("范围")) {
                step = 7;
                mCalibrationContractModel.setAccCalStep(7);
                str = mCalibrationContractView.getStr(34);
            } else if (stageText.contains("成功")) {
                step = 7;
                mCalibrationContractModel.setAccCalStep(7);
                str = mCalibrationContractView.getStr(35);

            } else if (stageText.contains("Insufficient")) {
                // The Insufficient case resets on its own and returns, so updateDescription is not
                // called a second time with a stale step.
                mCalibrationContractView.showToast(11);
                resetAccCalibration();
                return;
            }
        } else {

            if (stageText.contains(mCalibrationContractView.getStr(27))) {

                step = 1;
                str = mCalibrationContractView.getStr(14);
                mCalibrationContractModel.setAccCalStep(1);

            } else if (stageText.contains(mCalibrationContractView.getStr(28))) {

                step = 2;
                str = mCalibrationContractView.getStr(15);
                mCalibrationContractModel.setAccCalStep(2);

            } else if (stageText.contains(mCalibrationContractView.getStr(29))) {

                step = 3;
                str = mCalibrationContractView.getStr(16);
                mCalibrationContractModel.setAccCalStep(3);

            } else if (stageText.contains(mCalibrationContractView.getStr(30))) {

                step = 4;
                str = mCalibrationContractView.getStr(17);
                mCalibrationContractModel.setAccCalStep(4);

            } else if (stageText.contains(mCalibrationContractView.getStr(31))) {

                step = 5;
                str = mCalibrationContractView.getStr(18);
                mCalibrationContractModel.setAccCalStep(5);

            } else if (stageText.contains(mCalibrationContractView.getStr(24))) {
                step = 6;
                mCalibrationContractModel.setAccCalStep(6);
                str = mCalibrationContractView.getStr(19);
            } else if (stageText.contains(mCalibrationContractView.getStr(32)) ||
                    stageText.contains(mCalibrationContractView.getStr(26))) {
                step = 7;
                mCalibrationContractModel.setAccCalStep(7);
                str = mCalibrationContractView.getStr(34);

            } else if (stageText.contains(mCalibrationContractView.getStr(33))) {
                step = 7;
                mCalibrationContractModel.setAccCalStep(7);
                str = mCalibrationContractView.getStr(35);

            } else if (stageText.contains("Insufficient")) {
                mCalibrationContractView.showToast(11);
                resetAccCalibration();
                return;
            }

        }
        updateDescription(step, str);
    }

    /**
     * Step 0 restores the start title and button and sets the calibration type to 0 through
     * updateDescription.
     */
    private void resetAccCalibration() {
        mCalibrationContractModel.setAccCalStep(0);
        updateDescription(mCalibrationContractModel.getAccCalStep(), null);
    }

    private void sendCommand() throws InterruptedException {
        // Checks run in order: the view's drone connected (else toast 1), the EntityState link
        // alive (else toast 3), then a core drone object present (else toast 2).
        if (mCalibrationContractView.userDrone().isConnected()) {
            if (EntityState.getInstance().isConnectAlive) {
                if (EntityState.getInstance().myDrone != null) {

                    startHorizontalCalibration();
                    // A new Message with what 0 is posted; horizontalHandler ignores what and
                    // shows its toast.
                    horizontalHandler.sendMessageDelayed(new Message(), 1000);
                } else {
                    mCalibrationContractView.showToast(2);
                }

            } else {
                mCalibrationContractView.showToast(3);
            }

        } else {
            mCalibrationContractView.showToast(1);
        }

    }

    private void startHorizontalCalibration() {
        // The packet is built and sent on a new thread; myDrone is read from EntityState inside
        // that thread, after sendCommand checked it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.bravinor.store.lib.com.droidplanner.core.model.Drone d = EntityState.getInstance().myDrone;

                msg_command_long msg = new msg_command_long();
                msg.target_system = d.getSysid();
                msg.target_component = d.getCompid();
                msg.command = 241;
                msg.param1 = 0;
                msg.param2 = 0;
                msg.param3 = 0;
                msg.param4 = 0;
                msg.param5 = 2;
                msg.param6 = 0;
                msg.param7 = 0;
                msg.confirmation = 0;
                d.getMavClient().sendMavPacket(msg.pack());
            }
        }).start();
    }

    @Override
    public void receiveRCOut() {
        // The first 60 calls add samples. The call after the 60th computes the result and
        // unregisters the receiver, so a new check needs the reset done in chileDataChanged group
        // 2.
        if (mCalibrationContractModel.getMsgNumber() < 60) {
            receiveRC();
        } else {
            receiveRcComplate();
            mCalibrationContractView.unregisterBalanceReceiver();
        }
    }

    private void receiveRC() {

        // Reads the core drone's RC output array; the loop below needs at least 8 entries.
        int out[] = EntityState.getInstance().myDrone.getRC().out;

        // Any exception, such as an array shorter than 8, is dropped. Sums added before it remain,
        // but the sample count is not advanced.
        try {

            for (int i = 0; i < 8; i++) {

                // Adds each channel's output into the model's int[8] running sums.
                mCalibrationContractModel.getChangle()[i] += out[i];
            }

            mCalibrationContractModel.setMsgNumber(mCalibrationContractModel.getMsgNumber() + 1);
            // Progress percent is count ÷ 60 × 100 in float; for example, after 30 samples the
            // seekbar value is 50.0.
            mCalibrationContractModel.getChildDataBalance().set(0, (float) mCalibrationContractModel.getMsgNumber() / 60 * 100);
            mCalibrationContractView.invalidateExpandable();

        } catch (Exception e) {

        }
    }

    private void receiveRcComplate() {
        // COPTER_TYPE is read as text, parsed as a double and truncated to int for the switch.
        double copter_type = Double.parseDouble(ParamEntity.getInstance(mContext).get_COPTER_TYPE());//机架
        int motorCount = 6;
        int lessLNumber;
        int lessRNumber;
        switch ((int) copter_type) {

            // Type 1 has four motors: channels 0 and 2 form the left sum, channels 1 and 3 the
            // right.
            case 1:
                lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[2];
                lessRNumber = mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[3];
                motorCount = 4;
                break;

            // Type 3 has eight motors. The rack type chooses which four channels form each side,
            // and any other rack type leaves both sums at 0.
            case 3:
                int rackType = EntityState.getInstance().rackType;
                motorCount = 8;
                if (rackType == 0) {
                    lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[2] + mCalibrationContractModel.getChangle()[4];
                    lessLNumber += mCalibrationContractModel.getChangle()[6];
                    lessRNumber = mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[3] + mCalibrationContractModel.getChangle()[5];
                    lessRNumber += mCalibrationContractModel.getChangle()[7];
                } else if (rackType == 1) {
                    lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[2] + mCalibrationContractModel.getChangle()[3];
                    lessRNumber = mCalibrationContractModel.getChangle()[4] + mCalibrationContractModel.getChangle()[5] + mCalibrationContractModel.getChangle()[6];
                    lessRNumber += mCalibrationContractModel.getChangle()[7];
                } else if (rackType == 2) {
                    lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[2] + mCalibrationContractModel.getChangle()[5];
                    lessLNumber += mCalibrationContractModel.getChangle()[7];
                    lessRNumber = mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[3] + mCalibrationContractModel.getChangle()[4];
                    lessRNumber += mCalibrationContractModel.getChangle()[6];
                } else {
                    lessLNumber = 0;
                    lessRNumber = 0;
                }
                break;
            // Type 2 keeps motorCount at its initial 6. Rack types 0 and 3 split six channels
            // three per side; other rack types give zero sums.
            case 2:
                if (EntityState.getInstance().rackType == 0) {
                    lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[2] + mCalibrationContractModel.getChangle()[4];
                    lessRNumber = mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[3];
                    lessRNumber += mCalibrationContractModel.getChangle()[5];
                } else if (EntityState.getInstance().rackType == 3) {
                    lessLNumber = mCalibrationContractModel.getChangle()[0] + mCalibrationContractModel.getChangle()[1] + mCalibrationContractModel.getChangle()[4];
                    lessRNumber = mCalibrationContractModel.getChangle()[2] + mCalibrationContractModel.getChangle()[3];
                    lessRNumber += mCalibrationContractModel.getChangle()[5];
                } else {
                    lessLNumber = 0;
                    lessRNumber = 0;
                }

                break;

            // Any other frame type shows toast 5 and returns without touching the balance rows or
            // the calibration type.
            default:
                mCalibrationContractView.showToast(5);
                return;
        }

        // 每侧电机数
        int sideCount = motorCount / 2;
        // Integer division happens before the conversion to double: sum ÷ motors per side ÷ 60
        // samples gives a whole-number mean output per motor. Quad example: left motors at 1500
        // over 60 samples sum to 180000, ÷2 is 90000, ÷60 is 1500; right motors at 1480 give 1480,
        // a difference of 20.
        double balanceLNumber = lessLNumber / sideCount / 60;

        double balanceRNumber = lessRNumber / sideCount / 60;
        double balanceNumber = balanceLNumber - balanceRNumber;

        List<Object> balanceList = mCalibrationContractModel.getChildDataBalance();
        // Data indexes 1 to 3 get left, right and difference, rounded to two decimals through
        // US-format text.
        balanceList.set(1, Float.valueOf(String.format(Locale.US, "%.2f", balanceLNumber)));
        balanceList.set(2, Float.valueOf(String.format(Locale.US, "%.2f", balanceRNumber)));
        balanceList.set(3, Float.valueOf(String.format(Locale.US, "%.2f", balanceNumber)));

        String reStr;
        // A difference above 50 picks text 37, below -50 picks text 38, otherwise text 39; the
        // example difference of 20 gives 39.
        if (balanceNumber > 50) {
            reStr = mCalibrationContractView.getStr(37);
        } else if (balanceNumber < -50) {
            reStr = mCalibrationContractView.getStr(38);
        } else {
            reStr = mCalibrationContractView.getStr(39);
        }
        Map<String, Object> map = mCalibrationContractModel.getChildViewDataBalance().get(4);
        map.put("title", reStr);
        mCalibrationContractView.invalidateExpandable();
        // Type 0 marks the balance check finished.
        mCalibrationContractModel.setCalibrationType(0);

    }

    /**
     * 检查状态
     */
    private boolean checkState() {
        // Needs a connected drone that is armed and flying, with roll and pitch magnitudes no more
        // than 15. The checks run in this order, and the first failure's toast (1, 7, 8, 9 or 10)
        // is the one shown.
        Drone drone = mCalibrationContractView.userDrone();
        if (!drone.isConnected()) {
            mCalibrationContractView.showToast(1);
            return false;
        }

        State deviceInfo = drone.getState();
        deviceInfo.getVehicleMode();
        if (!deviceInfo.isArmed()) {
            mCalibrationContractView.showToast(7);
            return false;
        } else if (!deviceInfo.isFlying()) {
            mCalibrationContractView.showToast(8);
            return false;
        } else {
            Attitude attitude = drone.getAttitude();
            if (Math.abs(attitude.getRoll()) > 15.0) {
                mCalibrationContractView.showToast(9);
                return false;
            } else if (Math.abs(attitude.getPitch()) > 15.0) {
                mCalibrationContractView.showToast(10);
                return false;
            } else {
                return true;
            }
        }

    }


    /**
     * 飞控的磁力计(MAG1)
     */
    @Override
    public void updateMag2CompassOne() {

        // Needs at least five compass rows; row 1 gets the core drone's magnetometer axes as
        // strings.
        if (mCalibrationContractModel.getChildViewDataCompass().size() >= 5) {
            int x = EntityState.getInstance().myDrone.getMagnetometer().getX();
            int y = EntityState.getInstance().myDrone.getMagnetometer().getY();
            int z = EntityState.getInstance().myDrone.getMagnetometer().getZ();
            Map<String, Object> map = mCalibrationContractModel.getChildViewDataCompass().get(1);
            map.put("valuex", String.valueOf(x));
            map.put("valuey", String.valueOf(y));
            map.put("valuez", String.valueOf(z));

            // All three axes at 0 show state text 44, any other reading text 43. No redraw happens
            // here; handlerMsg2 calls updateMag2CompassTwo next, which redraws.
            if (x == 0 && y == 0 && z == 0) {
                map.put("valuestate", mCalibrationContractView.getStr(44));
            } else {
                map.put("valuestate", mCalibrationContractView.getStr(43));
            }

        }
    }

    @Override
    public void updateMag2Progress(byte progress) {


    }

    /**
     * 第二IMU的磁力计(MAG2)
     */
    @Override
    public void updateMag2CompassTwo() {
        // Same size check as updateMag2CompassOne; row 2 gets the second IMU's magnetometer
        // values, then the list is redrawn.
        if (mCalibrationContractModel.getChildViewDataCompass().size() >= 5) {
            short xmag = EntityState.getInstance().myDrone.getScaledImu2().getImu2().xmag;
            short ymag = EntityState.getInstance().myDrone.getScaledImu2().getImu2().ymag;
            short zmag = EntityState.getInstance().myDrone.getScaledImu2().getImu2().zmag;

            Map<String, Object> map = mCalibrationContractModel.getChildViewDataCompass().get(2);
            map.put("valuex", String.valueOf(xmag));
            map.put("valuey", String.valueOf(ymag));
            map.put("valuez", String.valueOf(zmag));

            if (xmag == 0 && ymag == 0 && zmag == 0) {
                map.put("valuestate", mCalibrationContractView.getStr(44));
            } else {
                map.put("valuestate", mCalibrationContractView.getStr(43));
            }
            mCalibrationContractView.invalidateExpandable();
        }

    }

    /**
     * Sends a command on a new thread to the drone's system and component ids. Calibration type 4
     * picks the start command, any other type the stop command. The model is read when the thread
     * runs, not when it is created.
     */
    private void sendCommadToDrone(final com.bravinor.store.lib.com.droidplanner.core.model.Drone drone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                msg_command_long msg = new msg_command_long();
                msg.target_system = drone.getSysid();
                msg.target_component = drone.getCompid();
                if (mCalibrationContractModel.getCalibrationType() == 4) {
                    msg = sendStartCommadToDrone(msg);
                } else {
                    msg = sendStopCommadToDrone(msg);
                }
                drone.getMavClient().sendMavPacket(msg.pack());
            }
        }).start();
    }

    /**
     * 开始
     */
    private msg_command_long sendStartCommadToDrone(msg_command_long msg) {
        msg.command = 30003;

        msg.param1 = 0;
        msg.param2 = 0;

        msg.param3 = 1;
        // Casting 1 to float first makes this 0.0001; in int arithmetic, 1 / 10000 would be 0.
        msg.param4 = (float) 1 / 10000;

        msg.param5 = 0;
        msg.param6 = 0;
        msg.param7 = 0;

        msg.confirmation = 0;
        return msg;
    }

    /**
     * 停止
     */
    private msg_command_long sendStopCommadToDrone(msg_command_long msg) {
        // The stop command sets every parameter to 0.
        msg.command = 30005;

        msg.param1 = 0;
        msg.param2 = 0;

        msg.param3 = 0;
        msg.param4 = 0;

        msg.param5 = 0;
        msg.param6 = 0;
        msg.param7 = 0;

        msg.confirmation = 0;
        return msg;
    }
}
