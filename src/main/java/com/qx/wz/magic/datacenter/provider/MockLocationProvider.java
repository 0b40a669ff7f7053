/*
 * Relays the platform GPS provider's fixes and NMEA sentences to the caller's LocationCallback
 * without further processing. init copies Options into inherited fields, stores the callback and
 * gets the LocationManager from the application context. requestLocationUpdate registers this
 * object for 1000 ms GPS updates along with the NMEA listener, and removeLocationUpdate
 * unregisters both. Each fix becomes a QxLocation tagged with provider "mock" and an extras flag
 * of 0. close only drops the LocationManager reference.
 */
package com.qx.wz.magic.datacenter.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.ObjectUtil;

public final class MockLocationProvider extends AbLocationProvider implements LocationListener{

    private static volatile MockLocationProvider instance = null;
    private LocationManager locationManager;
    private String providerName = "mock";
    private OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // Sentences pass through unchanged and are dropped while no callback is set.
            if (ObjectUtil.nonNull(mLocationCallback)) {
                mLocationCallback.onNmeaSentence(message);
            }
        }
    };

    private MockLocationProvider() {

    }

    /**
     * Double-checked lazy singleton; the private constructor leaves getInstance as the only way to
     * get an instance.
     */
    public static MockLocationProvider getInstance() {
        if(instance == null) {
            synchronized (MockLocationProvider.class) {
                if(instance == null) {
                    instance = new MockLocationProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(ProviderBuilder providerBuilder) {
        Logger.d("MockLocationProvider init");
        Options options = providerBuilder.options;
        // With null options the inherited fields keep their earlier values, and mContext must
        // already be set for the lookup below.
        if (options != null) {
            mContext = options.getContext();
            mAppKey = options.getAppKey();
            mAppSecret = options.getAppSecret();
            mDeviceId = options.getDeviceId();
            mDeviceType = options.getDeviceType();
            mSerialPath = options.getSerialPath();
            mLogPath = options.getLogPath();
            mType = options.getType();
            mScenario = options.getScenario();
        }
        mLocationCallback = providerBuilder.callback;
        if(locationManager == null) {
            // Uses the application context, so the manager is not tied to the caller's Activity
            // context.
            locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void setPostionMode(int positionMode, int timeInterval) {

    }

    @Override
    public void requestLocationUpdate() {
        Logger.d("MockLocationProvider requestLocationUpdate mLocationManager == " + locationManager);
        if(locationManager != null) {
            // This object is the listener, so fixes arrive in onLocationChanged every 1000 ms with
            // no distance threshold.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            if (nmeaListener != null) {
                this.locationManager.addNmeaListener(nmeaListener);
            }
        }
    }

    @Override
    public void removeLocationUpdate() {
        Logger.d("MockLocationProvider removeLocationUpdate");
        if(locationManager != null) {
            this.locationManager.removeUpdates(this);
            if (nmeaListener != null) {
                this.locationManager.removeNmeaListener(nmeaListener);
            }
        }
    }

    @Override
    public void updateNetState(int state) {
        Logger.d("MockLocationProvider updateNetState: " + state);
    }

    @Override
    public void close() {
        Logger.d("MockLocationProvider close");
        // Clearing the field makes the next init fetch a fresh LocationManager; until then
        // requestLocationUpdate and removeLocationUpdate do nothing.
        if(locationManager != null) {
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Wraps the platform Location, overwrites its provider with "mock" and replaces its extras
        // with a Bundle holding flag 0.
        QxLocation qxLocation = new QxLocation(location);
        qxLocation.setProvider("mock");
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 0);
        qxLocation.setExtras(bundle);
        mLocationCallback.onLocationUpdate(qxLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (ObjectUtil.nonNull(mLocationCallback)) {
            // Passes the platform status through as the status code, with an empty message.
            mLocationCallback.onStatusUpdate(status, "");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
