/*
 * Shows a vehicle's spraying and flight parameters as expandable list groups and writes the user's
 * edits or fixed defaults back to the connected vehicle. updateChileData rebuilds one group from
 * the values cached in ParamEntity, keeping a view-description map and a raw value side by side in
 * the shared AgricultureModel. onClickWrite and onClickRestore turn those lists, or constants,
 * into one Parameters batch that writeParameters sends on a worker thread, recording each name and
 * value in the model's pending map. The main-thread handler checks the cache again after 1.5 s and
 * resends what has not matched, while checkWrite can end the cycle sooner on refresh-end
 * callbacks. The model's writing flag blocks a new write until one of these paths clears it.
 */
package com.bravinor.store.set.agriculture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：农业Presenter
 */
public class AgriculturePresenter implements AgricultureContract.Presenter {

    private Context mContext;
    private AgricultureContract.View mAgricultureContractView;
    /**
     * Obtained through AgricultureModel.getInstance(), so the child lists, the pending map of
     * written values and the writing flag live in that instance rather than in this presenter, and
     * anything else holding the instance sees the same state.
     */
    private AgricultureModel mAgricultureContractModel;
    /**
     * Receives what the worker threads report: 0 when the vehicle is not connected, 1 when a send
     * fails, 2 as the delayed cue to verify written values. It is built on the main looper, so
     * handleMessage runs on the UI thread and may touch the view.
     */
    private Handler handler;
    /**
     * Counts parametersRefreshEnd calls while writes are pending; checkWrite compares the cache
     * only when this count reaches the size of the pending map.
     */
    private int indexParam = 0;
    /**
     * Number of timer-driven verification rounds for the current write, reset to 0 by
     * writeParameters(Parameters) and raised at the start of updateChangedParameMapAll.
     */
    private int tryTimes = 0;
    /**
     * Cache of the vehicle's last-read parameter values, read back as strings and parsed to floats
     * both to fill the lists and to check whether a write took effect.
     */
    private ParamEntity paramEntity;
    /**
     * Re-read from the "Type" file on every call that needs the isOpen flag, so a change to that
     * flag is picked up the next time a list is built or a write is made.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Registers itself with the view right away, so the view must be ready to accept setPresenter
     * while this constructor runs.
     */
    public AgriculturePresenter(@NonNull AgricultureContract.View mAgricultureContractView, Context mContext) {
        this.mAgricultureContractView = mAgricultureContractView;
        this.mAgricultureContractModel = AgricultureModel.getInstance();
        this.mContext = mContext;
        paramEntity = ParamEntity.getInstance(mContext);
        mAgricultureContractView.setPresenter(this);
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0: not connected, 1: write failed, 2: verify the written values
                switch (msg.what) {
                    // Cases 0 and 1 only show a toast; the worker thread has already released the
                    // writing flag before sending either message.
                    case 0:
                        mAgricultureContractView.showToast(6);
                        break;
                    case 1:
                        mAgricultureContractView.showToast(7);
                        break;
                    case 2:
                        // Resets the refresh-end counter so that checkWrite counts from zero again
                        // for the values resent by this round.
                        indexParam = 0;
                        // tryTimes is incremented at the start of each verification round. After
                        // the third round fails, the next message 2 gives up, releases the writing
                        // flag and shows the failure toast. The pending map is cleared on this
                        // path.
                        if (tryTimes > 2) {
                            mAgricultureContractModel.getChangedParameMapAll().clear();
                            mAgricultureContractModel.setWriting(false);
                            mAgricultureContractView.showToast(7);
                        } else {
                            // Traced from writeParameters, which sets tryTimes to 0: the first
                            // message 2 runs a round that raises it to 1, and later rounds raise
                            // it to 2 and then 3. The fourth message 2 finds 3 > 2 and gives up,
                            // so the first send can be followed by up to three resends.
                            updateChangedParameMapAll();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void start() {
    }

    /**
     * Returns one view-description list per group, in the group order that updateChileData uses
     * for groupPosition. That gives six groups when isOpen is "0" and seven otherwise, with the
     * autonomous group at index 3.
     */
    @Override
    public List<List<Map<String, Object>>> getChildViewDataList() {
        List<List<Map<String, Object>>> childViewDataList = new ArrayList<>();
        preferences = mContext.getSharedPreferences("Type", mContext.MODE_PRIVATE);
        String isOpen = preferences.getString("isOpen", "");
        // An empty or missing isOpen fails the "0" test, so it gets the seven-group layout here.
        if (isOpen.equals("0")) {
            childViewDataList.add(mAgricultureContractModel.getChildViewDataGeneral());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataAB());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataHold());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataFlow());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataLevel());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataPump());
        } else {
            childViewDataList.add(mAgricultureContractModel.getChildViewDataGeneral());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataAB());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataHold());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataAutonomous());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataFlow());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataLevel());
            childViewDataList.add(mAgricultureContractModel.getChildViewDataPump());
        }
        return childViewDataList;
    }

    /**
     * Same group order as getChildViewDataList, so the same index picks the same group in both
     * lists. The obstacle-radar value list is appended after the pump group in both layouts.
     */
    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> childDataList = new ArrayList<>();
        preferences = mContext.getSharedPreferences("Type", mContext.MODE_PRIVATE);
        String isOpen = preferences.getString("isOpen", "");
        if (isOpen.equals("0")) {
            childDataList.add(mAgricultureContractModel.getChildDataGeneral());
            childDataList.add(mAgricultureContractModel.getChildDataAB());
            childDataList.add(mAgricultureContractModel.getChildDataHold());
            childDataList.add(mAgricultureContractModel.getChildDataFlow());
            childDataList.add(mAgricultureContractModel.getChildDataLevel());
            childDataList.add(mAgricultureContractModel.getChildDataPump());
            childDataList.add(mAgricultureContractModel.getChildObsRadar());
        } else {
            childDataList.add(mAgricultureContractModel.getChildDataGeneral());
            childDataList.add(mAgricultureContractModel.getChildDataAB());
            childDataList.add(mAgricultureContractModel.getChildDataHold());
            childDataList.add(mAgricultureContractModel.getChildDataAutonomous());
            childDataList.add(mAgricultureContractModel.getChildDataFlow());
            childDataList.add(mAgricultureContractModel.getChildDataLevel());
            childDataList.add(mAgricultureContractModel.getChildDataPump());
            childDataList.add(mAgricultureContractModel.getChildObsRadar());

        }
        return childDataList;
    }


    /**
     * Rebuilds the whole parameter batch from the current child value lists and sends it in one
     * write. Each group is read by position, so this method relies on updateChileData having
     * filled each list with the same name-set checks in the same order. A group whose list is
     * empty, because it was never expanded or was cleared, is left out of the batch.
     */
    @Override
    public void onClickWrite() {
        // A write or its verification is still running; toast 9 is shown and nothing is sent, so
        // two batches never share the pending map.
        if (mAgricultureContractModel.isWriting()) {
            mAgricultureContractView.showToast(9);
            return;
        }
        preferences = mContext.getSharedPreferences("Type", mContext.MODE_PRIVATE);
        String isOpen = preferences.getString("isOpen", "");
        List<Parameter> parameterList = new ArrayList<>();
        // Live lists from the model, read without copying; the autonomous list is fetched further
        // down, only when isOpen is "1".
        List<Object> childDataAB = mAgricultureContractModel.getChildDataAB();
        List<Object> childDataHold = mAgricultureContractModel.getChildDataHold();
        List<Object> childDataPump = mAgricultureContractModel.getChildDataPump();
        List<Object> childDataFlow = mAgricultureContractModel.getChildDataFlow();
        List<Object> childDataLevel = mAgricultureContractModel.getChildDataLevel();
        List<Object> childDataGeneral = mAgricultureContractModel.getChildDataGeneral();

        // Child data only holds entries for parameters the vehicle reports, so index follows them in order
        if (childDataAB.size() > 0) {
            // Counts only the entries actually present. If AB_LINE_TYPE is missing from the
            // vehicle's set, AB_LINE_AUTO_EN is read from position 0.
            int index = 0;
            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_TYPE")) {
                Parameter parameter = new Parameter("AB_LINE_TYPE",
                        Float.valueOf(childDataAB.get(index).toString()), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_AUTO_EN")) {
                Parameter parameter = new Parameter("AB_LINE_AUTO_EN",
                        Float.valueOf(childDataAB.get(index).toString()), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_ABT_type")) {
                float value = Float.valueOf(childDataAB.get(index).toString());
                Parameter parameter = new Parameter("AB_LINE_ABT_type", value, 9);
                parameterList.add(parameter);
                // Posted while the batch is being built, before the write is tried, so subscribers
                // receive the new type even if the send later fails.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ABT_LINE).putExtra("type", value));
            }
        }
        if (childDataHold.size() > 0) {
            if (isOpen.equals("0")) {
                // In this layout the hold group holds only the loiter speed, so it sits at
                // position 0.
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_SPEED")) {
                    // The list shows the raw value divided by 100, so the write multiplies back: a
                    // shown 5 is sent as 500.
                    Parameter parameter = new Parameter("WPNAV_LOIT_SPEED",
                            Float.valueOf(childDataHold.get(0).toString()) * 100, 9);
                    parameterList.add(parameter);
                }
            } else {
                int index = 0;
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_SPEED")) {
                    Parameter parameter = new Parameter("WPNAV_LOIT_SPEED",
                            Float.valueOf(childDataHold.get(index).toString()) * 100, 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_MAXA")) {
                    // Maps the slider range 1..100 onto 250..650 and reverses the mapping in
                    // updateChileData: slider 1 gives 250, slider 100 gives 650, slider 50.5 gives
                    // (49.5 / 99) * 400 + 250 = 450.
                    Parameter parameter = new Parameter("WPNAV_LOIT_MAXA",
                            (Float.valueOf(childDataHold.get(index).toString()) - 1) / 99 * (650 - 250) + 250, 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_BRAK")) {
                    // Maps 0..100 onto 100..400: slider 50 gives 0.5 * 300 + 100 = 250, the value
                    // onClickRestore writes.
                    Parameter parameter = new Parameter("WPNAV_LOIT_BRAK",
                            (Float.valueOf(childDataHold.get(index).toString()) / 100) * (400 - 100) + 100, 9);
                    parameterList.add(parameter);
                }
            }
        }
        // Only the exact string "1" adds this group. The seven-group list also appears for an
        // empty isOpen, but no autonomous values are written in that case.
        if (isOpen.equals("1")) {
            List<Object> childDataAutonomous = mAgricultureContractModel.getChildDataAutonomous();
            if (childDataAutonomous.size() > 0) {
                int index = 0;
                if (EntityState.getInstance().parametersNameSet.contains("AUTO_TAKEOFF_ALT")) {
                    Parameter parameter = new Parameter("AUTO_TAKEOFF_ALT",
                            Float.valueOf(childDataAutonomous.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL")) {
                    Parameter parameter = new Parameter("WPNAV_ACCEL",
                            (Float.valueOf(childDataAutonomous.get(index).toString()) / 100) * (380 - 20) + 20, 9);
                    parameterList.add(parameter);
                }

            }
        }
        if (childDataPump.size() > 0) {
            if (isOpen.equals("0")) {
                int index = 0;
                // The isOpen "0" pump group is built by user_pump and has only these three
                // switches, in this order.
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_EN")) {
                    Parameter parameter = new Parameter("SPRAY_SPEED_EN",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_WRAP_EN")) {
                    Parameter parameter = new Parameter("SPRAY_WRAP_EN",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TWO_PUMP")) {
                    Parameter parameter = new Parameter("SPRAY_TWO_PUMP",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                }
            } else {
                // This order matches showPump item by item; any field added there must be read
                // here at the same position.
                int index = 0;
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_EN")) {
                    Parameter parameter = new Parameter("SPRAY_SPEED_EN",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_WRAP_EN")) {
                    Parameter parameter = new Parameter("SPRAY_WRAP_EN",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }

                if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MIN")) {
                    Parameter parameter = new Parameter("FLOW_SPE_MIN",
                            Float.valueOf(childDataPump.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MAX")) {
                    Parameter parameter = new Parameter("FLOW_SPE_MAX",
                            Float.valueOf(childDataPump.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }

                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TWO_PUMP")) {
                    Parameter parameter = new Parameter("SPRAY_TWO_PUMP",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MAX")) {
                    // Both rate values share one entry, stored by showPump as a float[] of {min,
                    // max}, and each is clamped to 0..100 by formatPump before sending.
                    float[] floatArray = (float[]) childDataPump.get(index);
                    Parameter parameter = new Parameter("SPRAY_RATE_MIN",
                            formatPump(floatArray[0]), 9);
                    parameterList.add(parameter);
                    Parameter parameter2 = new Parameter("SPRAY_RATE_MAX",
                            formatPump(floatArray[1]), 9);
                    parameterList.add(parameter2);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MAX")) {
                    // The speed pair is shown divided by 100, so each bound is clamped and then
                    // multiplied back: a shown minimum of 3 clamps to 2 and is sent as 200.
                    float[] floatArray = (float[]) childDataPump.get(index);
                    Parameter parameter = new Parameter("SPRAY_SPEED_MIN",
                            formatSpeed(floatArray[0], 0) * 100, 9);
                    parameterList.add(parameter);
                    Parameter parameter2 = new Parameter("SPRAY_SPEED_MAX",
                            formatSpeed(floatArray[1], 1) * 100, 9);
                    parameterList.add(parameter2);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TURN_MAX")) {
                    Parameter parameter = new Parameter("SPRAY_TURN_MAX",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_OFF")) {
                    Parameter parameter = new Parameter("SPRAY_SPRA_OFF",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_PER")) {
                    Parameter parameter = new Parameter("SPRAY_SPRA_PER",
                            Float.valueOf(childDataPump.get(index).toString()), 4);
                    parameterList.add(parameter);
                }
            }
        }
        if (childDataFlow.size() > 0) {
            if (isOpen.equals("0")) {
                int index = 0;
                // The flow group fields are the same in both layouts; the non-"0" layout adds the
                // SPRY_P and SPRY_I values after them.
                if (EntityState.getInstance().parametersNameSet.contains("FLOW_PULSE")) {
                    Parameter parameter = new Parameter("FLOW_PULSE",
                            Float.valueOf(childDataFlow.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("FLOWMETER_CHECK")) {
                    Parameter parameter = new Parameter("FLOWMETER_CHECK",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_TYPE")) {
                    Parameter parameter = new Parameter("SPRAY_SPEED_TYPE",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter);
                }
            } else {
                int index = 0;
                if (EntityState.getInstance().parametersNameSet.contains("FLOW_PULSE")) {
                    Parameter parameter = new Parameter("FLOW_PULSE",
                            Float.valueOf(childDataFlow.get(index).toString()), 4);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("FLOWMETER_CHECK")) {
                    Parameter parameter = new Parameter("FLOWMETER_CHECK",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_TYPE")) {
                    Parameter parameter = new Parameter("SPRAY_SPEED_TYPE",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRY_P")) {
                    Parameter parameter2 = new Parameter("SPRY_P",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter2);
                    index++;
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRY_I")) {
                    Parameter parameter2 = new Parameter("SPRY_I",
                            Float.valueOf(childDataFlow.get(index).toString()), 9);
                    parameterList.add(parameter2);
                }
            }
        }

        if (childDataLevel.size() > 0) {
            int index = 0;
            // The level group is laid out the same way in both modes, so no isOpen check is needed
            // here.
            if (EntityState.getInstance().parametersNameSet.contains("FS_LEVEL_ENABLE")) {
                Parameter parameter = new Parameter("FS_LEVEL_ENABLE",
                        Float.valueOf(childDataLevel.get(index).toString()), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("LEVEL_FIAL")) {
                Parameter parameter = new Parameter("LEVEL_FIAL",
                        Float.valueOf(childDataLevel.get(index).toString()), 9);
                parameterList.add(parameter);
            }
        }

        if (childDataGeneral.size() > 0) {
            int index = 0;
            // Shown divided by 100 in the list, so a shown 2 is written as 200.
            if (EntityState.getInstance().parametersNameSet.contains("RTL_CLIMB_MIN")) {
                Parameter parameter = new Parameter("RTL_CLIMB_MIN",
                        Float.valueOf(childDataGeneral.get(index).toString()) * 100, 4);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("WPNAV_RTL_SPEED")) {
                Parameter parameter = new Parameter("WPNAV_RTL_SPEED",
                        Float.valueOf(childDataGeneral.get(index).toString()) * 100, 4);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("MOT_SPIN_ARMED")) {
                // The spinner stores 0 or 1; 0 writes 70 and 1 writes 100. Any other index keeps
                // the initial 70. On read, a raw value whose int part is not 100 shows as 0, so
                // saving writes 70 for it.
                int value = 70;
                switch ((int) Float.parseFloat(childDataGeneral.get(index).toString())) {
                    case 0:
                        value = 70;
                        break;
                    case 1:
                        value = 100;
                        break;
                }
                Parameter parameter = new Parameter("MOT_SPIN_ARMED",
                        value, 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("SWITCH_ADD_BREAK")) {
                Parameter parameter = new Parameter("SWITCH_ADD_BREAK",
                        Float.valueOf(childDataGeneral.get(index).toString()), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("MANUAL_AVOID_EN")) {
                Parameter parameter = new Parameter("MANUAL_AVOID_EN",
                        Float.valueOf(childDataGeneral.get(index).toString()), 9);
                parameterList.add(parameter);
                index++;
            }
            // Present only for isOpen "1", matching updateChileData, which adds this entry only
            // then; without it RTL_OR_BREAK is read one position earlier.
            if (isOpen.equals("1")) {
                if (EntityState.getInstance().parametersNameSet.contains("WP_YAW_BEHAVIOR")) {
                    Parameter parameter = new Parameter("WP_YAW_BEHAVIOR",
                            Float.valueOf(childDataGeneral.get(index).toString()), 9);
                    parameterList.add(parameter);
                    index++;
                }
            }
            // Always the last entry of the general group, so its index is whatever the entries
            // above left it at.
            if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
                Parameter parameter = new Parameter("RTL_OR_BREAK",
                        Float.valueOf(childDataGeneral.get(index).toString()), 9);
                parameterList.add(parameter);
            }
        }
        // With nothing to send, the writing flag stays false and no message is shown.
        if (parameterList.size() != 0) {
            mAgricultureContractModel.setWriting(true);
            writeParameters(new Parameters(parameterList));
        }
    }

    /**
     * Sends fixed default values for every reported parameter, then goes through the same write
     * and verification path as onClickWrite. The local lists are not changed here; they are
     * cleared and rebuilt once verification ends.
     */
    @Override
    public void onClickRestore() {
        if (mAgricultureContractModel.isWriting()) {
            mAgricultureContractView.showToast(9);
            return;
        }
        List<Parameter> parameterList = new ArrayList<>();
        preferences = mContext.getSharedPreferences("Type", mContext.MODE_PRIVATE);
        // Parameters that only the isOpen "1" layout exposes are reset only in that mode.
        if (preferences.getString("isOpen", "").equals("1")) {
            if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_MAXA")) {
                // Through the slider mappings in updateChileData, 250 for WPNAV_LOIT_MAXA shows as
                // 1 and 250 for WPNAV_LOIT_BRAK shows as 50.
                Parameter parameter = new Parameter("WPNAV_LOIT_MAXA", 250, 9);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_BRAK")) {
                Parameter parameter = new Parameter("WPNAV_LOIT_BRAK", 250, 9);
                parameterList.add(parameter);
            }

            if (EntityState.getInstance().parametersNameSet.contains("AUTO_TAKEOFF_ALT")) {
                Parameter parameter = new Parameter("AUTO_TAKEOFF_ALT", 3, 9);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL")) {
                // Through the accel mapping, 100 shows as (80 / 360) * 100, about 22.
                Parameter parameter = new Parameter("WPNAV_ACCEL", 100, 9);
                parameterList.add(parameter);
            }

            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MAX")) {
                Parameter parameter = new Parameter("SPRAY_RATE_MIN", 30, 9);
                parameterList.add(parameter);
                Parameter parameter2 = new Parameter("SPRAY_RATE_MAX", 100, 9);
                parameterList.add(parameter2);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MAX")) {
                // Shown divided by 100, these defaults appear as 1 and 6 in the speed pair.
                Parameter parameter = new Parameter("SPRAY_SPEED_MIN", 100, 9);
                parameterList.add(parameter);
                Parameter parameter2 = new Parameter("SPRAY_SPEED_MAX", 600, 9);
                parameterList.add(parameter2);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TURN_MAX")) {
                Parameter parameter = new Parameter("SPRAY_TURN_MAX", 3, 4);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_OFF")) {
                Parameter parameter = new Parameter("SPRAY_SPRA_OFF", 4, 4);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_PER")) {
                Parameter parameter = new Parameter("SPRAY_SPRA_PER", 100, 4);
                parameterList.add(parameter);
            }

            if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MIN")) {
                Parameter parameter = new Parameter("FLOW_SPE_MIN", 0, 9);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MAX")) {
                Parameter parameter = new Parameter("FLOW_SPE_MAX", 2, 9);
                parameterList.add(parameter);
            }

            if (EntityState.getInstance().parametersNameSet.contains("SPRY_I")) {
                Parameter parameter = new Parameter("SPRY_I", 20, 9);
                parameterList.add(parameter);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SPRY_P")) {
                Parameter parameter = new Parameter("SPRY_P", 15, 9);
                parameterList.add(parameter);
            }

            if (EntityState.getInstance().parametersNameSet.contains("WP_YAW_BEHAVIOR")) {
                Parameter parameter = new Parameter("WP_YAW_BEHAVIOR", 0, 9);
                parameterList.add(parameter);
            }
        }


        // The parameters from here down are reset in every mode.
        if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_TYPE")) {
            Parameter parameter = new Parameter("AB_LINE_TYPE", 0, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_ABT_type")) {
            Parameter parameter = new Parameter("AB_LINE_ABT_type", 0, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_AUTO_EN")) {
            Parameter parameter = new Parameter("AB_LINE_AUTO_EN", 1, 9);
            parameterList.add(parameter);
        }

        if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_SPEED")) {
            Parameter parameter = new Parameter("WPNAV_LOIT_SPEED", 500, 9);
            parameterList.add(parameter);
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_EN")) {
            Parameter parameter = new Parameter("SPRAY_SPEED_EN", 0, 4);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("FLOW_PULSE")) {
            Parameter parameter = new Parameter("FLOW_PULSE", 1000, 4);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("FLOWMETER_CHECK")) {
            Parameter parameter = new Parameter("FLOWMETER_CHECK", 1, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_TYPE")) {
            Parameter parameter = new Parameter("SPRAY_SPEED_TYPE", 0, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_LEVEL_ENABLE")) {
            Parameter parameter = new Parameter("FS_LEVEL_ENABLE", 0, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("LEVEL_FIAL")) {
            Parameter parameter = new Parameter("LEVEL_FIAL", 0, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_WRAP_EN")) {
            Parameter parameter = new Parameter("SPRAY_WRAP_EN", 1, 4);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TWO_PUMP")) {
            Parameter parameter = new Parameter("SPRAY_TWO_PUMP", 1, 4);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("RTL_CLIMB_MIN")) {
            Parameter parameter = new Parameter("RTL_CLIMB_MIN", 200, 4);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("WPNAV_RTL_SPEED")) {
            Parameter parameter = new Parameter("WPNAV_RTL_SPEED", 500, 4);
            parameterList.add(parameter);
        }

        if (EntityState.getInstance().parametersNameSet.contains("MOT_SPIN_ARMED")) {
            Parameter parameter = new Parameter("MOT_SPIN_ARMED", 70, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SWITCH_ADD_BREAK")) {
            Parameter parameter = new Parameter("SWITCH_ADD_BREAK", 1, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("MANUAL_AVOID_EN")) {
            Parameter parameter = new Parameter("MANUAL_AVOID_EN", 1, 9);
            parameterList.add(parameter);
        }
        if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
            Parameter parameter = new Parameter("RTL_OR_BREAK", 0, 9);
            parameterList.add(parameter);
        }


        // This parameter has no field in any group built here, but it is still reset and checked
        // like the others.
        if (EntityState.getInstance().parametersNameSet.contains("RNGFND_TYPE")) {
            Parameter parameter = new Parameter("RNGFND_TYPE", 1, 4);
            parameterList.add(parameter);
        }


        if (parameterList.size() != 0) {
            mAgricultureContractModel.setWriting(true);
            writeParameters(new Parameters(parameterList));
        }
    }

    /**
     * Clears the cached lists so no group keeps showing values from the previous link; each group
     * is rebuilt when updateChileData runs for it.
     */
    @Override
    public void stateDisconnected() {
        mAgricultureContractModel.clearAllData();
        mAgricultureContractView.invalidateExpandable();
    }

    /**
     * Same reset as on disconnect, so values read from the newly connected vehicle replace any
     * stale ones.
     */
    @Override
    public void stateConnected() {
        mAgricultureContractModel.clearAllData();
        mAgricultureContractView.invalidateExpandable();
    }

    /**
     * Each refresh-end call counts toward checkWrite's threshold while a write is pending, and
     * does nothing otherwise.
     */
    @Override
    public void parametersRefreshEnd() {
        checkWrite();
    }

    /**
     * If the cached FLOW_PULSE has moved away from the value shown in the flow group, that group
     * is dropped so it is rebuilt from the cache the next time it is filled.
     */
    @Override
    public void resume() {
        if (mAgricultureContractModel.getChildDataFlow().size() > 0) {
            // Values within 0.9 count as equal: shown 1000 against cached 1000.5 keeps the list,
            // against cached 1002 clears it.
            if (Math.abs(Float.valueOf(mAgricultureContractModel.getChildDataFlow().get(0).toString()) - Float.valueOf(paramEntity.get_FLOW_PULSE())) > 0.9) {
                mAgricultureContractModel.getChildDataFlow().clear();
                mAgricultureContractModel.getChildViewDataFlow().clear();
                mAgricultureContractView.invalidateExpandable();
            }
        }
    }

    /**
     * Runs on the main thread from handler message 2. It compares each pending value with the
     * cached vehicle value using a per-key tolerance, drops the keys that match and resends the
     * rest. When every key has matched, it ends the write without a toast, unlike checkWrite.
     */
    private void updateChangedParameMapAll() {
        tryTimes++;
        // Matched keys are gathered first and removed after the loop, because removing from the
        // map while its key iterator is open would throw ConcurrentModificationException.
        List<String> keyList = new ArrayList<>();
        Iterator iter = mAgricultureContractModel.getChangedParameMapAll().keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            boolean writeSuccess = false;
            // The pending value is a boxed number turned into a string and parsed, so a Double or
            // Float entry works the same way.
            float newValue = Float.valueOf(mAgricultureContractModel.getChangedParameMapAll().get(key) + "");
            float paramValue = 0;
            // Allowed difference between the written value and the value read back
            float error = 0;
            switch (key) {
                // Switch-like and small integer values get a 0.9 tolerance, so only the exact
                // setting matches.
                case "AB_LINE_TYPE":
                    paramValue = Float.valueOf(paramEntity.get_AB_LINE_TYPE());
                    error = 0.9f;
                    break;
                case "AB_LINE_ABT_type":
                    paramValue = Float.valueOf(paramEntity.get_AB_LINE_ABT_type());
                    error = 0.9f;
                    break;
                case "AB_LINE_AUTO_EN":
                    paramValue = Float.valueOf(paramEntity.get_AB_LINE_AUTO_EN());
                    error = 0.9f;
                    break;
                case "WPNAV_LOIT_SPEED":
                    // Values written as multiples of 100 or mapped from a slider get a tolerance
                    // of 2, which absorbs float rounding from the mapping.
                    paramValue = Float.valueOf(paramEntity.get_WPNAV_LOIT_SPEED());
                    error = 2f;
                    break;
                case "WPNAV_LOIT_MAXA":
                    paramValue = Float.valueOf(paramEntity.get_WPNAV_LOIT_MAXA());
                    error = 2f;
                    break;
                case "WPNAV_LOIT_BRAK":
                    paramValue = Float.valueOf(paramEntity.get_WPNAV_LOIT_BRAK());
                    error = 2f;
                    break;
                case "AUTO_TAKEOFF_ALT":
                    // Small decimal values get a 0.1 tolerance.
                    paramValue = Float.valueOf(paramEntity.get_AUTO_TAKEOFF_ALT());
                    error = 0.1f;
                    break;
                case "WPNAV_ACCEL":
                    paramValue = Float.valueOf(paramEntity.get_WPNAV_ACCEL());
                    error = 2f;
                    break;
                case "SPRAY_SPEED_EN":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPEED_EN());
                    error = 0.9f;
                    break;
                case "SPRAY_RATE_MIN":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_RATE_MIN());
                    error = 2f;
                    break;
                case "SPRAY_RATE_MAX":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_RATE_MAX());
                    error = 2f;
                    break;
                case "SPRAY_SPEED_MIN":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPEED_MIN());
                    error = 2f;
                    break;
                case "SPRAY_SPEED_MAX":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPEED_MAX());
                    error = 2f;
                    break;
                case "SPRAY_TURN_MAX":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_TURN_MAX());
                    error = 0.9f;
                    break;
                case "SPRAY_SPRA_OFF":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPRA_OFF());
                    error = 0.9f;
                    break;
                case "SPRAY_SPRA_PER":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPRA_PER());
                    error = 0.9f;
                    break;
                case "FLOW_PULSE":
                    paramValue = Float.valueOf(paramEntity.get_FLOW_PULSE());
                    error = 2f;
                    break;
                case "FLOWMETER_CHECK":
                    paramValue = Float.valueOf(paramEntity.get_FLOWMETER_CHECK());
                    error = 0.9f;
                    break;
                case "SPRAY_SPEED_TYPE":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_SPEED_TYPE());
                    error = 0.9f;
                    break;
                case "FS_LEVEL_ENABLE":
                    paramValue = Float.valueOf(paramEntity.get_FS_LEVEL_ENABLE());
                    error = 0.9f;
                    break;
                case "LEVEL_FIAL":
                    paramValue = Float.valueOf(paramEntity.get_LEVEL_FIAL());
                    error = 0.9f;
                    break;
                case "SPRAY_WRAP_EN":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_WRAP_EN());
                    error = 0.9f;
                    break;
                case "SPRAY_TWO_PUMP":
                    paramValue = Float.valueOf(paramEntity.get_SPRAY_TWO_PUMP());
                    error = 0.9f;
                    break;
                case "RNGFND_TYPE":
                    paramValue = Float.valueOf(paramEntity.get_RNGFND_TYPE());
                    error = 0.9f;
                    break;
                case "RTL_CLIMB_MIN":
                    paramValue = Float.valueOf(paramEntity.get_RTL_CLIMB_MIN());
                    error = 2f;
                    break;
                case "WPNAV_RTL_SPEED":
                    paramValue = Float.valueOf(paramEntity.get_WPNAV_RTL_SPEED());
                    error = 2f;
                    break;
                case "MOT_SPIN_ARMED":
                    paramValue = Float.valueOf(paramEntity.get_MOT_SPIN_ARMED());
                    error = 0.9f;
                    break;
                case "SWITCH_ADD_BREAK":
                    paramValue = Float.valueOf(paramEntity.get_SWITCH_ADD_BREAK());
                    error = 0.9f;
                    break;
                case "MANUAL_AVOID_EN":
                    paramValue = Float.valueOf(paramEntity.get_MANUAL_AVOID_EN());
                    error = 0.9f;
                    break;
                case "WP_YAW_BEHAVIOR":
                    paramValue = Float.valueOf(paramEntity.get_WP_YAW_BEHAVIOR());
                    error = 0.9f;
                    break;

                case "AB_LINE_FD_DIST":
                    paramValue = Float.valueOf(paramEntity.get_AB_LINE_FD_DIST());
                    error = 0.1f;
                    break;
                case "FLOW_SPE_MIN":
                    paramValue = Float.valueOf(paramEntity.get_FLOW_SPE_MIN());
                    error = 0.1f;
                    break;
                case "FLOW_SPE_MAX":
                    paramValue = Float.valueOf(paramEntity.get_FLOW_SPE_MAX());
                    error = 0.1f;
                    break;
                case "SPRY_I":
                    // The SPRY gains get a tolerance of 1.
                    paramValue = Float.valueOf(paramEntity.get_SPRY_I());
                    error = 1f;
                    break;
                case "SPRY_P":
                    paramValue = Float.valueOf(paramEntity.get_SPRY_P());
                    error = 1f;
                    break;

                case "SPRAY_FLOW_MU":
                    // Same cache object as paramEntity, fetched again through getInstance.
                    paramValue = Float.valueOf(ParamEntity.getInstance(mContext).get_SPRAY_FLOW_MU());
                    error = 0.1f;
                    break;

                case "RNGFND_FF_KP_P":
                    paramValue = Float.valueOf(ParamEntity.getInstance(mContext).get_RNGFND_FF_KP_P());
                    error = 0.1f;
                    break;
                case "RNGFND_KP_P":
                    paramValue = Float.valueOf(ParamEntity.getInstance(mContext).get_RNGFND_KP_P());
                    error = 0.1f;
                    break;
                case "RTL_OR_BREAK":
                    paramValue = Float.valueOf(paramEntity.get_RTL_OR_BREAK());
                    error = 0.9f;
                    break;
                // An unlisted key keeps a value of 0 and a tolerance of 0, so it matches only when
                // 0 was written.
                default:
                    break;

            }
            // Example: WPNAV_LOIT_SPEED pending 500 with cached 499 gives a difference of 1,
            // within 2, so the key is dropped.
            if (Math.abs(newValue - paramValue) <= error) {
                writeSuccess = true;
            }
            if (writeSuccess) {
                keyList.add(key);
            }
        }
        for (String keyItem : keyList) {
            mAgricultureContractModel.getChangedParameMapAll().remove(keyItem);
        }
        // What is left is resent through writeParameters(), which keeps tryTimes, so the round
        // limit in the handler applies across resends.
        if (mAgricultureContractModel.getChangedParameMapAll().size() > 0) {
            writeParameters();
        } else {
            // All values matched: the lists are cleared and redrawn so the next build reads the
            // new values, and the writing flag is released.
            mAgricultureContractModel.getChangedParameMapAll().clear();
            mAgricultureContractModel.clearAllData();
            mAgricultureContractView.invalidateExpandable();
            mAgricultureContractModel.setWriting(false);
        }
    }

    /**
     * Verifies all pending writes once the number of refresh-end calls equals the number of
     * pending keys. For example, with three pending keys the third call runs the comparison. It
     * cancels the queued timer check and always ends the write with a success or failure toast.
     */
    private void checkWrite() {
        int size = mAgricultureContractModel.getChangedParameMapAll().size();
        if (size > 0) {
            indexParam++;
            if (indexParam != size)
                return;
            indexParam = 0;
            // Drops any queued verification message so that updateChangedParameMapAll does not run
            // on a map this method is about to clear.
            handler.removeMessages(2);
            boolean writeSuccess = true;
            Iterator iter = mAgricultureContractModel.getChangedParameMapAll().keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // A key not listed below is compared against "0".
                String paramValue = "0";
                switch (key) {
                    case "AB_LINE_TYPE":
                        paramValue = paramEntity.get_AB_LINE_TYPE();
                        break;
                    case "AB_LINE_ABT_type":
                        paramValue = paramEntity.get_AB_LINE_ABT_type();
                        break;
                    case "AB_LINE_AUTO_EN":
                        paramValue = paramEntity.get_AB_LINE_AUTO_EN();
                        break;
                    case "WPNAV_LOIT_SPEED":
                        paramValue = paramEntity.get_WPNAV_LOIT_SPEED();
                        break;
                    case "WPNAV_LOIT_MAXA":
                        paramValue = paramEntity.get_WPNAV_LOIT_MAXA();
                        break;
                    case "WPNAV_LOIT_BRAK":
                        paramValue = paramEntity.get_WPNAV_LOIT_BRAK();
                        break;
                    case "AUTO_TAKEOFF_ALT":
                        paramValue = paramEntity.get_AUTO_TAKEOFF_ALT();
                        break;
                    case "WPNAV_ACCEL":
                        paramValue = paramEntity.get_WPNAV_ACCEL();
                        break;
                    case "SPRAY_SPEED_EN":
                        paramValue = paramEntity.get_SPRAY_SPEED_EN();
                        break;
                    case "SPRAY_RATE_MIN":
                        paramValue = paramEntity.get_SPRAY_RATE_MIN();
                        break;
                    case "SPRAY_RATE_MAX":
                        paramValue = paramEntity.get_SPRAY_RATE_MAX();
                        break;
                    case "SPRAY_SPEED_MIN":
                        paramValue = paramEntity.get_SPRAY_SPEED_MIN();
                        break;
                    case "SPRAY_SPEED_MAX":
                        paramValue = paramEntity.get_SPRAY_SPEED_MAX();
                        break;
                    case "SPRAY_TURN_MAX":
                        paramValue = paramEntity.get_SPRAY_TURN_MAX();
                        break;
                    case "SPRAY_SPRA_OFF":
                        paramValue = paramEntity.get_SPRAY_SPRA_OFF();
                        break;
                    case "SPRAY_SPRA_PER":
                        paramValue = paramEntity.get_SPRAY_SPRA_PER();
                        break;
                    case "FLOW_PULSE":
                        paramValue = paramEntity.get_FLOW_PULSE();
                        break;
                    case "FLOWMETER_CHECK":
                        paramValue = paramEntity.get_FLOWMETER_CHECK();
                        break;
                    case "SPRAY_SPEED_TYPE":
                        paramValue = paramEntity.get_SPRAY_SPEED_TYPE();
                        break;
                    case "FS_LEVEL_ENABLE":
                        paramValue = paramEntity.get_FS_LEVEL_ENABLE();
                        break;
                    case "LEVEL_FIAL":
                        paramValue = paramEntity.get_LEVEL_FIAL();
                        break;
                    case "SPRAY_WRAP_EN":
                        paramValue = paramEntity.get_SPRAY_WRAP_EN();
                        break;
                    case "SPRAY_TWO_PUMP":
                        paramValue = paramEntity.get_SPRAY_TWO_PUMP();
                        break;
                    case "RNGFND_TYPE":
                        paramValue = paramEntity.get_RNGFND_TYPE();
                        break;
                    case "RTL_CLIMB_MIN":
                        paramValue = paramEntity.get_RTL_CLIMB_MIN();
                        break;
                    case "WPNAV_RTL_SPEED":
                        paramValue = paramEntity.get_WPNAV_RTL_SPEED();
                        break;
                    case "MOT_SPIN_ARMED":
                        paramValue = paramEntity.get_MOT_SPIN_ARMED();
                        break;
                    case "SWITCH_ADD_BREAK":
                        paramValue = paramEntity.get_SWITCH_ADD_BREAK();
                        break;
                    case "MANUAL_AVOID_EN":
                        paramValue = paramEntity.get_MANUAL_AVOID_EN();
                        break;
                    case "WP_YAW_BEHAVIOR":
                        paramValue = paramEntity.get_WP_YAW_BEHAVIOR();
                        break;

                    case "AB_LINE_FD_DIST":
                        paramValue = paramEntity.get_AB_LINE_FD_DIST();
                        break;
                    case "FLOW_SPE_MIN":
                        paramValue = paramEntity.get_FLOW_SPE_MIN();
                        break;
                    case "FLOW_SPE_MAX":
                        paramValue = paramEntity.get_FLOW_SPE_MAX();
                        break;
                    case "SPRY_I":
                        paramValue = paramEntity.get_SPRY_I();
                        break;
                    case "SPRY_P":
                        paramValue = paramEntity.get_SPRY_P();
                        break;

                    case "SPRAY_FLOW_MU":
                        paramValue = paramEntity.get_SPRAY_FLOW_MU();
                        break;

                    case "RNGFND_TERRAIN":
                        paramValue = paramEntity.get_RNGFND_TERRAIN();
                        break;
                    case "RNGFND_FF_KP_P":
                        paramValue = paramEntity.get_RNGFND_FF_KP_P();
                        break;
                    case "RNGFND_KP_P":
                        paramValue = paramEntity.get_RNGFND_KP_P();
                        break;
                    case "RTL_OR_BREAK":
                        paramValue = paramEntity.get_RTL_OR_BREAK();
                        break;
                }
                // A cached value that cannot be parsed counts as a failed write instead of ending
                // the loop with an exception.
                try {
                    float currentValue = Float.valueOf(paramValue);
                    float newValue = Float.valueOf(mAgricultureContractModel.getChangedParameMapAll().get(key) + "");
                    // A fixed 0.9 tolerance is used here for every key, tighter than the tolerance
                    // of 2 used by the timer check: written 500 against cached 501.5 fails here
                    // but passes there.
                    if (Math.abs(newValue - currentValue) > 0.9) {
                        writeSuccess = false;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    writeSuccess = false;
                    break;
                }
            }
            // The first mismatch breaks the loop, so one failing key makes the whole batch report
            // failure.
            if (writeSuccess) {
                mAgricultureContractView.showToast(8);
                speak(1);
            } else {
                mAgricultureContractView.showToast(7);
                speak(0);
            }
            // Clears the pending map, drops the cached lists and releases the flag on both
            // outcomes, so a failed batch is not retried on this path.
            mAgricultureContractModel.getChangedParameMapAll().clear();
            mAgricultureContractModel.clearAllData();
            mAgricultureContractView.invalidateExpandable();
            mAgricultureContractModel.setWriting(false);
        }
    }


    /**
     * Sends a new batch from a worker thread, since drone.writeParameters returns a boolean the
     * caller waits on. The caller sets the writing flag first; every failure branch here releases
     * it.
     */
    private void writeParameters(final Parameters p) {
        // The drone is fetched on the calling thread and captured for the worker.
        final Drone drone = mAgricultureContractView.userDrone();
        // Starts a new verification cycle; resends through writeParameters() do not reset this
        // count.
        tryTimes = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    if (drone.writeParameters(p)) {
                        // Queues the first verification check 1.5 s after a successful send;
                        // checkWrite removes it if it finishes first.
                        handler.sendEmptyMessageDelayed(2, 1500);
                        // Each sent name is stored with its value, so later checks compare against
                        // exactly what was sent, including the scaled and clamped values.
                        Iterator iter = p.getParameters().iterator();
                        while (iter.hasNext()) {
                            Parameter param = (Parameter) iter.next();
                            mAgricultureContractModel.getChangedParameMapAll().put(param.getName(), param.getValue());
                        }
                    } else {
                        // On a failed send the writing flag is released on this path.
                        mAgricultureContractModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                        speak(0);
                    }
                } else {
                    // Message 0 shows the not-connected toast. The writing flag set by the caller
                    // is released on this path.
                    mAgricultureContractModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Reports the outcome, 1 or 0 under the "num" extra, on EventBus, but only when the cached
     * speech setting is the string "1.0".
     */
    private void speak(int result) {
        if (ParamEntity.getInstance(mContext).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY).putExtra("num", result));
        }
    }

    /**
     * Resends every key still in the pending map on a worker thread and queues another check 1.5 s
     * later on success. On failure or disconnect it gives up at once and clears the map.
     */
    private void writeParameters() {
        final Drone drone = mAgricultureContractView.userDrone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    // The batch is rebuilt from the map, so only the keys not yet matched are
                    // resent.
                    List<Parameter> parameterList = new ArrayList<>();
                    Iterator iter = mAgricultureContractModel.getChangedParameMapAll().keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        // The implicit cast requires every pending value to be a Double. All retried keys
                        // are sent with type 9, whatever type the original write used.
                        parameterList.add(new Parameter(key, mAgricultureContractModel.getChangedParameMapAll().get(key), 9));
                    }
                    if (drone.writeParameters(new Parameters(parameterList))) {
                        handler.sendEmptyMessageDelayed(2, 1500);
                    } else {
                        // As with the first send, a failed or disconnected retry releases the
                        // writing flag here, and the pending map is cleared.
                        mAgricultureContractModel.getChangedParameMapAll().clear();
                        mAgricultureContractModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // Not connected: the pending map is cleared and message 0 shows the
                    // not-connected toast.
                    mAgricultureContractModel.getChangedParameMapAll().clear();
                    mAgricultureContractModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Rebuilds one group's pair of lists from the cached values. It clears both lists first and
     * adds a view map and a value for each parameter the vehicle reported. groupPosition follows
     * the layout from getChildViewDataList, so the same index means a different group when isOpen
     * is "0". onClickWrite reads these values back by position, so the order of entries here is a
     * contract with it.
     */
    @Override
    public void updateChileData(int groupPosition) {
        preferences = mContext.getSharedPreferences("Type", mContext.MODE_PRIVATE);
        String isOpen = preferences.getString("isOpen", "");

        if (groupPosition == 0) {
            // Both lists are cleared together so that value positions stay aligned with their view
            // maps.
            mAgricultureContractModel.getChildViewDataGeneral().clear();
            mAgricultureContractModel.getChildDataGeneral().clear();
            if (EntityState.getInstance().parametersNameSet.contains("RTL_CLIMB_MIN")) {
                // Shown divided by 100, so a raw 200 appears as 2 in a 0..15 integer field.
                float defaultValue = Float.valueOf(paramEntity.get_RTL_CLIMB_MIN()) / 100;
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(16));
                itemData.put("min", 0f);
                itemData.put("max", 15f);
                itemData.put("isInt", true);
                itemData.put("isUnit", false);
                itemData.put("unitString", "");
                // The map keys (title, min, max, isInt, isUnit, unitString, viewType) are what
                // RecycleViewAdapter reads to draw and bound the field.
                itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
            }
            if (EntityState.getInstance().parametersNameSet.contains("WPNAV_RTL_SPEED")) {
                float defaultValue = Float.valueOf(paramEntity.get_WPNAV_RTL_SPEED()) / 100;
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(53));
                itemData.put("min", 1f);
                itemData.put("max", 10f);
                itemData.put("isInt", true);
                itemData.put("isUnit", false);
                itemData.put("unitString", "");
                itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
            }
            if (EntityState.getInstance().parametersNameSet.contains("MOT_SPIN_ARMED")) {
                float defaultValue = Float.valueOf(paramEntity.get_MOT_SPIN_ARMED());
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(18));
                String[] data = {mAgricultureContractView.getStr(19), mAgricultureContractView.getStr(21)};
                itemData.put("dataList", data);
                itemData.put("viewType", RecycleViewAdapter.SPINNERVIEW);
                // The spinner index is 1 only for an int part of exactly 100; raw 70, or any other
                // value, shows index 0.
                defaultValue = (((int) defaultValue) == 100) ? 1f : 0f;
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
            }
            if (EntityState.getInstance().parametersNameSet.contains("SWITCH_ADD_BREAK")) {
                float defaultValue = 0;
                String value = paramEntity.get_SWITCH_ADD_BREAK();
                Log.e("AgriParam", "退出自主增加断点:" + value);
                defaultValue = Float.valueOf(value);
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(26));
                itemData.put("min", 0f);
                itemData.put("max", 1f);
                itemData.put("isInt", true);
                itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
            }
            if (EntityState.getInstance().parametersNameSet.contains("MANUAL_AVOID_EN")) {
                float defaultValue = Float.valueOf(paramEntity.get_MANUAL_AVOID_EN());
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(27));
                itemData.put("min", 0f);
                itemData.put("max", 1f);
                itemData.put("isInt", true);
                itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
            }
            if (isOpen.equals("1")) {
                if (EntityState.getInstance().parametersNameSet.contains("WP_YAW_BEHAVIOR")) {
                    float defaultValue = Float.valueOf(paramEntity.get_WP_YAW_BEHAVIOR());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(60));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                    mAgricultureContractModel.getChildDataGeneral().add(defaultValue);
                }
            }
            // A three-option instruction view whose stored value is the raw parsed float, written
            // back unchanged by onClickWrite.
            if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
                String value = paramEntity.get_RTL_OR_BREAK();
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(50));
                String[] data = {mAgricultureContractView.getStr(51), mAgricultureContractView.getStr(46), mAgricultureContractView.getStr(58)};
                itemData.put("dataList", data);
                itemData.put("viewType", RecycleViewAdapter.INSTRUCTION_HELP_VIEW);
                mAgricultureContractModel.getChildViewDataGeneral().add(itemData);
                mAgricultureContractModel.getChildDataGeneral().add(Float.parseFloat(value));
            }
        }
        // The AB group is at position 1 in both layouts; its order of type, auto-enable and ABT
        // type matches onClickWrite.
        if (groupPosition == 1) {
            mAgricultureContractModel.getChildViewDataAB().clear();
            mAgricultureContractModel.getChildDataAB().clear();
            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_TYPE")) {
                float defaultValue = Float.parseFloat(paramEntity.get_AB_LINE_TYPE());
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(22));
                itemData.put("min", 0f);
                itemData.put("max", 1f);
                itemData.put("isInt", true);
                itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mAgricultureContractModel.getChildViewDataAB().add(itemData);
                mAgricultureContractModel.getChildDataAB().add(defaultValue);
            }
            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_AUTO_EN")) {
                float defaultValue = Float.valueOf(paramEntity.get_AB_LINE_AUTO_EN());
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(0));
                itemData.put("min", 0f);
                itemData.put("max", 1f);
                itemData.put("isInt", true);
                itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mAgricultureContractModel.getChildViewDataAB().add(itemData);
                mAgricultureContractModel.getChildDataAB().add(defaultValue);
            }

            if (EntityState.getInstance().parametersNameSet.contains("AB_LINE_ABT_type")) {
                float defaultValue = Float.parseFloat(paramEntity.get_AB_LINE_ABT_type());
                Map<String, Object> itemData = new HashMap<String, Object>();
                itemData.put("title", mAgricultureContractView.getStr(59));
                itemData.put("min", 0f);
                itemData.put("max", 1f);
                itemData.put("isInt", true);
                itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mAgricultureContractModel.getChildViewDataAB().add(itemData);
                mAgricultureContractModel.getChildDataAB().add(defaultValue);
            }
        }
        // With isOpen "0", positions 2 to 5 are hold, flow, level and pump.
        if (isOpen.equals("0")) {
            if (groupPosition == 2) {
                mAgricultureContractModel.getChildViewDataHold().clear();
                mAgricultureContractModel.getChildDataHold().clear();
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_SPEED")) {
                    float defaultValue = Float.valueOf(paramEntity.get_WPNAV_LOIT_SPEED()) / 100;
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(3));
                    itemData.put("min", 1f);
                    itemData.put("max", 15f);
                    itemData.put("isInt", false);
                    itemData.put("viewType", RecycleViewAdapter.SEEKBAR);
                    mAgricultureContractModel.getChildViewDataHold().add(itemData);
                    mAgricultureContractModel.getChildDataHold().add(defaultValue);
                }
            }
            // Only the three base flow fields; the SPRY gains appear only in the other layout.
            if (groupPosition == 3) {
                mAgricultureContractModel.getChildViewDataFlow().clear();
                mAgricultureContractModel.getChildDataFlow().clear();
                if (EntityState.getInstance().parametersNameSet.contains("FLOW_PULSE")) {
                    float defaultValue = Float.valueOf(paramEntity.get_FLOW_PULSE());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(13));
                    itemData.put("min", 1f);
                    itemData.put("max", 10000f);
                    itemData.put("isInt", true);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("FLOWMETER_CHECK")) {
                    float defaultValue = Float.parseFloat(paramEntity.get_FLOWMETER_CHECK());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(32));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_TYPE")) {
                    float defaultValue = Float.parseFloat(paramEntity.get_SPRAY_SPEED_TYPE());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(33));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
            }
            if (groupPosition == 4) {
                mAgricultureContractModel.getChildViewDataLevel().clear();
                mAgricultureContractModel.getChildDataLevel().clear();
                if (EntityState.getInstance().parametersNameSet.contains("FS_LEVEL_ENABLE")) {
                    String value = paramEntity.get_FS_LEVEL_ENABLE();
                    // Logs the raw cached string before parsing it.
                    Log.e("AgriParam", "退出自主增加断点:" + value);
                    float defaultValue = Float.valueOf(value);
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(56));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataLevel().add(itemData);
                    mAgricultureContractModel.getChildDataLevel().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("LEVEL_FIAL")) {
                    String value = paramEntity.get_LEVEL_FIAL();
                    Log.e("AgriParam", "药量检测:" + value);
                    float defaultValue = Float.valueOf(value);
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(57));
                    String[] data = {mAgricultureContractView.getStr(54), mAgricultureContractView.getStr(55)};
                    itemData.put("dataList", data);
                    itemData.put("viewType", RecycleViewAdapter.SPINNERVIEW);
                    mAgricultureContractModel.getChildViewDataLevel().add(itemData);
                    mAgricultureContractModel.getChildDataLevel().add(defaultValue);
                }
            }
            // The reduced pump group from user_pump, matching the three-field read in
            // onClickWrite.
            if (groupPosition == 5) {
                mAgricultureContractModel.getChildViewDataPump().clear();
                mAgricultureContractModel.getChildDataPump().clear();
                user_pump();
            }
        } else {
            // Any other isOpen value, including empty, gives positions 2 to 6: hold, autonomous,
            // flow, level and pump.
            if (groupPosition == 2) {
                mAgricultureContractModel.getChildViewDataHold().clear();
                mAgricultureContractModel.getChildDataHold().clear();
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_SPEED")) {
                    float defaultValue = Float.valueOf(paramEntity.get_WPNAV_LOIT_SPEED()) / 100;
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(3));
                    itemData.put("min", 1f);
                    itemData.put("max", 15f);
                    itemData.put("isInt", false);
                    itemData.put("viewType", RecycleViewAdapter.SEEKBAR);
                    mAgricultureContractModel.getChildViewDataHold().add(itemData);
                    mAgricultureContractModel.getChildDataHold().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_MAXA")) {
                    // Inverse of the write mapping: raw 450 gives (200 / 400) * 99 + 1 = 50.5 on
                    // the 1..100 slider.
                    float defaultValue = (Float.valueOf(paramEntity.get_WPNAV_LOIT_MAXA()) - 250) / 400 * 99 + 1;
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(4));
                    itemData.put("min", 1f);
                    itemData.put("max", 100f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SEEKBAR);
                    mAgricultureContractModel.getChildViewDataHold().add(itemData);
                    mAgricultureContractModel.getChildDataHold().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_LOIT_BRAK")) {
                    // Inverse mapping: raw 250 gives (150 / 300) * 100 = 50; raw 100 gives 0,
                    // below the slider minimum of 1.
                    float defaultValue = (Float.valueOf(paramEntity.get_WPNAV_LOIT_BRAK()) - 100) / (400 - 100) * 100;
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(5));
                    itemData.put("min", 1f);
                    itemData.put("max", 100f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SEEKBAR);
                    mAgricultureContractModel.getChildViewDataHold().add(itemData);
                    mAgricultureContractModel.getChildDataHold().add(defaultValue);
                }
            }
            if (groupPosition == 3) {
                mAgricultureContractModel.getChildViewDataAutonomous().clear();
                mAgricultureContractModel.getChildDataAutonomous().clear();
                if (EntityState.getInstance().parametersNameSet.contains("AUTO_TAKEOFF_ALT")) {
                    float defaultValue = Float.valueOf(paramEntity.get_AUTO_TAKEOFF_ALT());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(23));
                    itemData.put("min", 1f);
                    itemData.put("max", 10f);
                    itemData.put("isInt", false);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataAutonomous().add(itemData);
                    mAgricultureContractModel.getChildDataAutonomous().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL")) {
                    // Inverse of the accel mapping: raw 200 gives (180 / 360) * 100 = 50.
                    float defaultValue = (Float.valueOf(paramEntity.get_WPNAV_ACCEL()) - 20) / (380 - 20) * 100;
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(24));
                    itemData.put("min", 1f);
                    itemData.put("max", 100f);
                    itemData.put("isInt", true);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataAutonomous().add(itemData);
                    mAgricultureContractModel.getChildDataAutonomous().add(defaultValue);
                }
            }
            if (groupPosition == 4) {
                mAgricultureContractModel.getChildViewDataFlow().clear();
                mAgricultureContractModel.getChildDataFlow().clear();
                if (EntityState.getInstance().parametersNameSet.contains("FLOW_PULSE")) {
                    float defaultValue = Float.valueOf(paramEntity.get_FLOW_PULSE());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(13));
                    itemData.put("min", 1f);
                    itemData.put("max", 10000f);
                    itemData.put("isInt", true);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("FLOWMETER_CHECK")) {
                    float defaultValue = Float.parseFloat(paramEntity.get_FLOWMETER_CHECK());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(32));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_TYPE")) {
                    float defaultValue = Float.parseFloat(paramEntity.get_SPRAY_SPEED_TYPE());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(33));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                // The SPRY gains are shown raw in 0..100 fields and written back raw.
                if (EntityState.getInstance().parametersNameSet.contains("SPRY_P")) {
                    float defaultValue = Float.valueOf(paramEntity.get_SPRY_P());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(41));
                    itemData.put("min", 0f);
                    itemData.put("max", 100f);
                    itemData.put("isInt", false);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("SPRY_I")) {
                    float defaultValue = Float.valueOf(paramEntity.get_SPRY_I());
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(42));
                    itemData.put("min", 0f);
                    itemData.put("max", 100f);
                    itemData.put("isInt", false);
                    itemData.put("isUnit", false);
                    itemData.put("unitString", "");
                    itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                    mAgricultureContractModel.getChildViewDataFlow().add(itemData);
                    mAgricultureContractModel.getChildDataFlow().add(defaultValue);
                }
            }
            if (groupPosition == 5) {
                mAgricultureContractModel.getChildViewDataLevel().clear();
                mAgricultureContractModel.getChildDataLevel().clear();
                if (EntityState.getInstance().parametersNameSet.contains("FS_LEVEL_ENABLE")) {
                    String value = paramEntity.get_FS_LEVEL_ENABLE();
                    Log.e("AgriParam", "退出自主增加断点:" + value);
                    float defaultValue = Float.valueOf(value);
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(56));
                    itemData.put("min", 0f);
                    itemData.put("max", 1f);
                    itemData.put("isInt", true);
                    itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mAgricultureContractModel.getChildViewDataLevel().add(itemData);
                    mAgricultureContractModel.getChildDataLevel().add(defaultValue);
                }
                if (EntityState.getInstance().parametersNameSet.contains("LEVEL_FIAL")) {
                    String value = paramEntity.get_LEVEL_FIAL();
                    Log.e("AgriParam", "药量检测:" + value);
                    float defaultValue = Float.valueOf(value);
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("title", mAgricultureContractView.getStr(57));
                    String[] data = {mAgricultureContractView.getStr(54), mAgricultureContractView.getStr(55)};
                    itemData.put("dataList", data);
                    itemData.put("viewType", RecycleViewAdapter.SPINNERVIEW);
                    mAgricultureContractModel.getChildViewDataLevel().add(itemData);
                    mAgricultureContractModel.getChildDataLevel().add(defaultValue);
                }
            }
            // The full pump group from showPump; its order must match the non-"0" pump read in
            // onClickWrite.
            if (groupPosition == 6) {
                mAgricultureContractModel.getChildViewDataPump().clear();
                mAgricultureContractModel.getChildDataPump().clear();
                showPump();
            }
        }
    }

    /**
     * Fills the imitation-radar lists, including a slider that maps RNGFND_KP_P from 0.8..1.3 onto
     * 0..100; nothing in this class writes these values back.
     */
    private void showImitRadar() {
        if (EntityState.getInstance().parametersNameSet.contains("RNGFND_TYPE")) {
            float defaultValue = Float.valueOf(paramEntity.get_RNGFND_TYPE());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(15));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewImitRadar().add(itemData);
            mAgricultureContractModel.getChildImitRadar().add(defaultValue);
        }
        if (EntityState.getInstance().parametersNameSet.contains("RNGFND_TERRAIN") && EntityState.getInstance().parametersNameSet.contains("RNGFND_FF_KP_P") && EntityState.getInstance().parametersNameSet.contains("RNGFND_KP_P")) {
            // Example: a raw 1.05 gives (0.25 / 0.5) * 100 = 50; the double result is narrowed to
            // float when stored.
            double defaultValue = ((Float.valueOf(paramEntity.get_RNGFND_KP_P()) - 0.8) / 0.5 * 100);
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(49));
            itemData.put("min", 1f);
            itemData.put("max", 100f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SEEKBAR2);
            mAgricultureContractModel.getChildViewImitRadar().add(itemData);
            mAgricultureContractModel.getChildImitRadar().add((float) defaultValue);
        }

    }

    /**
     * Fills the obstacle-radar lists with one switch when the vehicle reports AVOI_TYPE.
     */
    private void showObsRadar() {
        if (EntityState.getInstance().parametersNameSet.contains("AVOI_TYPE")) {
            float value = Float.valueOf(paramEntity.get_AVOI_TYPE());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(43));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewObsRadar().add(itemData);
            mAgricultureContractModel.getChildObsRadar().add(value);
        }

    }

    /**
     * Builds the three pump switches used in the isOpen "0" layout, in the order that onClickWrite
     * reads them.
     */
    private void user_pump() {
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_EN")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_SPEED_EN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(6));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_WRAP_EN")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_WRAP_EN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(14));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TWO_PUMP")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_TWO_PUMP());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(44));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
    }

    /**
     * Builds the pump group for the non-"0" layout. Range pairs are stored as a two-element
     * float[] under one entry, so each pair takes one position in the value list.
     */
    private void showPump() {
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_EN")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_SPEED_EN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(6));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_WRAP_EN")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_WRAP_EN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(14));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
        if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MIN")) {
            float value = Float.valueOf(paramEntity.get_FLOW_SPE_MIN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(30));
            itemData.put("min", 0.5f);
            itemData.put("max", 2f);
            itemData.put("isInt", false);
            itemData.put("isUnit", false);
            itemData.put("unitString", "");
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
        if (EntityState.getInstance().parametersNameSet.contains("FLOW_SPE_MAX")) {
            float value = Float.valueOf(paramEntity.get_FLOW_SPE_MAX());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(31));
            itemData.put("min", 2f);
            itemData.put("max", 10f);
            itemData.put("isInt", false);
            itemData.put("isUnit", false);
            itemData.put("unitString", "");
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TWO_PUMP")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_TWO_PUMP());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(44));
            itemData.put("min", 0f);
            itemData.put("max", 1f);
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_RATE_MAX")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_RATE_MIN());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(7));
            itemData.put("min", 1f);
            itemData.put("max", 100f);
            itemData.put("isInt", true);
            float value2 = Float.valueOf(paramEntity.get_SPRAY_RATE_MAX());
            itemData.put("min2", 1f);
            itemData.put("max2", 100f);
            itemData.put("isInt2", true);
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTTWO);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            // Element 0 is the minimum and element 1 the maximum; onClickWrite casts this entry
            // back to float[] and reads them in that order.
            mAgricultureContractModel.getChildDataPump().add(new float[]{value, value2});
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MIN") && EntityState.getInstance().parametersNameSet.contains("SPRAY_SPEED_MAX")) {
            // Both speed bounds are shown divided by 100, and their field limits of 2 and 10 match
            // the clamps in formatSpeed.
            float value = Float.valueOf(paramEntity.get_SPRAY_SPEED_MIN()) / 100;
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(8));
            itemData.put("min", 0f);
            itemData.put("max", 2f);
            itemData.put("isInt", false);
            float value2 = Float.valueOf(paramEntity.get_SPRAY_SPEED_MAX()) / 100;
            itemData.put("min2", 0f);
            itemData.put("max2", 10f);
            itemData.put("isInt2", false);
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTTWO);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(new float[]{value, value2});
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_TURN_MAX")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_TURN_MAX());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(10));
            itemData.put("min", 0f);
            itemData.put("max", 5f);
            itemData.put("isInt", true);
            itemData.put("isUnit", true);
            itemData.put("unitString", "s");
            // The "s" suffix is shown next to the value in the field.
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_OFF")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_SPRA_OFF());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(11));
            itemData.put("min", 0f);
            itemData.put("max", 5f);
            itemData.put("isInt", true);
            itemData.put("isUnit", true);
            itemData.put("unitString", "s");
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }

        if (EntityState.getInstance().parametersNameSet.contains("SPRAY_SPRA_PER")) {
            float value = Float.valueOf(paramEntity.get_SPRAY_SPRA_PER());
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("title", mAgricultureContractView.getStr(12));
            itemData.put("min", 0f);
            itemData.put("max", 100f);
            itemData.put("isUnit", false);
            itemData.put("unitString", "");
            itemData.put("isInt", true);
            itemData.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            mAgricultureContractModel.getChildViewDataPump().add(itemData);
            mAgricultureContractModel.getChildDataPump().add(value);
        }
    }

    /**
     * Clamps a spray rate to 0..100 before it is written: 120 becomes 100, -5 becomes 0, and 40
     * passes through.
     */
    public float formatPump(float pump) {
        if (pump < 0) {
            pump = 0;
        } else if (pump > 100) {
            pump = 100;
        }
        return pump;
    }

    /**
     * Type 0 clamps the minimum speed to 0..2; any other type clamps the maximum to 0..10. For
     * example, (12, 1) returns 10 and (1.5, 0) returns 1.5.
     */
    public float formatSpeed(float speed, int type) {
        if (type == 0) {
            if (speed < 0) {
                speed = 0;
            } else if (speed > 2) {
                speed = 2;
            }
        } else {
            if (speed < 0) {
                speed = 0;
            } else if (speed > 10) {
                speed = 10;
            }
        }
        return speed;
    }

}
