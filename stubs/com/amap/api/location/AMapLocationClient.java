// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location, not served by any registry): reports the platform LocationManager's fixes in GCJ-02, as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bravinor.store.lib.com.coordinate.CoordinateUtil;

import java.util.List;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Hands on the newest last-known fix at once (or a failure when there is none), then every platform fix;
     * a once-only option stops after the first report.
     */
    public void startLocation() {
        Location last = null;
        try {
            // Fixes come only from the platform GPS and network providers, while the SDK runs its
            // own positioning; location mode, Wi-Fi scan and address settings are not used.
            for (String provider : providers()) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                report(last);
            } else if (listener != null) {
                AMapLocation failure = new AMapLocation(LocationManager.GPS_PROVIDER);
                failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                listener.onLocationChanged(failure);
            }
            if (option.isOnceLocation() && last != null) {
                return;
            }
            for (String provider : providers()) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            if (listener != null) {
                AMapLocation failure = new AMapLocation(LocationManager.GPS_PROVIDER);
                failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                listener.onLocationChanged(failure);
            }
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(platformListener);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        List<String> providers = locationManager.getProviders(true);
        providers.retainAll(java.util.Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        return providers;
    }

    private void report(Location location) {
        if (listener != null) {
            // Only the coordinates are converted onto the platform fix; no address is filled in
            // even when the option asks for one, unlike the SDK.
            AMapLocation fix = new AMapLocation(location);
            double[] gcj = new CoordinateUtil().WGS84ToGcj02(location.getLatitude(), location.getLongitude());
            fix.setLatitude(gcj[0]);
            fix.setLongitude(gcj[1]);
            listener.onLocationChanged(fix);
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
    }
}
