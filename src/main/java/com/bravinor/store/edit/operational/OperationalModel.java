/*
 * Holds the operational screen's editing state in one process-wide instance. That state covers the
 * selected obstacle point, the selected waypoint and RTK file positions, the editing mode,
 * add-point and removal flags, upload clickability, point type and area. Callers obtain it through
 * getInstance and use plain accessors with no validation, so values persist across screens until
 * overwritten.
 */
package com.bravinor.store.edit.operational;

import com.bravinor.store.lib.com.mission.MissionReader;

public class OperationalModel {

    /**
     * Keeps construction inside the class, so callers go through getInstance.
     */
    private OperationalModel() {}


    /**
     * The position fields and pointType start at -1, which is never a valid list index, so readers
     * should test for it before indexing.
     */
    private int SelectedObstaclePosition = -1;//障碍物选择第几个点
    private int SelectedWayFilePosition = -1;//航点选择第几个文件
    private int SelectedRTKFilePosition = -1;//RTK选择第几个文件
    private int operationalType = 1;//1，文件编辑，2精准农业
    private boolean isAddPoint = false;//点击添加点
    private boolean isRemoveStateRight2 = false;//是否显示移除
    private int allPointStateRight2 = 0;//全部点选择状态
    private boolean clickableUpAndDownload = true;//点击上传航线文件
    private boolean isAddPointState = false;//添加完成点
    private int pointType = -1;//点的类型
    private double mu = 0;//亩数
    private MissionReader reader = MissionReader.getInstance();

    /**
     * sInstance is created when this holder class is first initialised, on the first getInstance
     * call; JVM class initialisation runs once even with concurrent callers.
     */
    private static class OperationalModelHolder {
        private static final OperationalModel sInstance = new OperationalModel();
    }

    public static OperationalModel getInstance() {
        return OperationalModelHolder.sInstance;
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

    /**
     * This setter, its getter, setPointType and getInstance are public; the other accessors are
     * package-private and callable only from com.bravinor.store.edit.operational.
     */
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

    void setAddPointState(boolean isAddPointState) {
        this.isAddPointState = isAddPointState;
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
