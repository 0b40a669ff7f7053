/*
 * Holds calibration state shared across screens as a lazily created singleton: the current
 * per-channel readings, the min and max values, the parameters awaiting write confirmation, and
 * whether calibration is running.
 */
package com.bravinor.store.set.remotecontral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteContralModel {
    /**
     * Nine slots let lists and maps be indexed directly by channel numbers 1 to 8; slot 0 is
     * seeded but the polling loop reads only 1 to 8.
     */
    private final int LENGHT=9;
    private boolean startCalibration = false;
    private List<Short> textValueListMaxValue=new ArrayList<>(LENGHT);
    private List<Short> textValueListMinValue=new ArrayList<>(LENGHT);
    private Map<Integer, Short> rcChannelsMapOld =new HashMap<>(LENGHT);
    private Map<Integer, Short> rcChannelsMapTemp =new HashMap<>(LENGHT);
    private Map<String,Double> changedParameMapAll=new HashMap<>();



    private RemoteContralModel(){}

    public static RemoteContralModel getInstance() {
        return RemoteContralModelHolder.remoteContralModel;
    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class RemoteContralModelHolder {
        private static final RemoteContralModel remoteContralModel=new RemoteContralModel();
    }

    public List<Short> getTextValueListMaxValue() {
        return textValueListMaxValue;
    }

    public List<Short> getTextValueListMinValue() {
        return textValueListMinValue;
    }

    public Map<Integer, Short> getRcChannelsMapOld() {
        return rcChannelsMapOld;
    }

    public Map<Integer,Short> getRcChannelsMapTemp() {
        return rcChannelsMapTemp;
    }

    public Map<String, Double> getChangedParameMapAll() {
        return changedParameMapAll;
    }

    public boolean isStartCalibration() {
        return startCalibration;
    }

    public void setStartCalibration(boolean startCalibration) {
        this.startCalibration = startCalibration;
    }

    public int getLENGHT() {
        return LENGHT;
    }
}
