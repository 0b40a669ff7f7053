/*
 * Builds the editable safety settings for three expandable groups (battery, flight limits, remote
 * signal) and one extra list from cached parameter values, and writes the edited values back to
 * the drone. Each row is a metadata map in a view list plus a value at the same index in a
 * matching value list, both held by the shared SafetyModel singleton. A row is added only for
 * parameters the drone reports in EntityState's name set. Writing runs on a background thread,
 * records each written name and value in the model's changed map, and then confirms them against
 * the cache. Confirmation comes from a 1500 ms handler timer that retries, or from the parameter
 * refresh callback, and the model's writing flag blocks overlapping writes until one of these
 * finishes.
 */
package com.bravinor.store.set.safetys;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Battery;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for the safety settings screen; it reads and writes rows through SafetyModel, and
 * reports results to the view as numbered toasts.
 */
public class SafetyPresenter implements SafetyContract.Presenter {

    /**
     * Cached drone parameter values, read as strings; every getter result here is parsed as a
     * float or compared as a string such as "6.0".
     */
    private ParamEntity paramEntity;
    private SafetyContract.View mSafetyContractView;
    /**
     * Shared singleton holding the row lists, the changed-parameter map awaiting confirmation and
     * the writing flag, so its state outlives this presenter.
     */
    private SafetyModel mSafetyContractModel;
    private Context mContext;
    /**
     * Bound to the main looper, so background write threads can reach the view only by posting
     * messages here.
     */
    private Handler handler;
    /**
     * Counts parameter-refresh callbacks since the last check; checkWrite compares it with the
     * number of pending parameters.
     */
    private int indexParam = 0;
    /**
     * Number of timer-driven confirmation rounds since the last user-started write; it is reset
     * only by writeParameters(Parameters, boolean).
     */
    private int tryTimes = 0;

