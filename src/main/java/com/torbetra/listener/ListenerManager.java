/*
 * Gives callers one shared object for adding, removing and clearing GGA, raw GGA, GSA, GST and
 * satellite listeners on the TorbetraService instance. getInstance creates the object on its first
 * call and returns the same one afterwards, and each set method forwards to the service's matching
 * add method.
 */
package com.torbetra.listener;

import com.torbetra.command.OnGGARawListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.command.OnGetGSAListener;
import com.torbetra.command.OnGetGSTListener;
import com.torbetra.network.TorbetraService;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin facade: every call is forwarded to the TorbetraService singleton, and the lists held here
 * are never used.
 */
public class ListenerManager {

    /**
     * Stays null until getInstance is first called.
     */
    private static ListenerManager mListenerManager;
    private List<OnSatelliteListener> mOnSatelliteListeners = new ArrayList<OnSatelliteListener>();
    private List<OnGetGGAListener> onGetGGAListeners = new ArrayList<OnGetGGAListener>();
    private List<OnGGARawListener> mOnGGARawListeners = new ArrayList<OnGGARawListener>();
    private List<OnGetGSTListener> mOnGetGSTListeners = new ArrayList<OnGetGSTListener>();
    private List<OnGetGSAListener> mOnGetGSAListeners = new ArrayList<OnGetGSAListener>();

    public static ListenerManager getInstance() {
        if (mListenerManager == null) {
            mListenerManager = new ListenerManager();
        }
        return mListenerManager;
    }

    public void clearGetGGAListener() {
        TorbetraService.getTorbetraService().clearGetGGAListener();
    }

    public void clearOnGGARawListener() {
        TorbetraService.getTorbetraService().clearOnGGARawListener();
    }

    public void clearOnGetGSAListener() {
        TorbetraService.getTorbetraService().clearOnGetGSAListener();
    }

    public void clearOnGetGSTListener() {
        TorbetraService.getTorbetraService().clearOnGetGSTListener();
    }

    /**
     * The service side drops the On prefix for satellite listeners: clearSatelliteListener,
     * addSatelliteListener, removeSatelliteListener.
     */
    public void clearOnSatelliteListener() {
        TorbetraService.getTorbetraService().clearSatelliteListener();
    }

    public void removeOnGGARawListener(OnGGARawListener oggarl) {
        TorbetraService.getTorbetraService().removeOnGGARawListener(oggarl);
    }

    public void removeOnGetGGAListener(OnGetGGAListener ggal) {
        // The service's GGA methods are named removeGetGGAListener and addGetGGAListener, without
        // the On prefix used here.
        TorbetraService.getTorbetraService().removeGetGGAListener(ggal);
    }

    public void removeOnGetGSAListener(OnGetGSAListener ggal) {
        TorbetraService.getTorbetraService().removeOnGetGSAListener(ggal);

    }

    public void removeOnGetGSTListener(OnGetGSTListener l) {
        TorbetraService.getTorbetraService().removeOnGetGSTListener(l);
    }

    public void removeOnSatelliteListener(OnSatelliteListener osl) {
        TorbetraService.getTorbetraService().removeSatelliteListener(osl);
    }

    /**
     * Named set, but forwards to the service's add method.
     */
    public void setOnGGARawListener(OnGGARawListener oggarl) {
        TorbetraService.getTorbetraService().addOnGGARawListener(oggarl);
    }

    public void setOnGetGGAListener(OnGetGGAListener ggal) {
        TorbetraService.getTorbetraService().addGetGGAListener(ggal);
    }

    public void setOnGetGSAListener(OnGetGSAListener ggal) {
        TorbetraService.getTorbetraService().addOnGetGSAListener(ggal);
    }

    public void setOnGetGSTListener(OnGetGSTListener l) {
        TorbetraService.getTorbetraService().addOnGetGSTListener(l);
    }

    public void setOnSatelliteListener(OnSatelliteListener osl) {
        TorbetraService.getTorbetraService().addSatelliteListener(osl);
    }
}
