/*
 * Keeps nine groups, each as a pair of lists: one of row maps for display and one of raw row
 * values, matched by name. The getters return the live lists and map, not copies, so whoever fills
 * or edits them changes what every other caller sees. A reload is expected to empty the groups
 * through clearAllData before filling them again.
 */
package com.bravinor.store.set.agriculture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton holding the agriculture screen's group lists and pending parameter
 * edits.
 */
public class AgricultureModel {

    /**
     * The holder class is initialised by the JVM on the first call, so the instance is created
     * lazily and exactly once, without locking.
     */
    public static AgricultureModel getInstance() {
        return AgricultureModelHolder.agricultureModel;
    }

    private static class AgricultureModelHolder {
        private static final AgricultureModel agricultureModel = new AgricultureModel();
    }

    private boolean isWriting = false;//是否有待写入的参数
    /**
     * A second put with the same key replaces the earlier value, so only the latest edit per key
     * is kept.
     */
    private Map<String, Double> changedParameMapAll = new HashMap<>();//存放需修改的参数

    /**
     * Display rows per group, one map per child row; each has a raw-value partner list in the
     * block below.
     */
    private List<Map<String, Object>> childViewDataGeneral = new ArrayList<>();
    private List<Map<String, Object>> childViewDataAB = new ArrayList<>();
    private List<Map<String, Object>> childViewDataHold = new ArrayList<>();
    private List<Map<String, Object>> childViewDataAutonomous = new ArrayList<>();
    private List<Map<String, Object>> childViewDataFlow = new ArrayList<>();
    private List<Map<String, Object>> childViewDataLevel = new ArrayList<>();
    private List<Map<String, Object>> childViewDataPump = new ArrayList<>();
    private List<Map<String, Object>> childViewObsRadar = new ArrayList<>();
    private List<Map<String, Object>> childViewImitRadar = new ArrayList<>();

    /**
     * Raw row values per group, each matched by name with a display list above; clearAllData
     * empties both kinds together.
     */
    private List<Object> childDataGeneral = new ArrayList<>();
    private List<Object> childDataAB = new ArrayList<>();
    private List<Object> childDataHold = new ArrayList<>();
    private List<Object> childDataAutonomous = new ArrayList<>();
    private List<Object> childDataFlow = new ArrayList<>();
    private List<Object> childDataLevel = new ArrayList<>();
    private List<Object> childDataPump = new ArrayList<>();
    private List<Object> childObsRadar = new ArrayList<>();
    private List<Object> childImitRadar = new ArrayList<>();

    /**
     * Every getter returns the field itself, so additions and removals made through it are shared
     * by all users of the singleton.
     */
    public List<Map<String, Object>> getChildViewDataGeneral() { return childViewDataGeneral; }

    public List<Map<String, Object>> getChildViewDataAB() { return childViewDataAB; }

    public List<Map<String, Object>> getChildViewDataHold() { return childViewDataHold; }

    public List<Map<String, Object>> getChildViewDataAutonomous() { return childViewDataAutonomous; }

    public List<Map<String, Object>> getChildViewDataFlow() { return childViewDataFlow; }

    public List<Map<String, Object>> getChildViewDataLevel() { return childViewDataLevel; }

    public List<Map<String, Object>> getChildViewDataPump() { return childViewDataPump; }

    public List<Map<String, Object>> getChildViewObsRadar() { return childViewObsRadar; }

    public List<Map<String, Object>> getChildViewImitRadar() { return childViewImitRadar; }

    public List<Object> getChildDataGeneral() { return childDataGeneral; }

    public List<Object> getChildDataAB() { return childDataAB; }

    public List<Object> getChildDataHold() { return childDataHold; }

    public List<Object> getChildDataAutonomous() { return childDataAutonomous; }

    public List<Object> getChildDataFlow() { return childDataFlow; }

    public List<Object> getChildDataLevel() { return childDataLevel; }

    public List<Object> getChildDataPump() { return childDataPump; }

    public List<Object> getChildObsRadar() { return childObsRadar; }

    public List<Object> getChildImitRadar() { return childImitRadar; }

    /**
     * Returns the live map, so callers add, read and clear pending edits on it directly.
     */
    public Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    /**
     * Empties every group list; pending edits and the writing flag stay.
     */
    void clearAllData() {
        // The lists are emptied in place, not replaced, so references handed out earlier by the
        // getters stay valid and see the cleared state.
        childViewDataGeneral.clear();
        childViewDataAB.clear();
        childViewDataHold.clear();
        childViewDataAutonomous.clear();
        childViewDataFlow.clear();
        childViewDataLevel.clear();
        childViewDataPump.clear();
        childViewObsRadar.clear();
        childViewImitRadar.clear();
        childDataGeneral.clear();
        childDataAB.clear();
        childDataHold.clear();
        childDataAutonomous.clear();
        childDataFlow.clear();
        childDataLevel.clear();
        childDataPump.clear();
        childObsRadar.clear();
        childImitRadar.clear();
    }

    public boolean isWriting() {
        return isWriting;
    }

    public void setWriting(boolean writing) {
        isWriting = writing;
    }
}