    /**
     * Registers itself with the view before building the handler, so the view can call back into
     * the presenter right after construction.
     */
    public SafetyPresenter(@NonNull SafetyContract.View view, Context context) {
        mSafetyContractView = view;
        mSafetyContractModel = SafetyModel.getInstance();
        mContext = context;
        paramEntity = ParamEntity.getInstance(mContext);
        mSafetyContractView.setPresenter(SafetyPresenter.this);
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes used by the write threads: 0 means the drone was disconnected
                // (toast 1), 1 means a write was rejected (toast 2), 2 means calibration was sent
                // (toast 10), and 3 is the delayed confirmation timer.
                switch (msg.what) {
                    case 0:
                        mSafetyContractView.showToast(1);
                        break;
                    case 1:
                        mSafetyContractView.showToast(2);
                        break;
                    case 2:
                        mSafetyContractView.showToast(10);
                        break;
                    case 3:
                        // The timer path starts the refresh count over, so a later checkWrite
                        // counts from zero again.
                        indexParam = 0;
                        // Gives up on the fourth timer: the first three timers call
                        // updateChangedParameMapAll, which raises tryTimes to 1, 2 and 3, and the
                        // fourth sees 3 > 2, drops the pending values and reports failure.
                        if (tryTimes > 2) {
                            mSafetyContractModel.getChangedParameMapAll().clear();
                            mSafetyContractModel.setWritting(false);
                            mSafetyContractView.showToast(2);
                        } else {
                            updateChangedParameMapAll();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns the three view lists in the same order as updateChileData's group positions (0
     * battery, 1 flight, 2 remote), so an adapter's group index selects both the list and its
     * rebuild branch.
     */
    @Override
    public List<List<Map<String, Object>>> getChildViewDataList() {
        List<List<Map<String, Object>>> childList = new ArrayList<>();
        childList.add(mSafetyContractModel.getChildViewDataSafetyBattery());
        childList.add(mSafetyContractModel.getChildViewDataFlight());
        childList.add(mSafetyContractModel.getChildViewDataRemote());
        return childList;
    }

    /**
     * Rebuilds one group's rows from cached parameter values, clearing both its view list and its
     * value list first so the two stay index-aligned; onClickWrite later reads values by these
     * same positions, so the order rows are added here must match the order it reads them.
     */
    @Override
    public void updateChileData(int groupPosition) {
        Map<String, Object> map;
        if (groupPosition == 0) {
            mSafetyContractModel.getChildViewDataSafetyBattery().clear();
            mSafetyContractModel.getChildDataSafetyBattery().clear();
            // The voltage row and the land-voltage row are added only as a pair, so positions 0
            // and 1 of the value list hold them together or not at all.
            if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_VOLTAGE")
                    && EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_V")) {
                String fs_batt_voltage = paramEntity.get_FS_BATT_VOLTAGE();
                // Float.valueOf throws NumberFormatException if the cached string is not numeric,
                // and that would abort the whole rebuild.
                float voltage = Float.valueOf(fs_batt_voltage);
                map = new HashMap<>();
                map.put("title", mSafetyContractView.getStr(1));
                map.put("min", 3.0f);
                map.put("max", 4.0f);
                map.put("isInt", false);

                // The spinner index is the cached enable value capped at 1; for example a cached
                // 2.0 becomes index 1, the second entry. onClickWrite maps index 1 back to 2.0.
                float fs_batt_enable;
                if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_ENABLE")) {
                    fs_batt_enable = Float.parseFloat(paramEntity.get_FS_BATT_ENABLE());
                    fs_batt_enable = fs_batt_enable > 1 ? 1
                            : fs_batt_enable;
                    map.put("dataList", new String[]{mSafetyContractView.getStr(11), mSafetyContractView.getStr(12)});
                } else {
                    fs_batt_enable = 0;
                    // Without the enable parameter the spinner gets a single empty entry and index
                    // 0.
                    map.put("dataList", new String[]{""});
                }
                map.put("viewType", RecycleViewAdapter.EDIT_SPINNER);
                mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
                // The edit-spinner row stores a float[] of {trigger voltage, enable index} rather
                // than a single Float; onClickWrite casts index 0 back to float[].
                mSafetyContractModel.getChildDataSafetyBattery().add(new float[]{voltage, fs_batt_enable});

                String fs_batt_land_v = paramEntity.get_FS_BATT_LAND_V();
                map = new HashMap<>();
                map.put("title", mSafetyContractView.getStr(2));
                map.put("min", 0f);
                map.put("max", 4f);
                map.put("isInt", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
                mSafetyContractModel.getChildDataSafetyBattery().add(Float.valueOf(fs_batt_land_v));
            }

            // The capacity rows are added one by one, but onClickWrite reads them only when both
            // parameters are present, two values starting at the next position.
            if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_CAP")) {
                String fs_batt_cap = paramEntity.get_FS_BATT_CAP();
                map = new HashMap<>();
                map.put("title", mSafetyContractView.getStr(30));
                map.put("min", 0f);
                map.put("max", 99f);
                map.put("isInt", true);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
                mSafetyContractModel.getChildDataSafetyBattery().add(Float.parseFloat(fs_batt_cap));
            }
            if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_CAP")) {
                String fs_batt_land_cap = paramEntity.get_FS_BATT_LAND_CAP();
                map = new HashMap<>();
                map.put("title", mSafetyContractView.getStr(31));
                map.put("min", 0f);
                map.put("max", 99f);
                map.put("isInt", true);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
                mSafetyContractModel.getChildDataSafetyBattery().add(Float.parseFloat(fs_batt_land_cap));
            }
            // This voltage-calibration row is always added, with a placeholder value of 0; its
            // real input goes through voltageModify rather than through onClickWrite.
            map = new HashMap<>();
            map.put("title", mSafetyContractView.getStr(3));
            map.put("min", 9f);
            map.put("max", 100f);
            map.put("isInt", false);
            map.put("viewType", RecycleViewAdapter.MODIFY_VOLTAGE_LAYOUT);
            map.put("initEditView", false);
            mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
            mSafetyContractModel.getChildDataSafetyBattery().add(0f);


            // Maps the cached cell count string to a spinner index; only the exact strings listed
            // match, so for example "14.0" gives 3, while "14" or any other value falls back to
            // index 0.
            int cellNumIndex = 0;
            String batt_cellnum = paramEntity.get_BATT_CELLNUM();
            if (batt_cellnum.equals("6.0")) {
                cellNumIndex = 0;
            } else if (batt_cellnum.equals("12.0")) {
                cellNumIndex = 1;
            } else if (batt_cellnum.equals("13.0")) {
                cellNumIndex = 2;
            } else if (batt_cellnum.equals("14.0")) {
                cellNumIndex = 3;
            } else if (batt_cellnum.equals("16.0")) {
                cellNumIndex = 4;
            } else if (batt_cellnum.equals("18.0")) {
                cellNumIndex = 5;
            }

            map = new HashMap<>();
            map.put("title", mSafetyContractView.getStr(36));
            map.put("dataList", new String[]{mSafetyContractView.getStr(32),
                    mSafetyContractView.getStr(33),
                    mSafetyContractView.getStr(34),
                    mSafetyContractView.getStr(35),
                    mSafetyContractView.getStr(37),
                    mSafetyContractView.getStr(38),});
            map.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
            mSafetyContractModel.getChildViewDataSafetyBattery().add(map);
            // The index is stored as a float so every scalar entry in the value list is a Float.
            mSafetyContractModel.getChildDataSafetyBattery().add((float) cellNumIndex);
        } else if (groupPosition == 1) {
            mSafetyContractModel.getChildViewDataFlight().clear();
            mSafetyContractModel.getChildDataFlight().clear();

            // Flight rows are added in the order enable, type, action, radius, maximum altitude;
            // onClickWrite reads them back in the same order with a running counter.
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ENABLE")) {
                String fence_enable = paramEntity.get_FENCE_ENABLE();
                Log.e("SafetyLog", "飛行限制:" + fence_enable);
                float fEnable = Float.valueOf(fence_enable);
                map = new HashMap<>();
                map.put("title", mSafetyContractView.getStr(7));
                map.put("min", 0f);
                map.put("max", 1f);
                map.put("isInt", true);
                map.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mSafetyContractModel.getChildViewDataFlight().add(map);//飛行限制
                mSafetyContractModel.getChildDataFlight().add(fEnable);
            }

