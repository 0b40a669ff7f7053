/*
 * Holds, in one process-wide instance, the row data of the safety settings screen in six groups
 * (battery safety, deliver, medicine, flight, remote and other). Each group has a list of
 * view-data maps and a list of plain objects. The instance also holds a string-keyed map of
 * pending Double values and a flag that marks whether a write is pending. The getters return the
 * live lists themselves, so callers fill and read them in place, and clearAllData empties all
 * twelve group lists.
 */
package com.bravinor.store.set.safetys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafetyModel {

    /**
     * The holder class is initialised on the first call only, so the instance is created lazily,
     * and JVM class-initialisation locking makes that happen once even across threads.
     */
    public static SafetyModel getInstance() {
        return SafetyModelHolder.safetyModel;
    }

    private static class SafetyModelHolder {
        private static final SafetyModel safetyModel = new SafetyModel();
    }

    private boolean isWritting = false;//是否有待写入的参数
    /**
     * clearAllData leaves this map and isWritting untouched, so pending changes outlive a clear of
     * the row lists.
     */
    private Map<String, Double> changedParameMapAll = new HashMap<>();//存放需修改的参数

    private List<Map<String, Object>> childViewDataSafetyBattery = new ArrayList<>();
    private List<Map<String, Object>> childViewDataDeliver = new ArrayList<>();
    private List<Map<String, Object>> childViewDataMedicine = new ArrayList<>();
    private List<Map<String, Object>> childViewDataFlight = new ArrayList<>();
    private List<Map<String, Object>> childViewDataRemote = new ArrayList<>();
    private List<Map<String, Object>> childViewDataOther = new ArrayList<>();

    private List<Object> childDataSafetyBattery = new ArrayList<>();
    private List<Object> childDataDeliver = new ArrayList<>();
    private List<Object> childDataMedicine = new ArrayList<>();
    private List<Object> childDataFlight = new ArrayList<>();
    private List<Object> childDataRemote = new ArrayList<>();
    private List<Object> childDataOther = new ArrayList<>();

    public List<Map<String, Object>> getChildViewDataSafetyBattery() {
        return childViewDataSafetyBattery;
    }

    public List<Map<String, Object>> getChildViewDataFlight() {
        return childViewDataFlight;
    }

    public List<Object> getChildDataFlight() {
        return childDataFlight;
    }

    public List<Map<String, Object>> getChildViewDataDeliver() { return childViewDataDeliver; }

    public List<Map<String, Object>> getChildViewDataMedicine() { return childViewDataMedicine; }

    public List<Map<String, Object>> getChildViewDataRemote() { return childViewDataRemote; }

    public List<Map<String, Object>> getChildViewDataOther() { return childViewDataOther; }

    public List<Object> getChildDataSafetyBattery() {
        return childDataSafetyBattery;
    }

    public List<Object> getChildDataDeliver() {
        return childDataDeliver;
    }

    public List<Object> getChildDataMedicine() { return childDataMedicine; }

    public List<Object> getChildDataRemote() { return childDataRemote; }

    public List<Object> getChildDataOther() { return childDataOther; }

    public Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    /**
     * The lists are emptied, not replaced, so references handed out earlier stay valid and see the
     * empty state. The method is package-private, so only classes in this package can call it.
     */
    void clearAllData() {
        childViewDataSafetyBattery.clear();
        childViewDataDeliver.clear();
        childViewDataMedicine.clear();
        childViewDataFlight.clear();
        childViewDataRemote.clear();
        childViewDataOther.clear();
        childDataSafetyBattery.clear();
        childDataDeliver.clear();
        childDataMedicine.clear();
        childDataFlight.clear();
        childDataRemote.clear();
        childDataOther.clear();
    }

    public boolean isWritting() {
        return isWritting;
    }

    public void setWritting(boolean writting) {
        isWritting = writting;
    }
}
