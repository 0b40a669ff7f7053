/*
 * Shows flight-tuning parameters as slider rows grouped by axis, writes slider positions or fixed
 * restore values to a connected drone, and checks that the drone stored them. updateChileData
 * turns each stored parameter string from ParamEntity into a slider value. onClickWrite applies
 * the inverse formula to turn slider values back into parameter values.
 * writeParameters(Parameters) sends the write on a background thread and records each sent value
 * in the model's changed-parameter map. Each parametersRefreshEnd calls checkWrite, which judges
 * the write once refreshes match the pending count. A 1500 ms timeout message runs
 * updateChangedParameMapAll, which resends what still differs, up to three retries; the model's
 * writing flag blocks overlapping writes.
 */
package com.bravinor.store.set.sensitivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter side of SensitivityContract, run on the main thread, with its Handler fed from
 * background write threads.
 */
public class SensitivityPresenter implements SensitivityContract.Presenter {

    private Context mContext;
    private SensitivityContract.View mSensitivityContractView;
    /**
     * Comes from SensitivityModel.getInstance(), so the slider lists, the writing flag and the
     * pending changed-parameter map live in that shared model rather than in this presenter.
     */
    private SensitivityModel mSensitivityContractModel;
    private ParamEntity paramEntity;
    private Handler handler;

    /**
     * Registers itself with the view through setPresenter before building the Handler, so the view
     * can call back into this presenter straight after construction.
     */
    public SensitivityPresenter(@NonNull SensitivityContract.View mSensitivityContractView, Context mContext) {
        this.mSensitivityContractView = mSensitivityContractView;
        this.mSensitivityContractModel = SensitivityModel.getInstance();
        this.mContext = mContext;
        paramEntity = ParamEntity.getInstance(mContext);

        mSensitivityContractView.setPresenter(this);

        // Bound to the context's main looper, so background threads in both writeParameters
        // methods hand results back here. In that code path, 0 means the drone is not connected, 1
        // means the write was rejected, and 2 is the post-write timeout.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mSensitivityContractView.showToast(6);
                        break;
                    case 1:
                        mSensitivityContractView.showToast(7);
                        break;
                    // Runs when no full parameter refresh reached checkWrite within 1500 ms of a
                    // successful write, because checkWrite removes this message once the refresh
                    // count is reached.
                    case 2:
                        // Starts a new refresh count, because the refreshes counted so far belong
                        // to the round that timed out.
                        indexParam = 0;
                        // tryTimes is reset to 0 only by writeParameters(Parameters), and each
                        // call to updateChangedParameMapAll increments it. Timeouts one to three
                        // see 0, 1 and 2 and retry. The fourth sees 3, drops the pending map and
                        // clears the writing flag.
                        if (tryTimes > 2) {
                            mSensitivityContractModel.getChangedParameMapAll().clear();
                            mSensitivityContractModel.setWriting(false);
                            mSensitivityContractView.showToast(7);
                        } else {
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
     * Returns the five per-group row-description lists in the order pitch, roll, course, height,
     * other, matching typeId 0 to 4 in updateChileData. The inner lists are the model's own lists.
     */
    @Override
    public List<List<Map<String, Object>>> getChildViewDataList() {
        List<List<Map<String, Object>>> listAll = new ArrayList<>();
        listAll.add(mSensitivityContractModel.getChildViewDataPitch());
        listAll.add(mSensitivityContractModel.getChildViewDataRoll());
        listAll.add(mSensitivityContractModel.getChildViewDataCourse());
        listAll.add(mSensitivityContractModel.getChildViewDataHeight());
        listAll.add(mSensitivityContractModel.getChildViewDataOther());
        return listAll;
    }

    /**
     * Holds the slider values in the same group order as getChildViewDataList, one value per row
     * at the same index.
     */
    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> listAll = new ArrayList<>();
        listAll.add(mSensitivityContractModel.getChildDataPitch());
        listAll.add(mSensitivityContractModel.getChildDataRoll());
        listAll.add(mSensitivityContractModel.getChildDataCourse());
        listAll.add(mSensitivityContractModel.getChildDataHeight());
        listAll.add(mSensitivityContractModel.getChildDataOther());
        return listAll;
    }

    /**
     * Converts the current slider values into parameter values and starts one write. It only
     * writes parameters whose names appear in EntityState's parametersNameSet.
     */
    @Override
    public void onClickWrite() {
        // A write or its verification is still pending, so the view gets code 9 and nothing is
        // sent.
        if (mSensitivityContractModel.isWriting()) {
            mSensitivityContractView.showToast(9);
            return;
        }
        List<Parameter> parameters = new ArrayList<>();
        List<Object> dataListCourse = mSensitivityContractModel.getChildDataCourse();
        List<Object> dataListPitch = mSensitivityContractModel.getChildDataPitch();
        List<Object> dataListRoll = mSensitivityContractModel.getChildDataRoll();
        List<Object> dataListHeight = mSensitivityContractModel.getChildDataHeight();
        List<Object> dataListOther = mSensitivityContractModel.getChildDataOther();

        // i indexes the group's slider values. updateChileData adds one value per present
        // parameter in this same order, so i advances only when the earlier parameter exists. This
        // keeps each parameter on its own slider.
        int i;
        // Roll P maps slider 1..200 linearly onto 0.1..0.32: slider 100 gives 0.1 + 100 × 0.22 /
        // 200 = 0.21. Roll D maps onto 0.001..0.013: slider 100 gives 0.007.
        if (dataListRoll.size() > 0) {
            i = 0;
            if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_P"))
                parameters.add(new Parameter("RATE_RLL_P", 0.1 + (Float) dataListRoll.get(i) * 0.22 / 200, 9));
            if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_P")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_D"))
                parameters.add(new Parameter("RATE_RLL_D", 0.001 + (Float) dataListRoll.get(i) * 0.012 / 200, 9));
        }

