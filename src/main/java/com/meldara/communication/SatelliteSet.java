/*
 * Keeps satellite records in five separate lists, one per constellation. clearAll empties them,
 * and clone produces a copy whose lists and records are independent of the source.
 */
package com.meldara.communication;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Satellites grouped by constellation into five lists.
 */
class SatelliteSet implements Serializable, Cloneable {

    public ArrayList<SatelliteInfo> gpsSatellites = new ArrayList<>();

    public ArrayList<SatelliteInfo> sbasSatellites = new ArrayList<>();

    public ArrayList<SatelliteInfo> glonassSatellites = new ArrayList<>();

    public ArrayList<SatelliteInfo> galileoSatellites = new ArrayList<>();

    public ArrayList<SatelliteInfo> beidouSatellites = new ArrayList<>();

    /**
     * Empties the existing lists in place, so any code holding a reference to one of them also
     * sees it empty.
     */
    public final void clearAll() {
        gpsSatellites.clear();
        sbasSatellites.clear();
        glonassSatellites.clear();
        galileoSatellites.clear();
        beidouSatellites.clear();
    }

    /**
     * Builds fresh lists and copies every SatelliteInfo with copy, so changing the clone's lists
     * or records never reaches this set. Records in a list keep their original order.
     */
    @Override
    public Object clone() {
        ArrayList<SatelliteInfo> gpsList = new ArrayList<>();
        ArrayList<SatelliteInfo> sbasList = new ArrayList<>();
        ArrayList<SatelliteInfo> glonassList = new ArrayList<>();
        ArrayList<SatelliteInfo> galileoList = new ArrayList<>();
        ArrayList<SatelliteInfo> beidouList = new ArrayList<>();
        for (SatelliteInfo sat : gpsSatellites) {
            gpsList.add(sat.copy());
        }
        for (SatelliteInfo sat : sbasSatellites) {
            sbasList.add(sat.copy());
        }
        for (SatelliteInfo sat : glonassSatellites) {
            glonassList.add(sat.copy());
        }
        for (SatelliteInfo sat : galileoSatellites) {
            galileoList.add(sat.copy());
        }
        for (SatelliteInfo sat : beidouSatellites) {
            beidouList.add(sat.copy());
        }
        SatelliteSet set = new SatelliteSet();
        set.glonassSatellites = glonassList;
        set.gpsSatellites = gpsList;
        set.sbasSatellites = sbasList;
        set.galileoSatellites = galileoList;
        set.beidouSatellites = beidouList;
        return set;
    }


}
