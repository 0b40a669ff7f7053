/*
 * Holds main-screen state behind one shared instance: flags for which panels are shown, arming and
 * background work, a display mode number, a storage and location permission list with its request
 * code, and a rolling list of the latest five text messages. It does no work beyond storing and
 * returning these values.
 */
package com.bravinor.store.main.main;

import android.Manifest;

import java.util.List;
import java.util.Vector;

public class MainModel {

    public MainModel() {

    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM runs that
     * initialisation once, so every getInstance call returns the same instance without explicit
     * locking.
     */
    private static class MainModelHolder {
        private static final MainModel sInstance = new MainModel();
    }

    static MainModel getInstance() {
        return MainModelHolder.sInstance;
    }

    private final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The getter returns this array itself, so a change made by one caller is seen by later
     * callers.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private boolean doInBackground = false;

    private boolean isFirstCheckLog = false;

    private boolean isArmed = false;

    private boolean isRTKShow = true;

    private boolean isEditShow = false;

    private boolean isSetShow = false;

    private boolean isVideoShow = true;

    private boolean isdisplay = false;

    /**
     * A plain int whose meaning is set by callers; it starts at 0.
     */
    private int showModel = 0;

    private final int VECTORMAX = 5;
    private Vector<String> loopVector = new Vector<>();

    // Keeps only the most recent VECTORMAX messages
    void addLoopVector(String txt){
        // With five messages A to E stored, adding F removes A at index 0 and appends F, leaving B
        // to F.
        if (loopVector.size() >= VECTORMAX){
            loopVector.remove(0);
        }
        loopVector.add(txt);
    }

    void clearLoopVector(){
        loopVector.clear();
    }

    List<String> getLoopVector() {
        // The sublist is backed by loopVector, not a copy; after loopVector changes size, using it
        // throws ConcurrentModificationException, so read it before the next add or clear.
        return loopVector.subList(0, loopVector.size());
    }

    int getREQUEST_EXTERNAL_STORAGE() {
        return REQUEST_EXTERNAL_STORAGE;
    }

    String[] getPERMISSIONS_STORAGE() {
        return PERMISSIONS_STORAGE;
    }

    void setDoInBackground(boolean doInBackground) {
        this.doInBackground = doInBackground;
    }

    boolean isDoInBackground() {
        return doInBackground;
    }

    void setFirstCheckLog(boolean firstCheckLog) {
        isFirstCheckLog = firstCheckLog;
    }

    boolean isFirstCheckLog() {
        return isFirstCheckLog;
    }

    void setArmed(boolean armed) {
        isArmed = armed;
    }

    public boolean isArmed() {
        return isArmed;
    }

    boolean isRTKShow() {
        return isRTKShow;
    }

    void setRTKShow(boolean RTKShow) {
        isRTKShow = RTKShow;
    }

    public boolean isSetShow() {
        return isSetShow;
    }

    public void setSetShow(boolean setShow) {
        isSetShow = setShow;
    }

    public void setVideoShow(boolean videoShow) {
        isVideoShow = videoShow;
    }

    public boolean isVideoShow() {
        return isVideoShow;
    }

    public boolean isdisplay() {
        return isdisplay;
    }

    public void setIsdisplay(boolean isdisplay) {
        this.isdisplay = isdisplay;
    }

    public boolean isEditShow() {
        return isEditShow;
    }

    public void setEditShow(boolean editShow) {
        isEditShow = editShow;
    }

    int getShowModel(){
        return showModel;
    }

    void setShowModel(int showModel){
        this.showModel = showModel;
    }

}
