/*
 * Holds the process-wide row data for the system-settings screen as a lazily created singleton.
 * Each group keeps two position-aligned lists, one of row-description maps and one of row values.
 * Callers change the returned lists directly, because there are no setters.
 */
package com.bravinor.store.set.systems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemModel {
    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization guarantees that the creation happens once.
     */
    private static class SystemModelHolder {
        private static final SystemModel systemModel = new SystemModel();
    }

    static SystemModel getInstance() {
        return SystemModelHolder.systemModel;
    }

    private Map<String, Double> changedParameMapAll = new HashMap<>();

    private List<Object> childDataDetail = new ArrayList<>();

    private List<Object> childDataSystemSettings = new ArrayList<>();

    private List<Object> childDataOther = new ArrayList<>();

    private List<Map<String, Object>> childViewDataSystemSettings = new ArrayList<>();

    private List<Map<String, Object>> childViewDataDetail = new ArrayList<>();

    private List<Map<String, Object>> childViewDataOther = new ArrayList<>();

    public Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    /**
     * Clears only the system-settings and detail lists; the Other lists and the changed-parameter
     * map keep their contents.
     */
    void clearAllData() {
        childViewDataSystemSettings.clear();
        childViewDataDetail.clear();
        childDataSystemSettings.clear();
        childDataDetail.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are seen by every user
     * of the singleton.
     */
    public List<Map<String, Object>> getChildViewDataSystemSettings() {
        return childViewDataSystemSettings;
    }

    public List<Map<String, Object>> getChildViewDataOther() {
        return childViewDataOther;
    }

    public List<Map<String, Object>> getChildViewDataDetail() {
        return childViewDataDetail;
    }

    public List<Object> getChildDataSystemSettings() {
        return childDataSystemSettings;
    }

    public List<Object> getChildDataOther() {
        return childDataOther;
    }

    public List<Object> getChildDataDetail() {
        return childDataDetail;
    }
}
