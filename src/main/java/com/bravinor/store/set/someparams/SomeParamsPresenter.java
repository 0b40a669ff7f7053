/*
 * Builds the rows of one expandable settings group from the drone's live flow telemetry and from
 * history totals kept in ParamEntity, reacts to taps on those rows, and writes spray-related
 * parameters to the drone. updateChileData fills the model's two parallel lists, one of row view
 * descriptors and one of row values. onClickWrite turns those values into Parameters and hands
 * them to a worker thread. The worker records what it wrote in the model's changed map and posts
 * message 2, which starts compare-and-rewrite rounds against ParamEntity. The model's writing flag
 * blocks a second write until a round ends in success, failure or exhausted retries.
 */
package com.bravinor.store.set.someparams;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Flow;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.mavlink.MavlinkMessageWrapper;
import com.bravinor.store.lib.mavlink.common.msg_clear_work_information;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SomeParamsPresenter implements SomeParamsContract.Presenter {

    private SomeParamsContract.View mSomeParamsContractView;
    private SomeParamsModel someParamsModel;
    //最大喷洒速度,最小喷洒速度
    private float MAXSpeed = 10;
    private float MINSpeed = 0;
    /**
     * Counts checkWrite calls since the last reset; the handler's message 2 also resets it to
     * zero.
     */
    private int indexParam = 0;
    /**
     * Number of verification rounds run for the current write. writeParameters(Parameters) sets it
     * to 0 and updateChangedParameMapAll adds one per round.
     */
    private int tryTimes = 0;
    /**
     * Built on the main looper so worker threads can post UI work to it. Code 0 means the link is
     * down (toast 6), 1 means the write was rejected (toast 7), and 2 starts a verification round.
     */
    private Handler handler;
    private Context mContext;
    /**
     * Cached singleton, used by the history-total methods; other methods call
     * ParamEntity.getInstance again.
     */
    private ParamEntity paramEntity;


    public SomeParamsPresenter(@NonNull SomeParamsContract.View mSomeParamsContractView, Context context) {
        this.mSomeParamsContractView = mSomeParamsContractView;
        this.someParamsModel = SomeParamsModel.getInstance();
        this.mContext = context;
        paramEntity = ParamEntity.getInstance(mContext);
        // Registers this presenter with the view before the handler exists, so the view must not
        // trigger writes from inside setPresenter.
        mSomeParamsContractView.setPresenter(this);
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        mSomeParamsContractView.showToast(6);
                        break;
                    case 1:
                        mSomeParamsContractView.showToast(7);
                        break;

                    // Message 2 arrives with tryTimes 0, 1 and 2 and runs a verification round
                    // each time. After three rounds without a match it arrives with tryTimes 3 and
                    // gives up, so the first write gets at most three rewrites.
                    case 2: {
                        indexParam = 0;
                        if (tryTimes > 2) {
                            someParamsModel.getChangedParameMapAll().clear();
                            someParamsModel.setWriting(false);
                            mSomeParamsContractView.showToast(7);
                        } else {
                            updateChangedParameMapAll();
                        }
                    }
                    break;
                    default:
                }
            }
        };


    }

    @Override
    public List<List<Map<String, Object>>> getChildViewDataList() {
        // Wraps the single task list as group 0, the only group updateChileData fills.
        List<List<Map<String, Object>>> listChilds = new ArrayList<>();
        listChilds.add(someParamsModel.getChildViewTask());
        return listChilds;
    }

    @Override
    public List<List<Object>> getChildDataList() {
        List<List<Object>> listObjects = new ArrayList<>();
        listObjects.add(someParamsModel.getChildDataTask());
        return listObjects;
    }

    @Override
    public void updateChileData(int groupPosition) {

        // Only group 0 is built. Both lists are cleared first so view row i stays paired with
        // value i. Rows 0 to 3 are the clear button, current area, current flow rate and current
        // time. Rows 4 to 7 are the history reset button, history area, history flow rate and
        // history time.
        if (groupPosition == 0) {
            someParamsModel.getChildViewTask().clear();
            someParamsModel.getChildDataTask().clear();
            Flow flow = mSomeParamsContractView.userDrone().getFlow();


            Map<String, Object> map = new HashMap<>();
            map.put("title", mSomeParamsContractView.getStr(11));
            map.put("min", 0.1f);
            map.put("max", 6f);
            map.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_1);
            map.put("btValue", mSomeParamsContractView.getStr(12));
            map.put("values", "");
            someParamsModel.getChildViewTask().add(map);
            // A button row still needs an entry in the value list to keep the indices aligned.
            someParamsModel.getChildDataTask().add(0.0f);

            Map<String, Object> map1 = new HashMap<>();
            map1.put("title", mSomeParamsContractView.getStr(13));
            map1.put("min", 1.0f);
            map1.put("max", MAXSpeed);
            map1.put("isInt", false);
            map1.put("enable", false);
            map1.put("isUnit", false);
            map1.put("unitString", "");
            map1.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            someParamsModel.getChildViewTask().add(map1);
            // When DATA_UNIT is 1 the area is divided by 15 and rounded to two places. For
            // example, 30 becomes 2.00. DecimalFormat uses US symbols, so Float.parseFloat always
            // reads a dot decimal separator.
            if (ParamEntity.getInstance(mContext).get_DATA_UNIT() == 1) {
                someParamsModel.getChildDataTask().add(Float.parseFloat(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(flow.getAcresValue() / 15)));
            } else {
                someParamsModel.getChildDataTask().add(flow.getAcresValue());
            }


            Map<String, Object> map4 = new HashMap<>();
            map4.put("title", mSomeParamsContractView.getStr(14));
            map4.put("min", 1.0f);
            map4.put("max", MAXSpeed);
            map4.put("isInt", false);
            map4.put("enable", false);
            map4.put("isUnit", false);
            map4.put("unitString", "");
            map4.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            someParamsModel.getChildViewTask().add(map4);
            someParamsModel.getChildDataTask().add(flow.getFlowRate());


            Map<String, Object> map5 = new HashMap<>();
            map5.put("title", mSomeParamsContractView.getStr(15));
            map5.put("viewType", RecycleViewAdapter.TEXTONE);
            someParamsModel.getChildViewTask().add(map5);
            // Time is stored as a float like the other displayed values.
            someParamsModel.getChildDataTask().add((float) flow.getTime());

            Map<String, Object> map2 = new HashMap<>();
            map2.put("title", mSomeParamsContractView.getStr(16));
            map2.put("viewType", RecycleViewAdapter.EDIT_TEXTVIEW_1);
            map2.put("btValue", mSomeParamsContractView.getStr(17));
            map2.put("values", "");
            someParamsModel.getChildViewTask().add(map2);
            // Placeholder for the history reset button; unlike row 0 it is an Integer, not a
            // Float.
            someParamsModel.getChildDataTask().add(0);

            // History totals come from persisted storage, not from the drone, so they survive
            // reconnects until row 4 clears them.
            float historyFlowMu = ParamEntity.getInstance(mContext).get_HISTORY_FLOW_MU();
            Map<String, Object> map21 = new HashMap<>();
            map21.put("title", mSomeParamsContractView.getStr(13));
            map21.put("min", 1.0f);
            map21.put("max", MAXSpeed);
            map21.put("isInt", false);
            map21.put("enable", false);
            map21.put("isUnit", false);
            map21.put("unitString", "");
            map21.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            someParamsModel.getChildViewTask().add(map21);

            if (ParamEntity.getInstance(mContext).get_DATA_UNIT() == 1) {
                // Same area conversion as the live row: with DATA_UNIT 1, a stored 45 is shown as
                // 3.00.
                someParamsModel.getChildDataTask().add(Float.parseFloat(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(historyFlowMu / 15)));
            } else {
                someParamsModel.getChildDataTask().add(historyFlowMu);
            }


            float historyFlowRate = ParamEntity.getInstance(mContext).get_HISTORY_FLOW();
            Map<String, Object> map3 = new HashMap<>();
            map3.put("title", mSomeParamsContractView.getStr(14));
            map3.put("min", 1.0f);
            map3.put("max", MAXSpeed);
            map3.put("isInt", false);
            map3.put("enable", false);
            map3.put("isUnit", false);
            map3.put("unitString", "");
            map3.put("viewType", RecycleViewAdapter.EDITTEXTONE);
            someParamsModel.getChildViewTask().add(map3);
            // Only the area rows are converted by DATA_UNIT; the flow rate is shown as stored.
            someParamsModel.getChildDataTask().add(historyFlowRate);


            int historyFlowTime = ParamEntity.getInstance(mContext).get_HISTORY_FLOW_TIME();
            Map<String, Object> map6 = new HashMap<>();
            map6.put("title", mSomeParamsContractView.getStr(15));
            map6.put("viewType", RecycleViewAdapter.TEXTONE);
            someParamsModel.getChildViewTask().add(map6);
            someParamsModel.getChildDataTask().add((float) historyFlowTime);

        }

    }

    @Override
    public void chileDataChanged(int groupPosition, int childPosition) {

        // Row 3 is the current-time text row and has no action.
        if ((groupPosition == 0 && childPosition == 3)) {
            return;
        }
        // Row 0 clears the flight controller's work record. A connection is required, otherwise
        // toast 3 is shown.
        if (groupPosition == 0 && childPosition == 0) {
            if (!mSomeParamsContractView.userDrone().isConnected()) {
                mSomeParamsContractView.showToast(3);
                return;
            }

            // Snapshots the live flow before the clear command goes out; clearWorkInFormation adds
            // this snapshot to the history totals.
            someParamsModel.setFlow(mSomeParamsContractView.userDrone().getFlow());
            finishJobCommand();
            return;
        }
        // Row 4 resets the stored history totals.
        if (groupPosition == 0 && childPosition == 4) {
            updateWorkInformation();
            return;
        }
    }

    //清除机载信息命令发送
    private void finishJobCommand() {
        // The clear message is sent with its default field values, and no reply is awaited here.
        msg_clear_work_information clear_work_information = new msg_clear_work_information();
        mSomeParamsContractView.userDrone().sendMavlinkMessage(new MavlinkMessageWrapper(clear_work_information));
    }


    @Override
    public void onClickWrite() {

        // A write or verification is still in progress, so toast 9 is shown and nothing is sent.
        if (someParamsModel.isWriting()) {
            mSomeParamsContractView.showToast(9);
            return;
        }
        List<Parameter> parameterList = new ArrayList<>();
        List<Object> flows = someParamsModel.getChildDataAll();
        // The flag is set even when flows is empty; an empty Parameters object is then passed to
        // the writer.
        someParamsModel.setWriting(true);
        // index walks flows in the order SPRAY_FLOW_MU, CIRCLE_CORNER, RNGFND_TERRAIN, and a value
        // is used only when the drone reports that name. For example, if only CIRCLE_CORNER and
        // RNGFND_TERRAIN exist, they take flows[0] and flows[1]. Each value must be a Float for
        // the cast to succeed.
        if (flows.size() > 0) {
            int index = 0;
            if (EntityState.getInstance().parametersNameSet.contains("SPRAY_FLOW_MU")) {
                Parameter parameter = new Parameter("SPRAY_FLOW_MU", ((Float) flows.get(0)).floatValue(), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("CIRCLE_CORNER")) {
                Parameter parameter = new Parameter("CIRCLE_CORNER", ((Float) flows.get(index)).floatValue(), 9);
                parameterList.add(parameter);
                index++;
            }
            if (EntityState.getInstance().parametersNameSet.contains("RNGFND_TERRAIN")) {
                Parameter parameter = new Parameter("RNGFND_TERRAIN", ((Float) flows.get(index)).floatValue(), 9);
                parameterList.add(parameter);
            }
        }
        Parameters parameters = new Parameters(parameterList);
        writeParameters(parameters);
    }

    /**
     * Starts a fresh retry budget and writes from a background thread, reporting the outcome
     * through the main-looper handler.
     */
    private void writeParameters(final Parameters parameters) {
        final Drone drone = mSomeParamsContractView.userDrone();
        tryTimes = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    if (drone.writeParameters(parameters)) {
                        // Verification runs 1.5 s later on the main thread. The changed map is
                        // filled right after this call, within that delay.
                        handler.sendEmptyMessageDelayed(2, 1500);
                        for (Parameter parameter : parameters.getParameters()) {
                            // Keyed by parameter name, so a repeated name keeps the last value;
                            // these are the values later rounds compare against ParamEntity.
                            someParamsModel.getChangedParameMapAll().put(parameter.getName(), parameter.getValue());
                        }
                    } else {
                        someParamsModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    someParamsModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }
        ).start();
    }

    /**
     * Rewrites only the entries still left in the changed map. It does not reset tryTimes, so each
     * rewrite uses up the same budget of rounds.
     */
    private void writeParameters() {
        final Drone drone = mSomeParamsContractView.userDrone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (drone.isConnected()) {
                    List<Parameter> parameterList = new ArrayList<>();
                    for (String string : someParamsModel.getChangedParameMapAll().keySet()) {
                        // The implicit cast assumes getChangedParameMapAll holds Double values, as written
                        // in by writeParameters(Parameters) through parameter.getValue(). A Float
                        // stored under these keys would throw ClassCastException here.
                        Parameter parameter = new Parameter(string, someParamsModel.getChangedParameMapAll().get(string).doubleValue(), 9);
                        parameterList.add(parameter);
                    }
                    Parameters parameters = new Parameters(parameterList);
                    if (drone.writeParameters(parameters)) {
                        handler.sendEmptyMessageDelayed(2, 1500);
                    } else {
                        // A rejected rewrite abandons verification: pending entries are dropped
                        // and the writing flag is released.
                        someParamsModel.getChangedParameMapAll().clear();
                        someParamsModel.setWriting(false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    someParamsModel.getChangedParameMapAll().clear();
                    someParamsModel.setWriting(false);
                    handler.sendEmptyMessage(0);
                }
            }
        }
        ).start();
    }


    @Override
    public void start() {

    }

    @Override
    public void stateDisconnected() {
        // Drops values left over from the previous link state and redraws, so the rows do not keep
        // showing stale telemetry.
        someParamsModel.clearAllData();
        mSomeParamsContractView.invalidateExpandable();
    }

    @Override
    public void stateConnected() {
        someParamsModel.clearAllData();
        mSomeParamsContractView.invalidateExpandable();
    }


    @Override
    public void parametersRefreshEnd() {

    }


    private Drone getDrone() {
        // Works only while mContext is a DroidPlannerActivity; any other context makes the cast
        // throw ClassCastException.
        return ((DroidPlannerActivity) mContext).getDrone();
    }

    @Override
    public void clearWorkInFormation() {
        // Whether to add is decided by the drone's live flow, but the amount added comes from the
        // model's snapshot taken at row 0. For example, a stored 5.0 plus a snapshot rate of 2.5
        // is saved as 7.5.
        if (getDrone().getFlow().getFlowRate() == 0 || getDrone().getFlow() == null) {
            paramEntity.set_HISTORY_FLOW(0 + paramEntity.get_HISTORY_FLOW());
        } else {
            paramEntity.set_HISTORY_FLOW(someParamsModel.getFlow().getFlowRate() + paramEntity.get_HISTORY_FLOW());
        }
        if (getDrone().getFlow().getAcresValue() == 0 || getDrone().getFlow() == null) {
            paramEntity.set_HISTORY_FLOW_MU(0 + paramEntity.get_HISTORY_FLOW_MU());
        } else {
            paramEntity.set_HISTORY_FLOW_MU(someParamsModel.getFlow().getAcresValue() + paramEntity.get_HISTORY_FLOW_MU());
        }
        if (getDrone().getFlow().getTime() == 0 || getDrone().getFlow() == null) {
            paramEntity.set_HISTORY_FLOW_TIME(0 + paramEntity.get_HISTORY_FLOW_TIME());
        } else {
            paramEntity.set_HISTORY_FLOW_TIME(someParamsModel.getFlow().getTime() + paramEntity.get_HISTORY_FLOW_TIME());
        }
        // A one-off main-looper handler redraws the group one second later; the message code and
        // the false return have no effect on that redraw.
        new Handler(mContext.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mSomeParamsContractView.invalidateExpandable();
                return false;
            }
        }).sendEmptyMessageDelayed(1, 1000);
    }

    private void updateWorkInformation() {
        // Writes zero to all three persisted totals; time is an int, the other two are floats.
        paramEntity.set_HISTORY_FLOW(0f);
        paramEntity.set_HISTORY_FLOW_MU(0f);
        paramEntity.set_HISTORY_FLOW_TIME(0);
        mSomeParamsContractView.invalidateExpandable();
    }


    private void updateChangedParameMapAll() {
        // Each call counts as one round toward the limit checked on message 2.
        tryTimes++;
        List<String> removeList = new ArrayList<>();
        for (String string : someParamsModel.getChangedParameMapAll().keySet()) {
            // Converting through the string form accepts whatever numeric type the map holds.
            float currentValue = Float.valueOf(String.valueOf(someParamsModel.getChangedParameMapAll().get(string)));
            float saveValue = 0;
            // Default tolerance of 0.9 for CIRCLE_CORNER and RNGFND_TERRAIN, tightened to 0.1 for
            // SPRAY_FLOW_MU. An unknown name gets tolerance 0 against a saved value of 0.
            float differentValue = 0.9f;
            switch (string) {
                case "SPRAY_FLOW_MU":
                    saveValue = Float.valueOf(ParamEntity.getInstance(mContext).get_SPRAY_FLOW_MU());
                    differentValue = 0.1f;
                    break;
                case "CIRCLE_CORNER":
                    saveValue = Float.valueOf(ParamEntity.getInstance(mContext).get_CIRCLE_CORNER());
                    break;
                case "RNGFND_TERRAIN":
                    saveValue = Float.valueOf(ParamEntity.getInstance(mContext).get_RNGFND_TERRAIN());
                    break;
                default:
                    differentValue = 0;
                    break;
            }
            // A value within tolerance counts as confirmed. For example, CIRCLE_CORNER written as
            // 30 and stored as 29.5 differs by 0.5, which is at most 0.9, so it is dropped.
            // Removal waits until the loop ends so the key set is not changed while it is being
            // iterated.
            if (Math.abs(currentValue - saveValue) <= differentValue) {
                removeList.add(string);
            }
        }
        for (String s : removeList) {
            someParamsModel.getChangedParameMapAll().remove(s);
        }
        // Unconfirmed entries are written again; once none remain, success toast 8 is shown and
        // the model, the view and the writing flag are reset.
        if (someParamsModel.getChangedParameMapAll().size() > 0) {
            writeParameters();
        } else {
            mSomeParamsContractView.showToast(8);
            someParamsModel.getChangedParameMapAll().clear();
            someParamsModel.clearAllData();
            mSomeParamsContractView.invalidateExpandable();
            someParamsModel.setWriting(false);
        }
    }

    //校验完成
    private void checkWrite() {
        // Acts only on the call whose count equals the number of pending entries. It then cancels
        // the queued message 2 so the timed round does not also run.
        int index = someParamsModel.getChangedParameMapAll().size();
        if (index > 0) {
            indexParam++;
            if (indexParam == index) {
                indexParam = 0;
                handler.removeMessages(2);
                boolean same = true;
                for (String string : someParamsModel.getChangedParameMapAll().keySet()) {
                    // Names outside the three known parameters are compared against "0".
                    String saveString = "0";
                    switch (string) {
                        case "SPRAY_FLOW_MU":
                            saveString = ParamEntity.getInstance(mContext).get_SPRAY_FLOW_MU();
                            break;
                        case "CIRCLE_CORNER":
                            saveString = ParamEntity.getInstance(mContext).get_CIRCLE_CORNER();
                            break;
                        case "RNGFND_TERRAIN":
                            saveString = ParamEntity.getInstance(mContext).get_RNGFND_TERRAIN();
                            break;
                    }

                    try {
                        float saveValue = Float.valueOf(saveString);
                        float currentValue = Float.valueOf(String.valueOf(someParamsModel.getChangedParameMapAll().get(string)));
                        // The tolerance here is 2, wider than the per-round tolerances. For
                        // example, 30 written and "28.5" stored differs by 1.5, so that name
                        // passes.
                        if (!(Math.abs(currentValue - saveValue) > 2)) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // a value that differs or cannot be parsed counts as a mismatch
                    same = false;
                    break;
                }
                if (same) {
                    mSomeParamsContractView.showToast(8);
                } else {
                    mSomeParamsContractView.showToast(7);
                }
                // Whether or not every value matched, pending entries, model data and the writing
                // flag are all reset, so the next write starts clean.
                someParamsModel.getChangedParameMapAll().clear();
                someParamsModel.clearAllData();
                mSomeParamsContractView.invalidateExpandable();
                someParamsModel.setWriting(false);
            }
        }
    }


}