        // Uses the same scaling as roll, applied to the pitch sliders.
        if (dataListPitch.size() > 0) {
            i = 0;
            if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_P"))
                parameters.add(new Parameter("RATE_PIT_P", 0.1 + (Float) dataListPitch.get(i) * 0.22 / 200, 9));
            if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_P")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_D"))
                parameters.add(new Parameter("RATE_PIT_D", 0.001 + (Float) dataListPitch.get(i) * 0.012 / 200, 9));
        }

        // ACCEL_Z_P maps slider 50 to 0.1 + 50 × 0.6 / 100 = 0.4. The two velocity sliders run
        // 1..4 and are scaled by 100, so 2.5 becomes 250.
        if (dataListHeight.size() > 0) {
            i = 0;
            if (EntityState.getInstance().parametersNameSet.contains("ACCEL_Z_P"))
                parameters.add(new Parameter("ACCEL_Z_P", 0.1 + (Float) dataListHeight.get(i) * 0.6 / 100, 9));
            if (EntityState.getInstance().parametersNameSet.contains("ACCEL_Z_P")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("PILOT_VELZ_MAX"))
                parameters.add(new Parameter("PILOT_VELZ_MAX", (Float) dataListHeight.get(i) * 100, 9));
            if (EntityState.getInstance().parametersNameSet.contains("PILOT_VELZ_MAX")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("VELZ_DOWN_MAX"))
                parameters.add(new Parameter("VELZ_DOWN_MAX", (Float) dataListHeight.get(i) * 100, 9));
            if (EntityState.getInstance().parametersNameSet.contains("VELZ_DOWN_MAX")) {
                i++;
            }
            // Both acceleration parameters share one slider and receive the same value, 100 + s ×
            // 5. Slider 50 gives 350. The pair is written only when the drone reports both names.
            if (EntityState.getInstance().parametersNameSet.contains("PILOT_ACCEL_Z") && EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL_Z")) {
                parameters.add(new Parameter("PILOT_ACCEL_Z", 100 + (Float) dataListHeight.get(i) * 500 / 100.0f, 9));
                parameters.add(new Parameter("WPNAV_ACCEL_Z", 100 + (Float) dataListHeight.get(i) * 500 / 100.0f, 9));
            }
        }

        // ATC_ACCEL_Y_MAX maps slider 50 to 1000 + 50 × 60 = 4000. ACRO_YAW_P maps slider 50 to 1
        // + 50 × 2 / 100 = 2.0.
        if (dataListCourse.size() > 0) {
            i = 0;
            if (EntityState.getInstance().parametersNameSet.contains("ATC_ACCEL_Y_MAX"))
                parameters.add(new Parameter("ATC_ACCEL_Y_MAX", 1000 + (Float) dataListCourse.get(i) * 6000 / 100, 9));
            if (EntityState.getInstance().parametersNameSet.contains("ATC_ACCEL_Y_MAX")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("ACRO_YAW_P"))
                parameters.add(new Parameter("ACRO_YAW_P", 1 + (Float) dataListCourse.get(i) * 2 / 100, 9));
        }

        // RC_FEEL_RP maps slider 100 to 1 + 100 × 49 / 100 = 50. VEL_XY_P maps slider 100 to 0.1 +
        // 0.9 = 1.0.
        if (dataListOther.size() > 0) {
            i = 0;
            if (EntityState.getInstance().parametersNameSet.contains("RC_FEEL_RP"))
                parameters.add(new Parameter("RC_FEEL_RP", 1 + (Float) dataListOther.get(i) * 49 / 100, 9));
            if (EntityState.getInstance().parametersNameSet.contains("RC_FEEL_RP")) {
                i++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("VEL_XY_P"))
                parameters.add(new Parameter("VEL_XY_P", 0.1f + (Float) dataListOther.get(i) * 0.9f / 100, 9));
        }


        // When the drone reports none of these names, nothing is sent and the writing flag stays
        // unchanged.
        if (parameters.size() != 0) {
            mSensitivityContractModel.setWriting(true);
            writeParameters(new Parameters(parameters));
        }

    }

    /**
     * Writes fixed values for every parameter the drone reports. Each one lands on a round slider
     * position under updateChileData's formulas, for example RATE_RLL_P 0.155 becomes (0.155 −
     * 0.1) / 0.22 × 200 = 50 and RC_FEEL_RP 50 becomes slider 100.
     */
    @Override
    public void onClickRestore() {
        if (mSensitivityContractModel.isWriting()) {
            mSensitivityContractView.showToast(9);
            return;
        }
        List<Parameter> parameters = new ArrayList<>();
        if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_P"))
            parameters.add(new Parameter("RATE_RLL_P", 0.155, 9));
        if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_D"))
            parameters.add(new Parameter("RATE_RLL_D", 0.004, 9));

        if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_P"))
            parameters.add(new Parameter("RATE_PIT_P", 0.155, 9));
        if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_D"))
            parameters.add(new Parameter("RATE_PIT_D", 0.004, 9));

        if (EntityState.getInstance().parametersNameSet.contains("ACCEL_Z_P"))
            parameters.add(new Parameter("ACCEL_Z_P", 0.4, 9));
        if (EntityState.getInstance().parametersNameSet.contains("PILOT_VELZ_MAX"))
            parameters.add(new Parameter("PILOT_VELZ_MAX", 250.0, 9));
        if (EntityState.getInstance().parametersNameSet.contains("VELZ_DOWN_MAX"))
            parameters.add(new Parameter("VELZ_DOWN_MAX", 250.0, 9));

        if (EntityState.getInstance().parametersNameSet.contains("ATC_ACCEL_Y_MAX"))
            parameters.add(new Parameter("ATC_ACCEL_Y_MAX", 4000.0, 9));
        if (EntityState.getInstance().parametersNameSet.contains("ACRO_YAW_P"))
            parameters.add(new Parameter("ACRO_YAW_P", 2.0, 9));

        if (EntityState.getInstance().parametersNameSet.contains("PILOT_ACCEL_Z") && EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL_Z")) {
            parameters.add(new Parameter("PILOT_ACCEL_Z", 350.0, 9));
            parameters.add(new Parameter("WPNAV_ACCEL_Z", 350.0, 9));
        }

        if (EntityState.getInstance().parametersNameSet.contains("RC_FEEL_RP"))
            parameters.add(new Parameter("RC_FEEL_RP", 50.0, 9));
        if (EntityState.getInstance().parametersNameSet.contains("VEL_XY_P"))
            parameters.add(new Parameter("VEL_XY_P", 1.0, 9));


        if (parameters.size() != 0) {
            mSensitivityContractModel.setWriting(true);
            writeParameters(new Parameters(parameters));
        }
    }

    /**
     * Rebuilds one group's rows from the values cached in ParamEntity. typeId runs 0 pitch, 1
     * roll, 2 course, 3 height, 4 other, and any other id changes nothing. Float.valueOf throws
     * NumberFormatException if a cached string is not a number.
     */
    @Override
    public void updateChileData(int typeId) {
        if (typeId == 0) {
            // Clears both lists first, so repeated calls replace the group's rows instead of
            // appending duplicates. The row map and its slider value must be added in matching
            // order, because onClickWrite reads them back by position.
            mSensitivityContractModel.getChildViewDataPitch().clear();
            mSensitivityContractModel.getChildDataPitch().clear();

            if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_P")) {
                Float commonP = Float.valueOf(paramEntity.get_RATE_PIT_P());
                // Inverse of onClickWrite's pitch P formula: a stored 0.21 gives (0.21 − 0.1) /
                // 0.22 × 200 = 100.
                Float pitchP = (float) ((float) (commonP - 0.1) / 0.22 * 200);
                Map<String, Object> map = new HashMap<>();
                map.put("title", mSensitivityContractView.getStr(2));
                map.put("min", 1.0f);
                map.put("max", 200.0f);
                map.put("isInt", true);
                map.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataPitch().add(map);
                mSensitivityContractModel.getChildDataPitch().add(pitchP);
            }

            if (EntityState.getInstance().parametersNameSet.contains("RATE_PIT_D")) {
                Float commonD = Float.valueOf(paramEntity.get_RATE_PIT_D());
                // Inverse of the D formula: a stored 0.007 gives (0.006 / 0.012) × 200 = 100.
                Float pitchD = (float) ((float) (commonD - 0.001) / 0.012 * 200);
                Map<String, Object> map2 = new HashMap<>();
                map2.put("title", mSensitivityContractView.getStr(3));
                map2.put("min", 1.0f);
                map2.put("max", 200.0f);
                map2.put("isInt", true);
                map2.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataPitch().add(map2);
                mSensitivityContractModel.getChildDataPitch().add(pitchD);
            }
        }

        // Roll uses the same inverse formulas and row bounds as pitch, with its own titles.
        if (typeId == 1) {
            mSensitivityContractModel.getChildViewDataRoll().clear();
            mSensitivityContractModel.getChildDataRoll().clear();

            if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_P")) {
                Float commonR = Float.valueOf(paramEntity.get_RATE_RLL_P());
                Float rollP = (float) ((float) (commonR - 0.1) / 0.22 * 200);
                Map<String, Object> map3 = new HashMap<>();
                map3.put("title", mSensitivityContractView.getStr(0));
                map3.put("min", 1.0f);
                map3.put("max", 200.0f);
                map3.put("isInt", true);
                map3.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataRoll().add(map3);
                mSensitivityContractModel.getChildDataRoll().add(rollP);
            }

            if (EntityState.getInstance().parametersNameSet.contains("RATE_RLL_D")) {
                Float commonR2 = Float.valueOf(paramEntity.get_RATE_RLL_D());
                Float rollD = (float) ((float) (commonR2 - 0.001) / 0.012 * 200);
                Map<String, Object> map4 = new HashMap<>();
                map4.put("title", mSensitivityContractView.getStr(1));
                map4.put("min", 1.0f);
                map4.put("max", 200.0f);
                map4.put("isInt", true);
                map4.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataRoll().add(map4);
                mSensitivityContractModel.getChildDataRoll().add(rollD);
            }
        }

        if (typeId == 2) {
            mSensitivityContractModel.getChildViewDataCourse().clear();
            mSensitivityContractModel.getChildDataCourse().clear();

            if (EntityState.getInstance().parametersNameSet.contains("ATC_ACCEL_Y_MAX")) {
                Float commonA = Float.valueOf(paramEntity.get_ATC_ACCEL_Y_MAX());
                // A stored 4000 gives (4000 − 1000) / 6000 × 100 = 50.
                Float yaw = (commonA - 1000) / 6000 * 100;
                Map<String, Object> map5 = new HashMap<>();
                map5.put("title", mSensitivityContractView.getStr(8));
                map5.put("min", 1.0f);
                map5.put("max", 100.0f);
                map5.put("isInt", true);
                map5.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataCourse().add(map5);
                mSensitivityContractModel.getChildDataCourse().add(yaw);
            }

            if (EntityState.getInstance().parametersNameSet.contains("ACRO_YAW_P")) {
                Float commonA2 = Float.valueOf(paramEntity.get_ACRO_YAW_P());
                // A stored 2.0 gives (2.0 − 1) / 2 × 100 = 50.
                Float yaw2 = (commonA2 - 1) / 2 * 100;
                Map<String, Object> map6 = new HashMap<>();
                map6.put("title", mSensitivityContractView.getStr(9));
                map6.put("min", 1.0f);
                map6.put("max", 100.0f);
                map6.put("isInt", true);
                map6.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataCourse().add(map6);
                mSensitivityContractModel.getChildDataCourse().add(yaw2);
            }
        }

        if (typeId == 3) {
            mSensitivityContractModel.getChildViewDataHeight().clear();
            mSensitivityContractModel.getChildDataHeight().clear();

            if (EntityState.getInstance().parametersNameSet.contains("ACCEL_Z_P")) {
                Float commonA = Float.valueOf(paramEntity.get_ACCEL_Z_P());
                // A stored 0.4 gives (0.4 − 0.1) / 0.6 × 100 = 50.
                Float height = (float) ((float) (commonA - 0.1) / 0.6 * 100);
                Map<String, Object> map7 = new HashMap<>();
                map7.put("title", mSensitivityContractView.getStr(4));
                map7.put("min", 1.0f);
                map7.put("max", 100.0f);
                map7.put("isInt", true);
                map7.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataHeight().add(map7);
                mSensitivityContractModel.getChildDataHeight().add(height);
            }

            if (EntityState.getInstance().parametersNameSet.contains("PILOT_VELZ_MAX")) {
                // Velocities are divided by 100 onto a non-integer 1..4 slider, so a stored 250
                // shows as 2.5.
                Float height2 = Float.valueOf(paramEntity.get_PILOT_VELZ_MAX()) / 100;
                Map<String, Object> map8 = new HashMap<>();
                map8.put("title", mSensitivityContractView.getStr(5));
                map8.put("min", 1.0f);
                map8.put("max", 4.0f);
                map8.put("isInt", false);
                map8.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataHeight().add(map8);
                mSensitivityContractModel.getChildDataHeight().add(height2);
            }

            if (EntityState.getInstance().parametersNameSet.contains("VELZ_DOWN_MAX")) {
                Float height3 = Float.valueOf(paramEntity.get_VELZ_DOWN_MAX()) / 100;
                Map<String, Object> map9 = new HashMap<>();
                map9.put("title", mSensitivityContractView.getStr(6));
                map9.put("min", 1.0f);
                map9.put("max", 4.0f);
                map9.put("isInt", false);
                map9.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataHeight().add(map9);
                mSensitivityContractModel.getChildDataHeight().add(height3);
            }

            // Only PILOT_ACCEL_Z is read to place the shared slider, because onClickWrite gives
            // both parameters the same value. A stored 350 gives (350 − 100) / 500 × 100 = 50.
            if (EntityState.getInstance().parametersNameSet.contains("PILOT_ACCEL_Z") && EntityState.getInstance().parametersNameSet.contains("WPNAV_ACCEL_Z")) {
                Float temp = Float.parseFloat(paramEntity.get_PILOT_ACCEL_Z());
                Float change = (temp - 100) / 500 * 100;
                Map<String, Object> map10 = new HashMap<>();
                map10.put("title", mSensitivityContractView.getStr(10));
                map10.put("min", 1.0f);
                map10.put("max", 100.0f);
                map10.put("isInt", true);
                map10.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataHeight().add(map10);
                mSensitivityContractModel.getChildDataHeight().add(change);
            }
        }

        if (typeId == 4) {
            mSensitivityContractModel.getChildViewDataOther().clear();
            mSensitivityContractModel.getChildDataOther().clear();

            if (EntityState.getInstance().parametersNameSet.contains("RC_FEEL_RP")) {
                Float commonA = Float.valueOf(paramEntity.get_RC_FEEL_RP());
                // A stored 50 gives (50 − 1) / 49 × 100 = 100.
                Float other = (commonA - 1) / 49 * 100;
                Map<String, Object> map11 = new HashMap<>();
                map11.put("title", mSensitivityContractView.getStr(11));
                map11.put("min", 1.0f);
                map11.put("max", 100.0f);
                map11.put("isInt", true);
                map11.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataOther().add(map11);
                mSensitivityContractModel.getChildDataOther().add(other);
            }
            if (EntityState.getInstance().parametersNameSet.contains("VEL_XY_P")) {
                Float commonA = Float.valueOf(paramEntity.get_VEL_XY_P());
                // A stored 1.0 gives (1.0 − 0.1) / 0.9 × 100 = 100.
                Float other = (commonA - 0.1f) / 0.9f * 100;
                Map<String, Object> map11 = new HashMap<>();
                map11.put("title", mSensitivityContractView.getStr(12));
                map11.put("min", 1.0f);
                map11.put("max", 100.0f);
                map11.put("isInt", true);
                map11.put("viewType", RecycleViewAdapter.SEEKBAR);
                mSensitivityContractModel.getChildViewDataOther().add(map11);
                mSensitivityContractModel.getChildDataOther().add(other);
            }
        }
    }

    /**
     * Drops the model's cached group data and has the view invalidate its expandable list.
     * stateConnected does the same.
     */
    @Override
    public void stateDisconnected() {
        mSensitivityContractModel.clearAllData();
        mSensitivityContractView.invalidateExpandable();
    }

    @Override
    public void stateConnected() {
        mSensitivityContractModel.clearAllData();
        mSensitivityContractView.invalidateExpandable();
    }

    /**
     * Called after each parameter refresh. All write verification is driven from here through
     * checkWrite.
     */
    @Override
    public void parametersRefreshEnd() {
        checkWrite();
    }

    /**
     * indexParam counts refresh-end calls since the last judgement or timeout. tryTimes counts
     * timeout retries since the last full write.
     */
    private int indexParam = 0;
    private int tryTimes = 0;

    /**
     * Timeout path. It compares each pending value with the refreshed cache, drops the ones
     * already within tolerance, and resends the rest. Example: RATE_RLL_P sent as 0.21 and cached
     * as 0.2105 differs by 0.0005, which is within 0.001, so it is dropped.
     */
    private void updateChangedParameMapAll() {
        tryTimes += 1;
        List<String> removeKey = new ArrayList<>();
        Set<String> keys = mSensitivityContractModel.getChangedParameMapAll().keySet();

        for (String key : keys) {
            String paramValue = "0";
            Float inputValue = Float.valueOf(String.valueOf(mSensitivityContractModel.getChangedParameMapAll().get(key)));
            // Parameters without a case-specific tolerance keep 2. Any key not listed below is
            // compared against "0" with zero tolerance.
            float maxDiff = 2;

            switch (key) {
                case "RATE_RLL_P":
                    paramValue = ParamEntity.getInstance(mContext).get_RATE_RLL_P();
                    maxDiff = 0.001f;
                    break;
                case "RATE_RLL_D":
                    paramValue = ParamEntity.getInstance(mContext).get_RATE_RLL_D();
                    maxDiff = 0.0001f;
                    break;
                case "RATE_PIT_P":
                    paramValue = ParamEntity.getInstance(mContext).get_RATE_PIT_P();
                    maxDiff = 0.001f;
                    break;
                case "RATE_PIT_D":
                    paramValue = ParamEntity.getInstance(mContext).get_RATE_PIT_D();
                    maxDiff = 0.0001f;
                    break;
                case "ACCEL_Z_P":
                    paramValue = ParamEntity.getInstance(mContext).get_ACCEL_Z_P();
                    maxDiff = 0.01f;
                    break;
                case "PILOT_VELZ_MAX":
                    paramValue = ParamEntity.getInstance(mContext).get_PILOT_VELZ_MAX();
                    break;
                case "VELZ_DOWN_MAX":
                    paramValue = ParamEntity.getInstance(mContext).get_VELZ_DOWN_MAX();
                    break;
                case "ATC_ACCEL_Y_MAX":
                    paramValue = ParamEntity.getInstance(mContext).get_ATC_ACCEL_Y_MAX();
                    break;
                case "ACRO_YAW_P":
                    paramValue = ParamEntity.getInstance(mContext).get_ACRO_YAW_P();
                    maxDiff = 0.01f;
                    break;
                case "PILOT_ACCEL_Z":
                    paramValue = ParamEntity.getInstance(mContext).get_PILOT_ACCEL_Z();
                    break;
                case "WPNAV_ACCEL_Z":
                    paramValue = ParamEntity.getInstance(mContext).get_WPNAV_ACCEL_Z();
                    break;
                case "RC_FEEL_RP":
                    paramValue = ParamEntity.getInstance(mContext).get_RC_FEEL_RP();
                    break;
                case "VEL_XY_P":
                    paramValue = ParamEntity.getInstance(mContext).get_VEL_XY_P();
                    maxDiff = 0.01f;
                    break;
                default:
                    maxDiff = 0;
                    break;
            }
            if (Math.abs(inputValue - Float.valueOf(paramValue)) <= maxDiff) {
                removeKey.add(key);
            }
        }

        // Removal happens after the loop because removing from the map while iterating its keySet
        // would throw ConcurrentModificationException.
        for (String key : removeKey) {
            mSensitivityContractModel.getChangedParameMapAll().remove(key);
        }

        // Anything left is resent. If every value was confirmed, the session ends here without a
        // toast or speech event.
        if (mSensitivityContractModel.getChangedParameMapAll().size() > 0)
            writeParameters();
        else {
            mSensitivityContractModel.getChangedParameMapAll().clear();
            mSensitivityContractModel.clearAllData();
            mSensitivityContractView.invalidateExpandable();
            mSensitivityContractModel.setWriting(false);
        }
    }

    /**
     * Once the refresh count equals the number of pending parameters, the pending retry is
     * cancelled and the result is judged. A difference above the parameter's tolerance counts as a
     * failure.
     */
    private void checkWrite() {
        // With an empty pending map, a refresh does nothing and is not counted, so refreshes
        // outside a write never move indexParam.
        int numSize = mSensitivityContractModel.getChangedParameMapAll().size();
        if (numSize > 0) {
            indexParam += 1;
            if (indexParam == numSize) {
                indexParam = 0;
                // Cancels the timeout so updateChangedParameMapAll doesn't also run for a round
                // that is being judged here.
                handler.removeMessages(2);
                boolean isWriteSuccess = true;

                Set<String> keys = mSensitivityContractModel.getChangedParameMapAll().keySet();
                for (String key : keys) {
                    String paramValue = "0";
                    // Unlike updateChangedParameMapAll, this switch has no default, so an unlisted
                    // key keeps tolerance 2 and is compared against "0".
                    float maxDiff = 2;
                    switch (key) {
                        case "RATE_RLL_P":
                            paramValue = ParamEntity.getInstance(mContext).get_RATE_RLL_P();
                            maxDiff = 0.001f;
                            break;
                        case "RATE_RLL_D":
                            paramValue = ParamEntity.getInstance(mContext).get_RATE_RLL_D();
                            maxDiff = 0.0001f;
                            break;
                        case "RATE_PIT_P":
                            paramValue = ParamEntity.getInstance(mContext).get_RATE_PIT_P();
                            maxDiff = 0.001f;
                            break;
                        case "RATE_PIT_D":
                            paramValue = ParamEntity.getInstance(mContext).get_RATE_PIT_D();
                            maxDiff = 0.0001f;
                            break;
                        case "ACCEL_Z_P":
                            paramValue = ParamEntity.getInstance(mContext).get_ACCEL_Z_P();
                            maxDiff = 0.01f;
                            break;
                        case "PILOT_VELZ_MAX":
                            paramValue = ParamEntity.getInstance(mContext).get_PILOT_VELZ_MAX();
                            break;
                        case "VELZ_DOWN_MAX":
                            paramValue = ParamEntity.getInstance(mContext).get_VELZ_DOWN_MAX();
                            break;
                        case "ATC_ACCEL_Y_MAX":
                            paramValue = ParamEntity.getInstance(mContext).get_ATC_ACCEL_Y_MAX();
                            break;
                        case "ACRO_YAW_P":
                            paramValue = ParamEntity.getInstance(mContext).get_ACRO_YAW_P();
                            maxDiff = 0.01f;
                            break;
                        case "PILOT_ACCEL_Z":
                            paramValue = ParamEntity.getInstance(mContext).get_PILOT_ACCEL_Z();
                            break;
                        case "WPNAV_ACCEL_Z":
                            paramValue = ParamEntity.getInstance(mContext).get_WPNAV_ACCEL_Z();
                            break;
                        case "RC_FEEL_RP":
                            paramValue = ParamEntity.getInstance(mContext).get_RC_FEEL_RP();
                            break;
                        case "VEL_XY_P":
                            paramValue = ParamEntity.getInstance(mContext).get_VEL_XY_P();
                            maxDiff = 0.01f;
                            break;
                    }
                    try {
                        float oneParam = Float.valueOf(paramValue);
                        float oneChange = Float.valueOf(String.valueOf(mSensitivityContractModel.getChangedParameMapAll().get(key)));
                        // The first value outside tolerance ends the loop, and the whole write is
                        // reported as failed.
                        if ((Math.abs(oneChange - oneParam) > maxDiff)) {
                            isWriteSuccess = false;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // an unreadable value counts as a failed write
                        isWriteSuccess = false;
                        break;
                    }

                }
                if (isWriteSuccess) {
                    speak(1);
                    mSensitivityContractView.showToast(8);
                } else {
                    speak(0);
                    mSensitivityContractView.showToast(7);
                }
                // Every outcome ends the session: the pending map and cached group data are
                // cleared, and the writing flag is released so a new write can start.
                mSensitivityContractModel.getChangedParameMapAll().clear();
                mSensitivityContractModel.clearAllData();
                mSensitivityContractView.invalidateExpandable();
                mSensitivityContractModel.setWriting(false);
            }
        }
    }

    /**
     * Starts a new write session. tryTimes is reset here only, giving each click a fresh budget of
     * three retries. The drone is fetched on the calling thread, and the write itself runs on a
     * new thread.
     */
    private void writeParameters(Parameters parameters) {
        Drone drone = mSensitivityContractView.userDrone();
        tryTimes = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    if (drone.writeParameters(parameters)) {
                        // The timeout is scheduled before the pending map is filled. The map then
                        // holds exactly the values sent, which checkWrite and
                        // updateChangedParameMapAll compare against.
                        handler.sendEmptyMessageDelayed(2, 1500);

                        List<Parameter> parameterList = parameters.getParameters();
                        for (Parameter parameter : parameterList) {
                            mSensitivityContractModel.getChangedParameMapAll().put(parameter.getName(), parameter.getValue());
                        }
                    } else {
                        // If the drone rejects the write, the writing flag is cleared here. The
                        // toast goes through the handler because this thread is not the main
                        // thread.
                        mSensitivityContractModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                        speak(0);
                    }
                } else {
                    mSensitivityContractModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Posts a speech event only when the stored SPEECH_BROAD setting equals the string "1.0".
     * Callers pass 1 after a verified write and 0 after a failed one.
     */
    private void speak(int num) {
        if (ParamEntity.getInstance(mContext).get_SPEECH_BROAD().equals("1.0"))
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY).putExtra("num", num));
    }

    /**
     * Retry write that resends every entry still in the pending map. It leaves tryTimes untouched
     * so the handler's limit keeps counting.
     */
    private void writeParameters() {
        Drone drone = mSensitivityContractView.userDrone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    List<Parameter> list = new ArrayList<>();
                    Set<String> keys = mSensitivityContractModel.getChangedParameMapAll().keySet();
                    for (String key : keys) {
                        list.add(new Parameter(key, mSensitivityContractModel.getChangedParameMapAll().get(key), 9));
                    }
                    // On success the timeout is rescheduled, so each retry gets its own 1500 ms
                    // window for refreshes to arrive.
                    if (drone.writeParameters(new Parameters(list))) {
                        handler.sendEmptyMessageDelayed(2, 1500);
                    } else {
                        // A rejected or disconnected retry clears the pending map, because no
                        // verification will follow.
                        mSensitivityContractModel.getChangedParameMapAll().clear();
                        mSensitivityContractModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    mSensitivityContractModel.getChangedParameMapAll().clear();
                    mSensitivityContractModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
