/*
 * Builds and persists the system-settings screen's rows, working between the view, the singleton
 * SystemModel and the ParamEntity store. updateChileData fills a group's position-aligned
 * description and value lists from stored parameters, drone state and package info, and the view
 * renders those live lists. changChileData later writes a row's value back to ParamEntity by its
 * index, sometimes posting an EventBus message, so both methods must agree on the row order set by
 * the isOpen flag in the Type preferences. parametersRefreshEnd patches detail rows in place, and
 * changeChileStringData checks an entered string against a server response.
 */
package com.bravinor.store.set.systems;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.bravinor.store.R;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.http.VolleyListenerInterface;
import com.bravinor.store.lib.http.VolleyRequestUtil;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SystemPresenter implements SystemContract.Presenter {
    private ParamEntity paramEntity;
    /**
     * Reassigned from the Type preferences file at the start of each updateChileData or
     * changChileData call, so it carries nothing between calls.
     */
    private SharedPreferences preferences;
    private SystemContract.View mSystemContractView;
    /**
     * This is the shared singleton, so rows built here outlive this presenter and are seen by any
     * other holder of SystemModel.
     */
    private SystemModel mSystemContractModel;
    private Context mContext;

    /**
     * Registers itself with the view through setPresenter, so the view must be able to accept a
     * presenter when this constructor runs.
     */
    public SystemPresenter(@NonNull SystemContract.View SystemContractView, Context context) {
        this.mSystemContractView = SystemContractView;
        this.mSystemContractModel = SystemModel.getInstance();
        this.mContext = context;
        this.paramEntity = ParamEntity.getInstance(mContext);
        mSystemContractView.setPresenter(this);
    }

    /**
     * Does nothing; rows are built only when updateChileData is called.
     */
    @Override
    public void start() {

    }

    /**
     * Wraps the model's live lists, so index 0 is the system-settings group and index 1 is the
     * detail group, matching the group numbers that updateChileData and changChileData take.
     */
    @Override
    public List<List<Map<String,Object>>> getChildViewDataList() {
        List<List<Map<String,Object>>> dataList = new ArrayList<>();
        dataList.add(mSystemContractModel.getChildViewDataSystemSettings());
        dataList.add(mSystemContractModel.getChildViewDataDetail());
        return dataList;
    }

    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> dataList = new ArrayList<>();
        dataList.add(mSystemContractModel.getChildDataSystemSettings());
        dataList.add(mSystemContractModel.getChildDataDetail());
        return dataList;
    }

    /**
     * Recycler data comes from the Other lists, which updateChileData never fills and clearAllData
     * never clears.
     */
    @Override
    public List<Map<String, Object>> getRecyclerViewDataList() {
        return mSystemContractModel.getChildViewDataOther();
    }

    @Override
    public List<Object> getRecyclerDataList() {
        return mSystemContractModel.getChildDataOther();
    }

    /**
     * Rebuilds one group's rows from stored values: group 0 is system settings, group 1 is detail,
     * and any other number changes nothing. Both lists are cleared first, so repeated calls never
     * duplicate rows. Each description map is added together with its value, so the two lists stay
     * aligned by position.
     */
    @Override
    public void updateChileData(int group) {
        if (group == 0) {
            mSystemContractModel.getChildViewDataSystemSettings().clear();
            mSystemContractModel.getChildDataSystemSettings().clear();
            if (mSystemContractModel.getChildViewDataSystemSettings().size() == 0) {

                // A missing isOpen key reads as an empty string, which selects the shorter layout;
                // only the exact string "1" adds the file, export, message and export/import rows.
                preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
                String isOpen = preferences.getString("isOpen", "");
                // Stored values arrive as strings and pass through Float.valueOf or
                // Float.parseFloat, which throw NumberFormatException on an empty or non-numeric
                // value and stop the rebuild partway.
                String control_sensi = paramEntity.get_CONTROL_SENSITIVITY();
                // Switch rows describe a 0-to-1 integer range through min, max and isInt, and the
                // value list receives the matching float.
                Map<String, Object> sensiMap = new HashMap<>();
                sensiMap.put("title", mSystemContractView.getStr(25));
                sensiMap.put("min", 0f);
                sensiMap.put("max", 1f);
                sensiMap.put("isInt", true);
                sensiMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mSystemContractModel.getChildViewDataSystemSettings().add(sensiMap);
                // Adding 0f unboxes to a primitive float, which is boxed again as Float, the type
                // that changChileData casts back to.
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(control_sensi) + 0f);
                String speech_broad = paramEntity.get_SPEECH_BROAD();
                Map<String, Object> speakMap = new HashMap<>();
                speakMap.put("title", mSystemContractView.getStr(4));
                speakMap.put("min", 0f);
                speakMap.put("max", 1f);
                speakMap.put("isInt", true);
                speakMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mSystemContractModel.getChildViewDataSystemSettings().add(speakMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(speech_broad));
                // With isOpen set to "1", the file-check flag is reset to "0" on every rebuild,
                // and both the file and export rows start at 0 rather than at a stored value.
                if (isOpen.equals("1")) {
                    paramEntity.set_FILE_CHECK("0");
                    Map<String, Object> fileMap = new HashMap<>();
                    fileMap.put("title", mSystemContractView.getStr(40));
                    fileMap.put("min", 0f);
                    fileMap.put("max", 1f);
                    fileMap.put("isInt", true);
                    fileMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mSystemContractModel.getChildViewDataSystemSettings().add(fileMap);
                    mSystemContractModel.getChildDataSystemSettings().add(0f);
                    Map<String, Object> exportMap = new HashMap<>();
                    exportMap.put("title", mSystemContractView.getStr(55));
                    exportMap.put("min", 0f);
                    exportMap.put("max", 1f);
                    exportMap.put("isInt", true);
                    exportMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                    mSystemContractModel.getChildViewDataSystemSettings().add(exportMap);
                    mSystemContractModel.getChildDataSystemSettings().add(0f);
                }
                // This row's index depends on the layout: it is 2 without isOpen and 4 with it,
                // shifted by the two rows added above. changChileData reads the same indices.
                int coords = paramEntity.getCoordType();
                Map<String, Object> coordMap = new HashMap<>();
                coordMap.put("title", mSystemContractView.getStr(23));
                coordMap.put("min", 0f);
                coordMap.put("max", 1f);
                coordMap.put("isInt", true);
                coordMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mSystemContractModel.getChildViewDataSystemSettings().add(coordMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(coords) + 0f);

                String isOpenFollowAndRetunt = paramEntity.get_IS_OPEN_FOLLOW();
                Map<String, Object> followAndRetuntMap = new HashMap<>();
                followAndRetuntMap.put("title", mSystemContractView.getStr(52));
                followAndRetuntMap.put("viewType", RecycleViewAdapter.SWITCHBUTTON);
                mSystemContractModel.getChildViewDataSystemSettings().add(followAndRetuntMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.parseFloat(isOpenFollowAndRetunt) + 0f);

                int speakTimes = paramEntity.get_SpeakTimes();
                Map<String, Object> speakTimesMap = new HashMap<>();
                speakTimesMap.put("title", mSystemContractView.getStr(54));
                // The spinner offers four fixed labels, and the value stored beside it is the
                // saved speak-times integer as a float.
                speakTimesMap.put("dataList", new String[]{"5s", "10s", "15s", "20s"});
                speakTimesMap.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSystemContractModel.getChildViewDataSystemSettings().add(speakTimesMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(speakTimes) + 0f);

                int video_view_swicth_value = paramEntity.get_VideoViewValue();
                Map<String, Object> videoViewMap = new HashMap<>();
                videoViewMap.put("title", mSystemContractView.getStr(14));
                videoViewMap.put("dataList", new String[]{mSystemContractView.getStr(15), mSystemContractView.getStr(16), mSystemContractView.getStr(17)});
                videoViewMap.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSystemContractModel.getChildViewDataSystemSettings().add(videoViewMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(video_view_swicth_value) + 0f);

                int mapType = paramEntity.get_MAP();
                Map<String, Object> typeMap = new HashMap<>();
                typeMap.put("title", mSystemContractView.getStr(5));
                typeMap.put("dataList", new String[]{mSystemContractView.getStr(6), mSystemContractView.getStr(12)});
                typeMap.put("viewType", RecycleViewAdapter.SPINNERVIEW2);
                mSystemContractModel.getChildViewDataSystemSettings().add(typeMap);
                mSystemContractModel.getChildDataSystemSettings().add(Float.valueOf(mapType) + 0f);

                // This row's value is the speech setting string itself rather than a Float, so the
                // value list mixes types and readers must check the type before casting.
                if (isOpen.equals("1")) {
                    Map<String, Object> speakMsgMap = new HashMap<>();
                    speakMsgMap.put("title", mSystemContractView.getStr(13));
                    speakMsgMap.put("value", "");
                    speakMsgMap.put("viewType", RecycleViewAdapter.ALL_PARAMS_ENTER);
                    mSystemContractModel.getChildViewDataSystemSettings().add(speakMsgMap);
                    mSystemContractModel.getChildDataSystemSettings().add(speech_broad);
                }
                if (isOpen.equals("1")) {
                    String exportImport = paramEntity.get_EXPORT_AND_IMPORT();
                    Map<String, Object> exportImportMap = new HashMap<>();
                    exportImportMap.put("title", mSystemContractView.getStr(30));
                    exportImportMap.put("viewType", RecycleViewAdapter.SELECT_PARAMETER_DERIVATION);
                    mSystemContractModel.getChildViewDataSystemSettings().add(exportImportMap);
                    mSystemContractModel.getChildDataSystemSettings().add(Float.parseFloat(exportImport) + 0f);
                }
            }
        }
        // Detail rows come in a fixed order: soft version, GPRS, firmware, serial, run time.
        // parametersRefreshEnd relies on positions 2 and 4, and every drone-dependent value stays
        // an empty string while userDrone reports no connection.
        if (group == 1) {

            mSystemContractModel.getChildViewDataDetail().clear();
            mSystemContractModel.getChildDataDetail().clear();
            if (mSystemContractModel.getChildViewDataDetail().size() == 0) {
                // The version text comes from the package info; for example, versionName 1.2.3
                // with versionCode 45 gives 1.2.3_45.
                String softVersion = getSoftVersion();
                Map<String, Object> softMap = new HashMap<>();
                softMap.put("title", mSystemContractView.getStr(8));
                softMap.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_1);
                softMap.put("values", softVersion);
                mSystemContractModel.getChildViewDataDetail().add(softMap);
                mSystemContractModel.getChildDataDetail().add(softVersion);
                Map<String, Object> bluetoothMap = new HashMap<>();
                bluetoothMap.put("title", mSystemContractView.getStr(53));
                String gprs_ver = "";
                    if (mSystemContractView.userDrone().isConnected()) {
                    gprs_ver = paramEntity.getGPRS_VER();
                    // A zero version is shown as blank, and any other value keeps only the part
                    // before the first dot, so 12.5 becomes 12 and 7 stays 7.
                    if (gprs_ver.equals("0") || gprs_ver.equals("0.0")) {
                        gprs_ver = "";
                    }else {
                        if (gprs_ver.contains(".")){
                            gprs_ver = gprs_ver.substring(0,gprs_ver.indexOf("."));
                        }
                    }
                }
                bluetoothMap.put("versionValue", gprs_ver);
                // Besides the version, this row carries a button label taken from string
                // resources.
                bluetoothMap.put("btValue", mContext.getString(R.string.gprs_update));
                bluetoothMap.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_4);
                mSystemContractModel.getChildViewDataDetail().add(bluetoothMap);
                mSystemContractModel.getChildDataDetail().add(gprs_ver);
                String firmwareVerstion = "";
                if (mSystemContractView.userDrone().isConnected()) {
                    firmwareVerstion = paramEntity.getFirmwareVersion();
                }
                Map<String, Object> hdMap = new HashMap<>();
                hdMap.put("title", mSystemContractView.getStr(9));
                hdMap.put("values", firmwareVerstion);
                hdMap.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_3);
                mSystemContractModel.getChildViewDataDetail().add(hdMap);
                mSystemContractModel.getChildDataDetail().add(firmwareVerstion);
                String serial_number = "";
                if (mSystemContractView.userDrone().isConnected()) {
                    serial_number = paramEntity.getSerialNumber();
                }
                Map<String, Object> serialMap = new HashMap<>();
                serialMap.put("title", mSystemContractView.getStr(10));
                serialMap.put("valueSerial", serial_number);
                serialMap.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_2);
                mSystemContractModel.getChildViewDataDetail().add(serialMap);
                mSystemContractModel.getChildDataDetail().add(serial_number);
                String time = "";
                if (mSystemContractView.userDrone().isConnected()) {
                    time = paramEntity.get_TOTAL_RUN_TIME_S();
                }
                Map<String, Object> runtimeMap = new HashMap<>();
                runtimeMap.put("title", mSystemContractView.getStr(24));
                runtimeMap.put("values", time);
                runtimeMap.put("time", true);
                runtimeMap.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_2);
                mSystemContractModel.getChildViewDataDetail().add(runtimeMap);
                mSystemContractModel.getChildDataDetail().add(serial_number);
            }
        }
    }

    /**
     * Persists the row at index child of group 0 from the settings value list, so it must use the
     * order that updateChileData built. Without isOpen "1" the order is: 0 sensitivity, 1 speech,
     * 2 coordinates, 3 follow, 4 speak times, 5 video view, 6 map. With it the order is: 0
     * sensitivity, 1 speech, 2 file, 3 export, 4 coordinates, 5 follow, 6 speak times, 7 video
     * view, 8 map, 9 message, 10 export/import. Indices missing from a branch, and any group other
     * than 0, change nothing.
     */
    @Override
    public void changChileData(int group, int child) {
        // The flag is read again here rather than remembered, so it must still match the value
        // updateChileData saw when it built the rows.
        preferences = mContext.getSharedPreferences("Type", Context.MODE_PRIVATE);
        String isOpen = preferences.getString("isOpen", "");
        if (!isOpen.equals("1")) {
            if (group == 0 && child == 0) {
                // The cast throws ClassCastException if the row's value is not a Float;
                // String.valueOf then stores the value back as text, for example 1.0.
                paramEntity.set_CONTROL_SENSITIVITY(String.valueOf(((Float) mSystemContractModel.getChildDataSystemSettings().get(0)).floatValue()));
            } else if (group == 0 && child == 1) {
                paramEntity.set_SPEECH_BROAD(String.valueOf(((Float) mSystemContractModel.getChildDataSystemSettings().get(1)).floatValue()));
                // Posted only after the new value is saved, so anything that reads the setting on
                // receipt gets the updated one.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHOOSE_SPEACH));
            } else if (group == 0 && child == 2) {
                paramEntity.setCoordType((int) ((Float) mSystemContractModel.getChildDataSystemSettings().get(2)).floatValue());
            } else if (group == 0 && child == 4) {
                // Nothing is saved for the speak-times row here; only the change message is
                // posted.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPEACH_CHANGE));
            } else if (group == 0 && child == 5) {
                paramEntity.set_VideoViewValue((int) ((Float) mSystemContractModel.getChildDataSystemSettings().get(5)).floatValue());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
            }
        } else {
            if (group == 0 && child == 0) {
                paramEntity.set_CONTROL_SENSITIVITY(String.valueOf(((Float) mSystemContractModel.getChildDataSystemSettings().get(0)).floatValue()));
            } else if (group == 0 && child == 1) {
                paramEntity.set_SPEECH_BROAD(String.valueOf(((Float) mSystemContractModel.getChildDataSystemSettings().get(1)).floatValue()));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHOOSE_SPEACH));
            } else if (group == 0 && child == 2) {
                // File check only moves from "0" to "1" here, and a value of "1" stays as it is;
                // updateChileData resets it to "0" on the next rebuild.
                String dile = paramEntity.get_FILE_CHECK();
                Log.e("ida", "dile" + dile);
                if (dile.equals("0")) {
                    paramEntity.set_FILE_CHECK("1");
                }
            } else if (group == 0 && child == 3) {

            } else if (group == 0 && child == 4) {
                paramEntity.setCoordType((int) ((Float) mSystemContractModel.getChildDataSystemSettings().get(4)).floatValue());
            } else if (group == 0 && child == 6) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPEACH_CHANGE));
            } else if (group == 0 && child == 7) {
                paramEntity.set_VideoViewValue((int) ((Float) mSystemContractModel.getChildDataSystemSettings().get(7)).floatValue());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
            } else if (group == 0 && child == 8) {
                paramEntity.set_DATA_UNIT((int) ((Float) mSystemContractModel.getChildDataSystemSettings().get(8)).floatValue());
            }
        }
    }

    /**
     * Checks the entered string against the body returned by a GET to allParamsPassUrl. The
     * outcome is reported only through the listener callbacks, never by a return value.
     */
    @Override
    public void changeChileStringData(final String str) {
        VolleyRequestUtil.RequestGet(mContext, UrlConstants.allParamsPassUrl, null, null,
                new VolleyListenerInterface() {
                    @Override
                    public void onMySuccess(String result) {

                        // Only an exact, non-empty match opens the parameters screen, after
                        // setting selection_type to 3. A null, empty or different body shows toast
                        // 3, and a request error shows toast 2.
                        if (result != null && !result.isEmpty() && result.equals(str)) {
                            EntityState.getInstance().selection_type = 3;
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_PARAMS_FRAGMENT));
                        } else {
                            mSystemContractView.showToast(3);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        mSystemContractView.showToast(2);
                    }
                });
    }

    /**
     * Stores the chosen position directly as the map type, with no range check.
     */
    @Override
    public void changeChileMapData(int locaction) {
        paramEntity.set_MAPtype(locaction);
    }

    /**
     * Patches the firmware and run-time rows in place on the maps already held by the detail list,
     * then asks the view to redraw. It must run after updateChileData(1), because on an empty
     * detail list get(2) throws IndexOutOfBoundsException. The firmware value is refreshed whether
     * or not the drone is connected, while run time falls back to an empty string when it is
     * disconnected.
     */
    @Override
    public void parametersRefreshEnd() {
        String firmwareVerstion = paramEntity.getFirmwareVersion();
        // detail list order: soft version, gprs, firmware, serial, run time
        Map<String, Object> mapFirmware = mSystemContractModel.getChildViewDataDetail().get(2);
        mapFirmware.remove("values");
        mapFirmware.put("values", firmwareVerstion);
        String time = "";
        if (mSystemContractView.userDrone().isConnected()) {
            time = paramEntity.get_TOTAL_RUN_TIME_S();
        }
        Map<String, Object> mapTime = mSystemContractModel.getChildViewDataDetail().get(4);
        mapTime.remove("values");
        mapTime.put("values", time);
        // Only the view maps change; the detail value list keeps its earlier entries.
        mSystemContractView.invalidateRecycle();
    }

    /**
     * Left empty, like the connection callbacks below, so connection changes reach the rows only
     * through the next updateChileData or parametersRefreshEnd.
     */
    @Override
    public void setSerialNumber() {

    }

    @Override
    public void stateConnected() {

    }

    @Override
    public void stateDisconnected() {
    }

    private String getSoftVersion() {
        return getVersionName(mContext);
    }

    private String getVersionName(Context context) {
        // Each part makes its own package lookup, so package info is fetched twice per call.
        return getPackageInfo(context).versionName + "_" + getVersionCode(context);
    }

    private int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null if the package lookup throws; the exception is only printed.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
