/*
 * Holds one process-wide set of frame settings: install direction indexes, attitude angle,
 * compass, GPS, RTK and INS offsets, a writing flag and a map of changed parameters. A single
 * instance is built on first call to getInstance and shared by all callers, so values set on one
 * screen persist until changed. No method validates input; setters store values as given.
 */
package com.bravinor.store.set.frame;

import java.util.HashMap;
import java.util.Map;

public class FrameModel {

    private int installationDirection = 0;
    private int rtkinstallDirecation = 0;

    /**
     * Starting values until a setter overwrites them; only the code here sets them.
     */
    private float attitudeAngle = 35.0f;
    private float compass = -21.0f;
    private float gpsX = 0.0f;
    private float gpsY = 0.0f;
    private float rtkX = 0.0f;
    private float rtkY = 0.0f;
    private float insX = 0.0f;
    private float insY = 0.0f;

    /**
     * Fixed option tables; the getters return these same arrays, not copies.
     */
    private final int[] DIRECTION = new int[]{0, 2, 6};
    private final int[] RTKINSTALL = new int[]{90, 45, 60};
    /**
     * Plain field with no synchronization; callers set and read it to track a write in progress.
     */
    private boolean isWriting = false;

    /**
     * Keyed by name with Double values; filled by callers through the package-private getter,
     * since nothing here adds entries.
     */
    private Map<String, Double> changedParameMapAll;

    /**
     * Private so that the holder below is the only place an instance is created.
     */
    private FrameModel() {
        changedParameMapAll = new HashMap<>();
    }

    /**
     * The JVM initialises this nested class on the first getInstance call, giving lazy, once-only
     * construction without explicit locking.
     */
    private static class FrameModelHolder{
        private final static FrameModel frameModel = new FrameModel();
    }

    public static FrameModel getInstance(){
        return FrameModelHolder.frameModel;
    }

    /**
     * Returns the live map itself, so edits by callers in this package change the shared state.
     */
    Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    public void setAttitudeAngle(float attitudeAngle) {
        this.attitudeAngle = attitudeAngle;
    }

    public void setCompass(float compass) {
        this.compass = compass;
    }

    public void setGpsX(float gpsX) {
        this.gpsX = gpsX;
    }

    public void setGpsY(float gpsY) {
        this.gpsY = gpsY;
    }

    public void setRtkX(float rtkX) {
        this.rtkX = rtkX;
    }

    public void setRtkY(float rtkY) {
        this.rtkY = rtkY;
    }

    public void setInsX(float insX) {
        this.insX = insX;
    }

    public void setInsY(float insY) {
        this.insY = insY;
    }

    public float getCompass() {
        return compass;
    }

    public float getAttitudeAngle() {
        return attitudeAngle;
    }

    public float getGpsX() {
        return gpsX;
    }

    public float getGpsY() {
        return gpsY;
    }

    public float getRtkX() {
        return rtkX;
    }

    public float getRtkY() {
        return rtkY;
    }

    public float getInsX() {
        return insX;
    }

    public float getInsY() {
        return insY;
    }

    public void setInstallationDirection(int installationDirection) {
        this.installationDirection = installationDirection;
    }

    public void setRtkinstallDirecation(int rtkinstallDirecation) {
        this.rtkinstallDirecation = rtkinstallDirecation;
    }

    public int getInstallationDirection() {
        return installationDirection;
    }

    public int getRtkinstallDirecation() {
        return rtkinstallDirecation;
    }

    public int[] getDIRECTION() {
        return DIRECTION;
    }

    public int[] getRTKINSTALL() {
        return RTKINSTALL;
    }

    public void setWriting(boolean writing) {
        isWriting = writing;
    }

    public boolean isWriting() {
        return isWriting;
    }
}
