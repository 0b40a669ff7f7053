/*
 * Holds the upload screen's UI state in one process-wide instance: selection positions, add and
 * remove modes, the operation type, the point type and an area value. The nested holder class
 * creates the instance lazily on the first getInstance call, and JVM class initialisation makes
 * that creation happen once. The fields themselves are plain and unsynchronised, so every caller
 * reads and writes the same values.
 */
package com.bravinor.store.edit.upload;

import com.bravinor.store.lib.com.mission.MissionReader;

public class MainUploadModel {

    private static class MainUploadModelHolder{
        private static final MainUploadModel sInstance=new MainUploadModel();
    }
    public static MainUploadModel getInstance(){
        return MainUploadModelHolder.sInstance;
    }
    /**
     * -1 means nothing is selected, so callers must check for it before using the value as a list
     * index.
     */
    private int SelectedObstaclePosition = -1;    // 当前选中的障碍物
    /**
     * Also -1 until a file is chosen in the dialog.
     */
    private int SelectedWayFilePosition = -1;    // Load File Dialog中 当前选中的文件
    private int SelectedRTKFilePosition = -1;    // Load File Dialog中 当前选中的文件
    private int operationalType = 1;

    /**
     * Taken from MissionReader's own singleton once, when this instance is built.
     */
    private MissionReader reader = MissionReader.getInstance();

    private boolean isAddPoint = false;

    private boolean isRemoveStateRight2 = false;
    private int allPointStateRight2 = 0;
    /**
     * Starts true, so the upload and download actions stay allowed until something sets it false.
     */
    private boolean clickableUpAndDownload = true;
    private boolean isAddPointState = false;
    private int pointType = -1;
    /**
     * Starts at 0 until setMu stores a computed area.
     */
    private double mu = 0;

    /**
     * Private, so getInstance is the only way to reach the shared object.
     */
    private MainUploadModel() {
    }

    int getOperationalType() {
        return operationalType;
    }

    void setOperationalType(int operationalType) {
        this.operationalType = operationalType;
    }

    boolean isRemoveStateRight2() {
        return isRemoveStateRight2;
    }

    void setRemoveStateRight2(boolean removeStateRight2) {
        isRemoveStateRight2 = removeStateRight2;
    }

    void setSelectedWayFilePosition(int selectedWayFilePosition) {
        SelectedWayFilePosition = selectedWayFilePosition;
    }

    int getSelectedWayFilePosition() {
        return SelectedWayFilePosition;
    }

    void setSelectedRTKFilePosition(int selectedRTKFilePosition) {
        SelectedRTKFilePosition = selectedRTKFilePosition;
    }

    int getSelectedRTKFilePosition() {
        return SelectedRTKFilePosition;
    }

    public void setAllPointStateRight2(int allPointStateRight2) {
        this.allPointStateRight2 = allPointStateRight2;
    }

    public int getAllPointStateRight2() {
        return allPointStateRight2;
    }

    int getSelectedObstaclePosition() {
        return SelectedObstaclePosition;
    }

    void setSelectedObstaclePosition(int selectedObstaclePosition) {
        SelectedObstaclePosition = selectedObstaclePosition;
    }

    void setClickableUpAndDownload(boolean clickableUpAndDownload) {
        this.clickableUpAndDownload = clickableUpAndDownload;
    }

    boolean isClickableUpAndDownload() {
        return clickableUpAndDownload;
    }

    void setAddPoint(boolean addPoint) {
        isAddPoint = addPoint;
    }

    boolean isAddPoint() {
        return isAddPoint;
    }

    void setAddPointState(boolean addPointState) {
        isAddPointState = addPointState;
    }

    boolean isAddPointState() {
        return isAddPointState;
    }

    int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    void setMu(double mu) {
        this.mu = mu;
    }

    double getMu() {
        return mu;
    }
}
