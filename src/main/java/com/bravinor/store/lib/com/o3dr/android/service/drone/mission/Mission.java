/*
 * Keeps an ordered, mutable list of mission items, plus radius, isCircle and index fields used
 * when the list describes an obstacle area. getMissionItems returns the live list, so changes made
 * through it change this Mission, and update replaces the whole contents in one step.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of mission items. An obstacle area is also kept as a Mission: isCircle is 1 for
 * a round obstacle of the given radius, and index is the obstacle's number.
 */
public class Mission {

    /**
     * Final and never replaced, so a list taken from getMissionItems stays attached across update
     * and clear.
     */
    private final List<MissionItem> missionItems = new ArrayList<>();
    private float radius;
    private int isCircle;
    private int index;

    public Mission() {
    }

    public List<MissionItem> getMissionItems() {
        return missionItems;
    }

    public MissionItem getMissionItem(int index) {
        // ArrayList throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return missionItems.get(index);
    }

    public void addMissionItem(MissionItem missionItem) {
        missionItems.add(missionItem);
    }

    public void addMissionItem(int index, MissionItem missionItem) {
        missionItems.add(index, missionItem);
    }

    public void removeMissionItem(MissionItem missionItem) {
        // Removes the first matching item; MissionItem and its subclasses do not override equals,
        // so matching is by identity.
        missionItems.remove(missionItem);
    }

    public MissionItem removeMissionItem(int index) {
        return missionItems.remove(index);
    }

    /**
     * Replaces every item with the given ones, in their order.
     */
    public void update(List<MissionItem> items) {
        // The copy lets this Mission's own list be passed in: without it, clear would empty the
        // source before addAll ran.
        List<MissionItem> copy = new ArrayList<>(items);
        missionItems.clear();
        missionItems.addAll(copy);
    }

    public void clear() {
        missionItems.clear();
    }

    public int size() {
        return missionItems.size();
    }

    public boolean isEmpty() {
        return missionItems.isEmpty();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getIsCircle() {
        return isCircle;
    }

    public void setIsCircle(int isCircle) {
        this.isCircle = isCircle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