            if (EntityState.getInstance().parametersNameSet.contains("FENCE_TYPE")) {
                map = new HashMap<>();
                float fType = Float.valueOf(paramEntity.getRegionLimitedType());
                // Caps the type at 3 so it stays inside the four-entry spinner; for example a
                // cached 7 shows as the last entry.
                fType = fType > 3 ? 3 : fType;
                map.put("title", mSafetyContractView.getStr(23));
                map.put("dataList", new String[]{mSafetyContractView.getStr(24),
                        mSafetyContractView.getStr(25),
                        mSafetyContractView.getStr(26),
                        mSafetyContractView.getStr(27)});
                map.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSafetyContractModel.getChildViewDataFlight().add(map);//飛行限制 限制區域
                mSafetyContractModel.getChildDataFlight().add(fType);
            }
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ACTION")) {
                map = new HashMap<>();
                String fence_action = paramEntity.get_FENCE_ACTION();
                float fAction = Float.valueOf(fence_action);
                map.put("title", mSafetyContractView.getStr(8));
                map.put("dataList", new String[]{mSafetyContractView.getStr(16),
                        mSafetyContractView.getStr(17)});
                map.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSafetyContractModel.getChildViewDataFlight().add(map);//飛行限制 限制后
                mSafetyContractModel.getChildDataFlight().add(fAction);
            }
            // Radius and altitude rows carry min and max bounds in their maps (30 to 1000 and 10
            // to 200).
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_RADIUS")) {
                map = new HashMap<>();
                String fence_radius = paramEntity.get_FENCE_RADIUS();
                float fRadius = Float.valueOf(fence_radius);
                map.put("title", mSafetyContractView.getStr(9));
                map.put("min", 30f);
                map.put("max", 1000f);
                map.put("isInt", false);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mSafetyContractModel.getChildViewDataFlight().add(map);//飛行限制 半徑
                mSafetyContractModel.getChildDataFlight().add(fRadius);
            }
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ALT_MAX")) {
                map = new HashMap<>();
                String fence_alt_max = paramEntity.getRegionLimitedHeight();
                float fAltMax = Float.valueOf(fence_alt_max);
                map.put("title", mSafetyContractView.getStr(10));
                map.put("min", 10F);
                map.put("max", 200F);
                map.put("isInt", true);
                map.put("isUnit", false);
                map.put("unitString", "");
                map.put("viewType", RecycleViewAdapter.EDITTEXTONE);
                mSafetyContractModel.getChildViewDataFlight().add(map);//飞行限制 高度
                mSafetyContractModel.getChildDataFlight().add(fAltMax);
            }
        } else if (groupPosition == 2) {
            mSafetyContractModel.getChildViewDataRemote().clear();
            mSafetyContractModel.getChildDataRemote().clear();

            // The remote group has at most one row, so onClickWrite reads it from index 0. The
            // cached value is used directly as the index into the five-entry list.
            if (EntityState.getInstance().parametersNameSet.contains("FS_THR_ENABLE")) {
                map = new HashMap<>();
                String fs_thr_enable = paramEntity.get_FS_THR_ENABLE();
                map.put("title", mSafetyContractView.getStr(19));
                map.put("dataList", new String[]{mSafetyContractView.getStr(24),
                        mSafetyContractView.getStr(14),
                        mSafetyContractView.getStr(15),
                        mSafetyContractView.getStr(20),
                        mSafetyContractView.getStr(29)});
                map.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSafetyContractModel.getChildViewDataRemote().add(map);
                mSafetyContractModel.getChildDataRemote().add(Float.parseFloat(fs_thr_enable));
            }
        }

    }

    /**
     * Fills the extra list only while it is empty, so repeated calls do not add a duplicate row;
     * the value list gets the matching Float at the same index.
     */
    private void updateRecyclerData() {
        Map<String, Object> map;
        if (mSafetyContractModel.getChildViewDataOther().size() == 0) {
            if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
                map = new HashMap<>();
                String rtl_or_break = paramEntity.get_RTL_OR_BREAK();
                map.put("title", mSafetyContractView.getStr(28));
                map.put("dataList", new String[]{mSafetyContractView.getStr(14), mSafetyContractView.getStr(29)});
                map.put("viewType", RecycleViewAdapter.INSTRUCTION_HELP_VIEW);
                mSafetyContractModel.getChildViewDataOther().add(map);
                mSafetyContractModel.getChildDataOther().add(Float.parseFloat(rtl_or_break));
            }
        }
    }

    /**
     * Value lists in the same group order as getChildViewDataList, so group i of one matches group
     * i of the other row by row.
     */
    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> childList = new ArrayList<>();
        childList.add(mSafetyContractModel.getChildDataSafetyBattery());
        childList.add(mSafetyContractModel.getChildDataFlight());
        childList.add(mSafetyContractModel.getChildDataRemote());
        return childList;
    }

    /**
     * Returns the model's list itself, so rows added to it later appear through this reference.
     */
    @Override
    public List<Map<String, Object>> getRecyclerViewDataList() {
        return mSafetyContractModel.getChildViewDataOther();
    }

    @Override
    public List<Object> getRecyclerDataList() {
        return mSafetyContractModel.getChildDataOther();
    }

    /**
     * Collects the edited values into one parameter batch, checks the battery thresholds, and
     * starts the write; it does nothing while an earlier write is still pending, and nothing if no
     * parameter applies.
     */
    @Override
    public void onClickWrite() {
        if (mSafetyContractModel.isWritting()) {
            mSafetyContractView.showToast(9);
            return;
        }
        List<Parameter> parameterList = new ArrayList<>();
        List<Object> valueBattery = mSafetyContractModel.getChildDataSafetyBattery();
        mSafetyContractModel.getChildDataDeliver();
        List<Object> valueFlightControll = mSafetyContractModel.getChildDataFlight();
        List<Object> valueRemoteSignal = mSafetyContractModel.getChildDataRemote();
        List<Object> valueOther = mSafetyContractModel.getChildDataOther();
        // valueCount tracks the next unread position in a group's value list; each present
        // parameter moves it forward by one.
        int valueCount = 0;
        // Battery values are read only if the group has been built; its rows follow the order set
        // in updateChileData.
        if (valueBattery.size() > 0) {
            if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_VOLTAGE")
                    && EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_V")) {
                // If index 0 is not a float[], the cast is caught, but voltageAndEnable stays null for the
                // read on the next line.
                float[] voltageAndEnable = null;
                try {
                    voltageAndEnable = (float[]) valueBattery.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float batt_voltage = voltageAndEnable[0];
                float batt_land = (float) valueBattery.get(1);
                // Rejects a land voltage that is not below the trigger voltage; for example a
                // trigger of 3.5 with a land value of 3.5 shows toast 8 and writes nothing.
                if (batt_land >= batt_voltage) {//报错
                    mSafetyContractModel.setWritting(false);
                    mSafetyContractView.showToast(8);
                    return;
                }
                parameterList.add(new Parameter("FS_BATT_VOLTAGE", batt_voltage, 9));
                if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_ENABLE")) {
                    // Converts the spinner index back to the parameter value: index 1 or more is
                    // written as 2.0, and index 0 is written as 0.
                    if (voltageAndEnable[1] >= 1f) {
                        parameterList.add(new Parameter("FS_BATT_ENABLE", 2.0, 9));
                    } else {
                        parameterList.add(new Parameter("FS_BATT_ENABLE", voltageAndEnable[1], 9));
                    }
                }
                parameterList.add(new Parameter("FS_BATT_LAND_V", batt_land, 9));
                // The voltage pair took positions 0 and 1, so the capacity values start at
                // position 2; without the pair they start at 0.
                valueCount = 2;
            }
            if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_CAP")
                    && EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_CAP")) {
                // The (float) cast unboxes a Float element, and it throws ClassCastException if
                // that position holds another type.
                float battCap = (float) valueBattery.get(valueCount);
                valueCount++;
                float batt_land_cap = (float) valueBattery.get(valueCount);
                // Two zero capacities skip the check; otherwise the battery capacity must be above
                // the land capacity, so 30 and 10 pass while 10 and 10 show toast 11.
                if (battCap != 0 || batt_land_cap != 0) {
                    if (battCap <= batt_land_cap) {//报错
                        mSafetyContractModel.setWritting(false);
                        mSafetyContractView.showToast(11);
                        return;
                    }
                }
                parameterList.add(new Parameter("FS_BATT_CAP", battCap, 9));
                parameterList.add(new Parameter("FS_BATT_LAND_CAP", batt_land_cap, 9));
            }

            // The cell count is written from the cached string, not from the spinner value in the
            // list; a string outside the six listed values adds no parameter.
            if (EntityState.getInstance().parametersNameSet.contains("BATT_CELLNUM")) {
                if (paramEntity.get_BATT_CELLNUM().equals("6.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 6.0, 9));
                } else if (paramEntity.get_BATT_CELLNUM().equals("12.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 12.0, 9));
                } else if (paramEntity.get_BATT_CELLNUM().equals("13.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 13.0, 9));
                } else if (paramEntity.get_BATT_CELLNUM().equals("14.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 14.0, 9));
                } else if (paramEntity.get_BATT_CELLNUM().equals("16.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 16.0, 9));
                } else if (paramEntity.get_BATT_CELLNUM().equals("18.0")) {
                    parameterList.add(new Parameter("BATT_CELLNUM", 18.0, 9));
                }
            }
        }
        // Added whenever the parameter exists, even if no group has been built, always with the
        // value 0.
        if (EntityState.getInstance().parametersNameSet.contains("FS_GCS_ENABLE")) {//地面站  强制指定
            parameterList.add(new Parameter("FS_GCS_ENABLE", 0.0, 9));
        }
        // Restarts the counter because the flight group has its own value list.
        valueCount = 0;
        if (valueFlightControll.size() > 0) {
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ENABLE")) {
                float fence_enable = (float) valueFlightControll.get(valueCount);
                valueCount++;
                parameterList.add(new Parameter("FENCE_ENABLE", fence_enable, 4));
            }
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_TYPE")) {
                float fence_type = (float) valueFlightControll.get(valueCount);
                valueCount++;
                parameterList.add(new Parameter("FENCE_TYPE", fence_type, 4));
            }

            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ACTION")) {
                float fence_action = (float) valueFlightControll.get(valueCount);
                valueCount++;
                parameterList.add(new Parameter("FENCE_ACTION", fence_action, 9));
            }
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_RADIUS")) {
                float fence_radius = (float) valueFlightControll.get(valueCount);
                valueCount++;
                parameterList.add(new Parameter("FENCE_RADIUS", fence_radius, 9));
            }
            if (EntityState.getInstance().parametersNameSet.contains("FENCE_ALT_MAX")) {
                float fence_alt_max = (float) valueFlightControll.get(valueCount);
                valueCount++;
                parameterList.add(new Parameter("FENCE_ALT_MAX", fence_alt_max, 9));
            }
        }
        // The remote group's single value is at index 0 and is written as is.
        if (valueRemoteSignal.size() > 0) {
            if (EntityState.getInstance().parametersNameSet.contains("FS_THR_ENABLE")) {
                float fs_thr_enable = (float) valueRemoteSignal.get(0);
                parameterList.add(new Parameter("FS_THR_ENABLE", fs_thr_enable, 9));
            }
        }
        if (valueOther.size() > 0) {
            if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
                float rtl_or_break = (float) valueOther.get(0);
                parameterList.add(new Parameter("RTL_OR_BREAK", rtl_or_break, 9));
            }
        }
        // An empty batch returns before the writing flag is set, so nothing stays locked.
        if (parameterList.size() == 0) {
            return;
        }
        // The flag is set before the thread starts, so a second tap during the write gets toast 9;
        // the write thread clears it on failure, and confirmation clears it on success.
        mSafetyContractModel.setWritting(true);
        Parameters parameters = new Parameters(parameterList);
        //开始写入监听
        writeParameters(parameters, false);
    }

    /**
     * Writes a fixed value for every safety parameter the drone reports, ignoring the edited rows,
     * through the same guarded write and confirmation path as onClickWrite.
     */
    @Override
    public void onClickRestore() {
        if (mSafetyContractModel.isWritting()) {
            mSafetyContractView.showToast(9);
            return;
        }
        List<Parameter> parameterList = new ArrayList<>();
        // Each parameter is added only if present, so the batch size varies by drone, and an empty
        // batch returns without setting the writing flag.
        if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_VOLTAGE")) {
            parameterList.add(new Parameter("FS_BATT_VOLTAGE", 3.6, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_ENABLE")) {
            parameterList.add(new Parameter("FS_BATT_ENABLE", 0.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_CAP")) {
            parameterList.add(new Parameter("FS_BATT_CAP", 30.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_CAP")) {
            parameterList.add(new Parameter("FS_BATT_LAND_CAP", 10.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("BATT_CELLNUM")) {
            parameterList.add(new Parameter("BATT_CELLNUM", 2.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_BATT_LAND_V")) {
            parameterList.add(new Parameter("FS_BATT_LAND_V", 3.0, 4));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_GCS_ENABLE")) {
            parameterList.add(new Parameter("FS_GCS_ENABLE", 0.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_GCS_TIMEOUT")) {
            parameterList.add(new Parameter("FS_GCS_TIMEOUT", 5.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FENCE_ENABLE")) {
            parameterList.add(new Parameter("FENCE_ENABLE", 0.0, 4));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FENCE_TYPE")) {
            parameterList.add(new Parameter("FENCE_TYPE", 3.0, 4));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FENCE_ACTION")) {
            parameterList.add(new Parameter("FENCE_ACTION", 1.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FENCE_RADIUS")) {
            parameterList.add(new Parameter("FENCE_RADIUS", 1000.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FENCE_ALT_MAX")) {
            parameterList.add(new Parameter("FENCE_ALT_MAX", 20.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("FS_THR_ENABLE")) {
            parameterList.add(new Parameter("FS_THR_ENABLE", 2.0, 9));
        }
        if (EntityState.getInstance().parametersNameSet.contains("RTL_OR_BREAK")) {
            parameterList.add(new Parameter("RTL_OR_BREAK", 0.0, 9));
        }
        if (parameterList.size() == 0) {
            return;
        }
        mSafetyContractModel.setWritting(true);
        Parameters parameters = new Parameters(parameterList);
        //开始写入监听
        writeParameters(parameters, false);
    }

    /**
     * Clears all cached rows and redraws both views so nothing from the old connection stays on
     * screen; stateConnected does the same so rows are rebuilt for the new connection.
     */
    @Override
    public void stateDisconnected() {
        mSafetyContractModel.clearAllData();
        mSafetyContractView.invalidateExpandable();
        mSafetyContractView.invalidateRecycler();
    }

    @Override
    public void stateConnected() {
        mSafetyContractModel.clearAllData();
        mSafetyContractView.invalidateExpandable();
        mSafetyContractView.invalidateRecycler();
    }

    /**
     * Called when a parameter refresh ends; confirmation of pending writes happens in checkWrite.
     */
    @Override
    public void parametersRefreshEnd() {
        checkWrite();
    }

    @Override
    public void voltageModify(List<Parameter> paramList, float voltage) {
        startModifiedBattery(paramList, voltage);
    }

    /**
     * Clears cached rows but redraws only the extra list; the expandable groups are rebuilt when
     * their groups are refreshed.
     */
    @Override
    public void start() {
        mSafetyContractModel.clearAllData();
        mSafetyContractView.invalidateRecycler();
    }

    /**
     * 开启电池校准监听
     */
    public void startModifiedBattery(List<Parameter> paramList, float bettary) {
        // Does nothing without a connected drone, and shows toast 3 if no battery data is
        // available.
        Drone drone = mSafetyContractView.userDrone();
        if (drone == null || !drone.isConnected()) {
            return;
        }
        Battery battery = drone.getBattery();
        if (battery == null) {
            mSafetyContractView.showToast(3);
            return;
        }
        modified(battery, paramList, bettary);
    }

    /**
     * Computes a new voltage multiplier so the reported battery voltage matches the voltage the
     * user entered, appends it to the caller's list, and writes that list in calibration mode.
     */
    private void modified(Battery battery, List<Parameter> paramList, float baterry) {
        double batteryVoltage = battery.getBatteryVoltage();
        // A measured voltage of zero or below shows toast 4, since the multiplier is found by
        // dividing by it.
        if (batteryVoltage <= 0) {
            mSafetyContractView.showToast(4);
            return;
        }
        // Rejects an entered voltage above 30 when the drone message reports a coefficient of
        // 1000, with toast 5.
        if (EntityState.getInstance().myDrone.getDroidMessage().getVoltage_coefficient() == 1000 && (double) baterry > 30d) {
            mSafetyContractView.showToast(5);
            return;
        }
        String batty_volt_mult = paramEntity.get_BATT_VOLT_MULT();
        double battVoltMult = Double.parseDouble(batty_volt_mult);
        // A cached multiplier of -1 shows toast 6 and stops the calibration.
        if (battVoltMult == -1) {
            mSafetyContractView.showToast(6);
            return;
        }
        //设备当前电压
        double deviceVoltage = batteryVoltage / battVoltMult;
        // Divides the measured voltage by the current multiplier to get the sensor's own reading,
        // then divides the entered voltage by that reading, rounded to one decimal. For example
        // 50.0 V measured with multiplier 10 gives 5.0, and an entry of 52 gives 10.4. Locale.US
        // keeps the decimal point, because a comma would make Double.valueOf fail.
        double multVoltage = (Double.valueOf(String.format(Locale.US, "%.1f", (double) baterry / deviceVoltage)));
        // Clamps the result to 9..40; for example an entry of 30 over a reading of 5.0 gives 6.0,
        // which is raised to 9.
        if (multVoltage < 9) {
            multVoltage = 9;
        } else if (multVoltage > 40) {
            multVoltage = 40;
        }
        // Appending changes the list passed in by the caller.
        paramList.add(new Parameter("BATT_VOLT_MULT", multVoltage, 9));
        Parameters parameters = new Parameters(paramList);
        writeParameters(parameters, true);

    }

    /**
     * modify为true代表开始校准
     * modify为false代表参数写入
     */
    private void writeParameters(Parameters parameters, boolean modify) {
        // The drone is fetched on the calling thread and used inside the new thread; all results
        // reach the view only through handler messages on the main looper.
        Drone drone = mSafetyContractView.userDrone();
        // A new user-started write gets a fresh set of three timer retries.
        tryTimes = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    boolean isWrite = drone.writeParameters(parameters);
                    if (isWrite) {
                        // Schedules the first confirmation 1500 ms later; a refresh that reaches
                        // checkWrite first removes this message.
                        handler.sendEmptyMessageDelayed(3, 1500);
                        // Records every written name and value so the confirmation passes can
                        // compare them with the cache and rewrite any that differ.
                        for (Parameter para : parameters.getParameters()) {
                            mSafetyContractModel.getChangedParameMapAll().put(para.getName(), para.getValue());
                        }
                        // Calibration writes also show toast 10 right away.
                        if (modify) {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // A rejected write clears the writing flag, shows toast 2 and sends a
                        // failure announcement.
                        mSafetyContractModel.setWritting(false);
                        handler.sendEmptyMessage(1);
                        speak(0);
                    }
                } else {
                    // With the drone disconnected, nothing is recorded and toast 1 is shown.
                    mSafetyContractModel.setWritting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Posts an announcement event with the status (1 after a confirmed write, 0 after a failure)
     * only when the cached speech setting is exactly "1.0".
     */
    private void speak(int status) {
        if (ParamEntity.getInstance(mContext).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY).putExtra("num", status));
        }
    }

    /**
     * Timer-driven confirmation: it removes each pending value the cache now matches within that
     * key's tolerance, and rewrites the rest. When none are left it clears the rows and the
     * writing flag.
     */
    private void updateChangedParameMapAll() {
        tryTimes++;
        // Matching keys are collected first and removed after the loop, because removing from the
        // map while iterating its key set would throw ConcurrentModificationException.
        List<String> deleteKeyList = new ArrayList<>();
        for (String key : mSafetyContractModel.getChangedParameMapAll().keySet()) {
            // Going through String.valueOf turns whatever numeric type was stored into a float.
            float value = Float.valueOf(String.valueOf(mSafetyContractModel.getChangedParameMapAll().get(key)));
            String currentValue;
            float range;
            switch (key) {
                case "FS_BATT_VOLTAGE":
                    currentValue = paramEntity.get_FS_BATT_VOLTAGE();
                    range = 0.1f;
                    break;
                case "FS_BATT_ENABLE":
                    currentValue = paramEntity.get_FS_BATT_ENABLE();
                    range = 0.9f;
                    break;
                case "FS_BATT_LAND_V":
                    currentValue = paramEntity.get_FS_BATT_LAND_V();
                    range = 0.2f;
                    break;
                case "BATT_VOLT_MULT":
                    currentValue = paramEntity.get_BATT_VOLT_MULT();
                    range = 0.1f;
                    break;
                case "FS_BATT_CAP":
                    currentValue = paramEntity.get_FS_BATT_CAP();
                    range = 0.9f;
                    break;
                case "BATT_CELLNUM":
                    currentValue = paramEntity.get_BATT_CELLNUM();
                    range = 0.9f;
                    break;
                case "FS_BATT_LAND_CAP":
                    currentValue = paramEntity.get_FS_BATT_LAND_CAP();
                    range = 0.9f;
                    break;
                case "FS_GCS_ENABLE":
                    currentValue = paramEntity.get_FS_GCS_ENABLE();
                    range = 0.9f;
                    break;
                case "FS_GCS_TIMEOUT":
                    currentValue = paramEntity.get_FS_GCS_TIMEOUT();
                    range = 2f;
                    break;
                case "FENCE_ENABLE":
                    currentValue = paramEntity.get_FENCE_ENABLE();
                    range = 0.9f;
                    break;
                case "FENCE_TYPE":
                    currentValue = paramEntity.getRegionLimitedType();
                    range = 0.9f;
                    break;
                case "FENCE_ACTION":
                    currentValue = paramEntity.get_FENCE_ACTION();
                    range = 0.9f;
                    break;
                case "FENCE_RADIUS":
                    currentValue = paramEntity.get_FENCE_RADIUS();
                    range = 2f;
                    break;
                case "FENCE_ALT_MAX":
                    currentValue = paramEntity.getRegionLimitedHeight();
                    range = 2f;
                    break;
                case "FS_THR_ENABLE":
                    currentValue = paramEntity.get_FS_THR_ENABLE();
                    range = 0.9f;
                    break;
                case "RTL_OR_BREAK":
                    currentValue = paramEntity.get_RTL_OR_BREAK();
                    range = 0.9f;
                    break;
                // An unlisted key is compared with 0 and a tolerance of 0, so it counts as
                // confirmed only if its written value was exactly 0.
                default:
                    currentValue = "0";
                    range = 0f;
                    break;
            }
            // For example FENCE_RADIUS written as 500 with a cached 501.5 differs by 1.5, within
            // 2, so it is confirmed; FS_BATT_VOLTAGE written as 3.5 with a cached 3.7 differs by
            // 0.2, more than 0.1, so it is rewritten.
            if (Math.abs(value - Float.valueOf(currentValue)) <= range) {
                deleteKeyList.add(key);
            }
        }
        for (String key : deleteKeyList) {
            mSafetyContractModel.getChangedParameMapAll().remove(key);
        }
        // Remaining keys are rewritten, which schedules another timer; tryTimes is not reset
        // there, so the handler's limit still applies.
        if (mSafetyContractModel.getChangedParameMapAll().size() > 0) {
            writeParameters();
        } else {
            // Everything is confirmed: the rows are rebuilt from the cache and new writes are
            // allowed again.
            mSafetyContractModel.getChangedParameMapAll().clear();
            mSafetyContractModel.clearAllData();
            mSafetyContractView.invalidateExpandable();
            mSafetyContractModel.setWritting(false);
        }
    }

    /**
     * Rewrites only the still-pending parameters from the changed map, then schedules another
     * confirmation timer; it does not reset tryTimes.
     */
    private void writeParameters() {
        Drone drone = mSafetyContractView.userDrone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    List<Parameter> parameterList = new ArrayList<>();
                    // The (double) cast unboxes each stored Object, so it expects Double values in
                    // the map.
                    for (String key : mSafetyContractModel.getChangedParameMapAll().keySet()) {
                        parameterList.add(new Parameter(key, (double) mSafetyContractModel.getChangedParameMapAll().get(key), 9));
                    }
                    boolean isWrite = drone.writeParameters(new Parameters(parameterList));
                    // On success the map is kept, so the next timer can check these same keys
                    // again.
                    if (isWrite) {
                        handler.sendEmptyMessageDelayed(3, 1500);
                    } else {
                        // A rejected or disconnected rewrite drops all pending values and clears
                        // the writing flag, so the timer chain ends here.
                        mSafetyContractModel.getChangedParameMapAll().clear();
                        mSafetyContractModel.setWritting(false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    mSafetyContractModel.getChangedParameMapAll().clear();
                    mSafetyContractModel.setWritting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Refresh-driven confirmation: once the number of refresh callbacks equals the number of
     * pending parameters, it checks all of them against the cache, reports success or failure, and
     * ends the write.
     */
    private void checkWrite() {
        int size = mSafetyContractModel.getChangedParameMapAll().size();
        if (size <= 0) {
            return;
        }
        // For example with three pending parameters the first two calls return early, and the
        // third resets the count and runs the check.
        indexParam++;
        if (indexParam == size) {
            indexParam = 0;
        } else {
            return;
        }
        // Cancels the pending timer so the timer path does not also retry or report for this
        // write.
        handler.removeMessages(3);
        boolean isSetting = true;
        for (String key : mSafetyContractModel.getChangedParameMapAll().keySet()) {

            String currentValue;
            // Keys without their own case, FS_GCS_TIMEOUT, FENCE_RADIUS, FENCE_ALT_MAX and
            // unlisted keys, keep this default tolerance of 2.
            float range = 2f;
            switch (key) {
                case "FS_BATT_VOLTAGE":
                    currentValue = paramEntity.get_FS_BATT_VOLTAGE();
                    range = 0.1f;
                    break;
                case "FS_BATT_ENABLE":
                    currentValue = paramEntity.get_FS_BATT_ENABLE();
                    range = 0.9f;
                    break;
                case "FS_BATT_LAND_V":
                    currentValue = paramEntity.get_FS_BATT_LAND_V();
                    range = 0.2f;
                    break;
                case "BATT_VOLT_MULT":
                    currentValue = paramEntity.get_BATT_VOLT_MULT();
                    range = 0.1f;
                    break;
                case "FS_BATT_CAP":
                    currentValue = paramEntity.get_FS_BATT_CAP();
                    range = 0.9f;
                    break;
                case "BATT_CELLNUM":
                    currentValue = paramEntity.get_BATT_CELLNUM();
                    range = 0.9f;
                    break;
                case "FS_BATT_LAND_CAP":
                    currentValue = paramEntity.get_FS_BATT_LAND_CAP();
                    range = 0.9f;
                    break;
                case "FS_GCS_ENABLE":
                    currentValue = paramEntity.get_FS_GCS_ENABLE();
                    range = 0.9f;
                    break;
                case "FS_GCS_TIMEOUT":
                    currentValue = paramEntity.get_FS_GCS_TIMEOUT();
                    break;
                case "FENCE_ENABLE":
                    currentValue = paramEntity.get_FENCE_ENABLE();
                    range = 0.9f;
                    break;
                case "FENCE_TYPE":
                    currentValue = paramEntity.getRegionLimitedType();
                    range = 0.9f;
                    break;
                case "FENCE_ACTION":
                    currentValue = paramEntity.get_FENCE_ACTION();
                    range = 0.9f;
                    break;
                case "FENCE_RADIUS":
                    currentValue = paramEntity.get_FENCE_RADIUS();
                    break;
                case "FENCE_ALT_MAX":
                    currentValue = paramEntity.getRegionLimitedHeight();
                    break;
                case "FS_THR_ENABLE":
                    currentValue = paramEntity.get_FS_THR_ENABLE();
                    range = 0.9f;
                    break;
                case "RTL_OR_BREAK":
                    currentValue = paramEntity.get_RTL_OR_BREAK();
                    range = 0.9f;
                    break;
                // An unlisted key is compared with 0 using the default tolerance of 2.
                default:
                    currentValue = "0";
                    break;
            }
            // a value within the key's tolerance of the written one counts as set; anything else, or a parse error, fails
            try {
                float current = Float.valueOf(currentValue);
                if (Math.abs(Float.valueOf(String.valueOf(mSafetyContractModel.getChangedParameMapAll().get(key))) - current) <= range) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSetting = false;
            break;
        }
        // Success shows toast 7 and a success announcement; failure shows toast 2 and a failure
        // announcement, and both call changeState(true).
        if (isSetting) {
            mSafetyContractView.showToast(7);
            speak(1);
            mSafetyContractView.changeState(true);
        } else {
            mSafetyContractView.showToast(2);
            speak(0);
            mSafetyContractView.changeState(true);
        }
        // Whatever the result, the pending map and rows are cleared, both views are redrawn from
        // the cache, and the writing flag is released, so no retry follows.
        mSafetyContractModel.getChangedParameMapAll().clear();
        mSafetyContractModel.clearAllData();
        mSafetyContractView.invalidateExpandable();
        mSafetyContractView.invalidateRecycler();
        mSafetyContractModel.setWritting(false);
    }
}
