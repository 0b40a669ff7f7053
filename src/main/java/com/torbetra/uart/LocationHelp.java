/*
 * Keeps one shared object that picks an enabled location provider and holds lists of
 * connect-status, GPS, receive and disconnect listeners that other code registers. connectSystem
 * chooses a provider through initLocation, retrying if none was chosen yet, and hands a
 * ConnectLocationTask built with this object to the task manager. disconnectSystem detaches the
 * three system listeners, empties the receive list, then notifies disconnect listeners and finally
 * status listeners. The connected flag and status value live here and are read through their
 * getters. removeUpdateListener uses the manager that initLocation stores, and the constructor
 * runs initLocation first.
 */
package com.torbetra.uart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.torbetra.bluetooth.OnConnectStatusListener;
import com.torbetra.bluetooth.OnDisConnectedListener;
import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.bluetooth.OnReceiveListener;
import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelp {
	Context mContext;
	/**
	 * Single shared instance, created on the first getLocationHelp call and never reset here.
	 */
	private static LocationHelp mLocationHelp;
	
	private LocationHelp(Context context){
		mContext = context;
		initLocation();
	}
	
	/**
	 * Creates the instance with the given context on the first call only; later calls ignore their
	 * argument, so the first caller's context is the one kept.
	 */
	public static LocationHelp getLocationHelp(Context context){
		if(mLocationHelp == null){
			mLocationHelp = new LocationHelp(context);
		}
		return mLocationHelp;
	}
	
	/**
	 * True only when the package manager reports PERMISSION_GRANTED for this app's own package.
	 */
	public static boolean checkPermissionGranted(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
	
	/**
	 * True when either provider is enabled, e.g. GPS off and network on gives true; only both off
	 * gives false.
	 */
	public static boolean isOPen(Context context) {
        LocationManager locationManager 
                                 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 地理位置提供者
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        L.e("LocationHelp isOPen-gps--"+gps);
        L.e("LocationHelp isOPen-network--"+network);
        if (gps || network) {
            return true;
        }
        return false;
    }
	
	/**
	 * Opens the system location-source settings screen; the context must be able to start an
	 * activity.
	 */
	public static void openGPS(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         context.startActivity(intent);
    }

    /**
     * Each add method below checks contains first, so a listener registered twice still has one
     * entry and is notified once.
     */
    List<OnConnectStatusListener> mConnectStatusListeners = new ArrayList<OnConnectStatusListener>();;
    List<OnGpsConnectedListener> mListeners = new ArrayList<OnGpsConnectedListener>();;
    List<OnReceiveListener> mReceiveListeners = new ArrayList<OnReceiveListener>();
    
    List<OnDisConnectedListener> mDisConnectedListeners = new ArrayList<OnDisConnectedListener>();
    
    /**
     * Starts as Disconnected, so a disconnect before any status change notifies no status
     * listener.
     */
    BtConnectStatus mBtConnectStatus = BtConnectStatus.Disconnected;

    /**
     * Returns false only for null; a listener already present still gives true without a second
     * entry.
     */
    public boolean addOnConnectStatusListener(OnConnectStatusListener listener) {
        boolean result = true;
        if (null != listener) {
            if (!mConnectStatusListeners.contains(listener))
                mConnectStatusListeners.add(listener);
        } else
            result = false;
        return result;
    }
    /**
     * Same result rule as addOnConnectStatusListener: false only for null, true for a duplicate.
     */
    public boolean addOnDisConnectedListener(OnDisConnectedListener listener) {
        boolean result = false;
        if (null != listener){
            if (!mDisConnectedListeners.contains(listener))
            	mDisConnectedListeners.add(listener);
            result= true;
        } 
        return result;
    }
    
    public boolean addOnGpsConnectedListener(OnGpsConnectedListener listener){
    	boolean result = true;
        if (null != listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
                L.i("LocationHelp==" + "addOnGpsConnectedListener");
            }
        } else
            result = false;
        return result;
    }


    /**
     * Unlike the other add methods this returns nothing, and a null listener is ignored without
     * notice.
     */
    public void addOnReceiveListener(OnReceiveListener listener) {
        if (null != listener) {
            if (!mReceiveListeners.contains(listener))
                mReceiveListeners.add(listener);
        }
    }
    /**
     * Clearing only empties the list; no listener is told.
     */
    public void clearOnConnectStatusListener() {
        mConnectStatusListeners.clear();
    }
    
    public void clearOnDisConnectedListener() {
    	mDisConnectedListeners.clear();
    }

    public void clearOnGpsConnectedListener(){
        mListeners.clear();
        L.i("LocationHelp==" + "clearOnGpsConnectedListener");
    }

    public void clearOnReceiveListener() {
        mReceiveListeners.clear();
    }
    
    /**
     * A null provider means no enabled provider was found before, so initLocation is retried in
     * case one has been enabled since. Returns true once a provider exists and the task is handed
     * over; this method does not set the connected flag itself.
     */
    public boolean connectSystem() {
    	L.e("LocationHelp connectSystem--0");
        boolean result = false;
        if(provider == null){
        	L.e("LocationHelp connectSystem--provider == null");
        	initLocation();
        }
        if(provider != null){
        	L.e("LocationHelp connectSystem--provider != null");
        	result = true;
            TaskManager.getInstance().async(new ConnectLocationTask(this));
        }
        L.e("LocationHelp connectSystem--1");
        return result;
    }
    
    /**
     * System updates are removed first, then receive listeners dropped, so no more data reaches
     * them while the disconnect callbacks run.
     */
    public void disconnectSystem() {
    	removeUpdateListener();
    	clearOnReceiveListener();
        // Size is read once; an exception from one disconnect listener is logged and the loop goes
        // on to the next.
        int size = mDisConnectedListeners.size();
        for (int i = 0; i < size; ++i) {
            try {
            	mDisConnectedListeners.get(i).onDisConnected();
            } catch (Exception e) {
                Logger.append(e);
                L.e(e);
            }
        }

        if (null != mConnectStatusListeners) {
            // Computed once before the loop so every listener sees the same decision. E.g. status
            // Connected: each non-null listener gets Disconnected, then the status is stored;
            // status already Disconnected: no calls and no change.
            boolean statusChanged = mBtConnectStatus != BtConnectStatus.Disconnected;
            // Walks from the end of the list; an exception from one listener is dropped and
            // earlier entries are still tried.
            for (int i = mConnectStatusListeners.size() - 1; i >= 0; --i) {
                try {
                    if (null != mConnectStatusListeners.get(i)) {
                        // Every listener is notified while the status is not Disconnected; the
                        // status is set once all have been told.
                        if (statusChanged) {
                            mConnectStatusListeners.get(i).OnConnectStatus(BtConnectStatus.Disconnected);
                            L.e("LocationHelp==" + "ConnectStatusListener==Disconnected");
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            if (statusChanged) {
                setBtConnectStatus(BtConnectStatus.Disconnected);
            }
        }
    }
    
    public BtConnectStatus getBtConnectStatus() {
        return mBtConnectStatus;
    }

    /**
     * Name of the chosen provider; stays null until initLocation finds an enabled GPS or network
     * provider, and connectSystem treats null as the cue to retry.
     */
    String provider;
    LocationManager locationManager;
	/**
	 * Prefers GPS over network among the providers enabled right now. The manager is stored before
	 * the provider check, so removeUpdateListener can use it even when none is found; in that case
	 * provider keeps its earlier value, null on the first run.
	 */
	public void initLocation(){
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providerList = locationManager.getProviders(true);
		if (providerList.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			L.i("No location provider to use");
			return;
		}
		// The last known fix is only logged; nothing from it is stored.
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			String result = "latitude is " + location.getLatitude() + "\n"
					+ "longitude is " + location.getLongitude();
			L.i(result + "");
		}
	}
    
    private boolean isConnected;
    public boolean isConnected(){
    	return isConnected; 
    }
    
    /**
     * Each remove method returns List.remove's result, false when the listener was not present;
     * only removeOnReceiveListener checks for null first.
     */
    public boolean removeOnConnectStatusListener(OnConnectStatusListener listener) {
    	return mConnectStatusListeners.remove(listener);
    }
    
    public boolean removeOnDisConnectedListener(OnDisConnectedListener listener) {
    	return mDisConnectedListeners.remove(listener);
    }
    
    public boolean removeOnGpsConnectedListener(OnGpsConnectedListener listener){
    	L.i("LocationHelp==" + "removeOnGpsConnectedListener:"+listener);
    	return mListeners.remove(listener);
    }
    
    public boolean removeOnReceiveListener(OnReceiveListener listener) {
        boolean result = false;
        if (null != listener) {
            result = mReceiveListeners.remove(listener);
        }
        return result;
    }
    
    /**
     * Field initialisers run before the constructor body, so these three exist before initLocation
     * and are the same objects removeUpdateListener later detaches.
     */
    LocationListener locationListener = new LocationChangeListener(this);
    GpsStatus.NmeaListener nmeaListener = new NmeaDataListener(this);
    GpsStatus.Listener statusListener = new GpsStatusWatcher(this);
    /**
     * Detaches all three system listeners from the stored manager and clears the connected flag.
     */
    public void removeUpdateListener() {
    	locationManager.removeUpdates(locationListener);
    	locationManager.removeGpsStatusListener(statusListener);
    	locationManager.removeNmeaListener(nmeaListener);
        setIsConnected(false);
    }
    
    public void setBtConnectStatus(BtConnectStatus btConnectStatus) {
        this.mBtConnectStatus = btConnectStatus;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
