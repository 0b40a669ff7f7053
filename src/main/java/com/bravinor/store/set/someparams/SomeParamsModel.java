/*
 * Single shared store for the some-params screen. It holds two pairs of lists (all and task), a
 * map of changed parameter values, a writing flag and its own Flow built from the last one passed
 * in. The getters hand out the live collections. clearAllData empties only the four lists and
 * leaves the map, the flag and the Flow as they are.
 */
package com.bravinor.store.set.someparams;

import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SomeParamsModel {
    private boolean isWriting = false;
    private List<Map<String, Object>> childViewDataAll;
    private List<Map<String, Object>> childViewTask;
    private List<Object> childDataTask;
    private List<Object> childDataAll;

    private Map<String, Double> changedParameMapAll;
    /**
     * Null until setFlow is first called, so getFlow may return null.
     */
    private Flow flow;

    private SomeParamsModel() {
        childViewDataAll = new ArrayList<>();
        childViewTask = new ArrayList<>();
        childDataTask = new ArrayList<>();
        childDataAll = new ArrayList<>();
        changedParameMapAll = new HashMap<>();
    }

    private static class SomeParamsModelHolder{
        private static final SomeParamsModel someparamsModel = new SomeParamsModel();
    }

    /**
     * Package-private, unlike SensitivityModel.getInstance, so only classes in this package can
     * reach the instance.
     */
    static SomeParamsModel getInstance(){
        return SomeParamsModelHolder.someparamsModel;
    }

    public Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    public List<Map<String, Object>> getChildViewTask() {
        return childViewTask;
    }

    List<Map<String, Object>> getChildViewDataAll() {
        return childViewDataAll;
    }

    List<Object> getChildDataAll() {
        return childDataAll;
    }

    public List<Object> getChildDataTask() {
        return childDataTask;
    }


    void clearAllData(){
        childViewDataAll.clear();
        childViewTask.clear();
        childDataAll.clear();
        childDataTask.clear();

    }
    void setWriting(boolean writing) {
        isWriting = writing;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        // Keeps a new Flow built from the argument's eight getter values instead of the argument
        // object itself. A null argument throws NullPointerException at the first getter call.
        this.flow = new Flow(flow.getTime(),flow.getStartTime(),flow.getFlow(),flow.getFlowRate(),flow.getAcresValue(),
                flow.getYunwangData(),flow.getFlow2(),flow.getFlowrate2());
    }

    boolean isWriting() {
        return isWriting;
    }
}
