/*
 * Holds the shared state for the sensitivity settings as one lazily created instance. The state is
 * five pairs of lists, one pair each for roll, pitch, height, course and other, plus a map of
 * changed parameter values and a writing flag. The getters return the live lists themselves, so
 * callers fill and read them in place. clearAllData empties all ten lists but leaves the
 * changed-value map and the flag as they are.
 */
package com.bravinor.store.set.sensitivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensitivityModel {
    /**
     * Starts false and changes only through setWriting.
     */
    private boolean isWriting = false;

    /**
     * Created once and never cleared in this class, so its entries outlive clearAllData.
     */
    private Map<String, Double> changedParameMapAll;

    //所有显示组件      roll,pitch,height,course,other

    private List<Map<String, Object>> childViewDataRoll ;     //存放组件要用的数据
    private List<Map<String, Object>> childViewDataPitch ;
    private List<Map<String, Object>> childViewDataHeight ;
    private List<Map<String, Object>> childViewDataCourse ;
    private List<Map<String, Object>> childViewDataOther ;

    private List<Object> childDataRoll ;                      //获取该显示组件所需数据
    private List<Object> childDataPitch ;
    private List<Object> childDataHeight ;
    private List<Object> childDataCourse ;
    private List<Object> childDataOther ;


    private SensitivityModel() {
        changedParameMapAll = new HashMap<>();

        childViewDataRoll = new ArrayList<>();
        childViewDataPitch = new ArrayList<>();
        childViewDataHeight = new ArrayList<>();
        childViewDataCourse = new ArrayList<>();
        childViewDataOther = new ArrayList<>();

        childDataRoll = new ArrayList<>();
        childDataPitch = new ArrayList<>();
        childDataHeight = new ArrayList<>();
        childDataCourse = new ArrayList<>();
        childDataOther = new ArrayList<>();
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * single instance is created lazily and thread-safely without explicit locking.
     */
    private static class SensitivityModelHolder{
        private static final SensitivityModel sensitivityModel = new SensitivityModel();
    }

    public static SensitivityModel getInstance(){
        return SensitivityModelHolder.sensitivityModel;
    }

    /**
     * Package-private, and it returns the live map, so classes in this package add and remove
     * entries on it directly.
     */
    Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    public List<Map<String, Object>> getChildViewDataCourse() {
        return childViewDataCourse;
    }

    public List<Map<String, Object>> getChildViewDataHeight() {
        return childViewDataHeight;
    }

    public List<Map<String, Object>> getChildViewDataPitch() {
        return childViewDataPitch;
    }

    public List<Map<String, Object>> getChildViewDataRoll() {
        return childViewDataRoll;
    }

    public List<Map<String, Object>> getChildViewDataOther() {
        return childViewDataOther;
    }

    public List<Object> getChildDataCourse() {
        return childDataCourse;
    }

    public List<Object> getChildDataHeight() {
        return childDataHeight;
    }

    public List<Object> getChildDataPitch() {
        return childDataPitch;
    }

    public List<Object> getChildDataRoll() {
        return childDataRoll;
    }

    public List<Object> getChildDataOther() {
        return childDataOther;
    }

    /**
     * Clears in place instead of assigning new lists, so any list a caller already got from a
     * getter stays the same object and is seen as empty afterwards.
     */
    void clearAllData(){
        childViewDataRoll.clear();
        childViewDataPitch.clear();
        childViewDataHeight.clear();
        childViewDataCourse.clear();
        childViewDataOther.clear();

        childDataRoll.clear();
        childDataPitch.clear();
        childDataHeight.clear();
        childDataCourse.clear();
        childDataOther.clear();

    }
    void setWriting(boolean writing) {
        isWriting = writing;
    }

    boolean isWriting() {
        return isWriting;
    }
}
