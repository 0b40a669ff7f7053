/*
 * Holds the calibration screen's shared state in one process-wide instance, which the holder class
 * creates lazily on the first getInstance call. It keeps five pairs of lists, one per section: a
 * view-data list of string-keyed maps and a data list. It also keeps scalar progress fields, an
 * int array and a map of changed parameters. Getters hand out the live lists, so callers fill and
 * read them in place. clearAllData empties the lists but leaves every other field as it was.
 */
package com.bravinor.store.set.calibrations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalibrationModel {
    /**
     * Both start at 0 and change only through their setters; clearAllData does not reset them.
     */
    private int calibrationType = 0;
    private int AccCalStep = 0;
    private int msgNumber;

    private boolean isMsg2BtDelay = false;

    /**
     * Null until setChangle is called; the getter returns the stored array itself, so changes made
     * through it show in the model.
     */
    private int[] changle;

    /**
     * Survives clearAllData, which empties only the ten lists, so entries stay until a caller
     * removes them through the returned map.
     */
    private Map<String, Double> changedParameMapAll = new HashMap<>();

    private List<Map<String, Object>> childViewDataAcceleration = new ArrayList<>();
    private List<Map<String, Object>> childViewDataHorizontaal = new ArrayList<>();
    private List<Map<String, Object>> childViewDataBalance= new ArrayList<>();
    private List<Map<String, Object>> childViewDataCompass = new ArrayList<>();
    private List<Map<String, Object>> childViewDataFlow = new ArrayList<>();

    private List<Object> childDataAcceleration = new ArrayList<>();
    private List<Object> childDataHorizontaal = new ArrayList<>();
    private List<Object> childDataBalance= new ArrayList<>();
    private List<Object> childDataCompass = new ArrayList<>();
    private List<Object> childDataFlow = new ArrayList<>();

    public static CalibrationModel getInstance(){
        return CalibrationModelHolder.calibrationModel;
    }

    /**
     * The JVM loads this class only when getInstance first touches it, which gives lazy,
     * thread-safe creation without explicit locking.
     */
    private static class CalibrationModelHolder {
        private static final CalibrationModel calibrationModel = new CalibrationModel();
    }

    private CalibrationModel() {}

    public List<Map<String, Object>> getChildViewDataAcceleration() {
        return childViewDataAcceleration;
    }

    public List<Map<String, Object>> getChildViewDataHorizontaal() {
        return childViewDataHorizontaal;
    }

    public List<Map<String, Object>> getChildViewDataBalance() {
        return childViewDataBalance;
    }

    public List<Map<String, Object>> getChildViewDataCompass() {
        return childViewDataCompass;
    }

    public List<Map<String, Object>> getChildViewDataFlow() {
        return childViewDataFlow;
    }

    public List<Object> getChildDataFlow() {
        return childDataFlow;
    }

    public List<Object> getChildDataAcceleration() {
        return childDataAcceleration;
    }

    public List<Object> getChildDataHorizontaal() {
        return childDataHorizontaal;
    }

    public List<Object> getChildDataBalance() {
        return childDataBalance;
    }

    public List<Object> getChildDataCompass() {
        return childDataCompass;
    }

    Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    /**
     * Empties all ten lists in place, so list references callers took from the getters stay valid
     * and now see empty lists.
     */
    void clearAllData(){
        childViewDataAcceleration.clear();
        childViewDataHorizontaal.clear();
        childViewDataBalance.clear();
        childViewDataCompass.clear();
        childDataAcceleration.clear();
        childDataHorizontaal.clear();
        childDataBalance.clear();
        childDataCompass.clear();
        childDataFlow.clear();
        childViewDataFlow.clear();
    }

    int getCalibrationType() {
        return calibrationType;
    }

    void setCalibrationType(int calibrationType) {
        this.calibrationType = calibrationType;
    }

    int getAccCalStep() {
        return AccCalStep;
    }

    void setAccCalStep(int accCalStep) {
        AccCalStep = accCalStep;
    }

    int getMsgNumber() {
        return msgNumber;
    }

    void setMsgNumber(int msgNumber) {
        this.msgNumber = msgNumber;
    }

    int[] getChangle() {
        return changle;
    }

    void setChangle(int[] changle) {
        this.changle = changle;
    }

    public boolean isMsg2BtDelay() {
        return isMsg2BtDelay;
    }

    public void setMsg2BtDelay(boolean msg2BtDelay) {
        isMsg2BtDelay = msg2BtDelay;
    }
}
