/*
 * Shows whether the BSDRtkUtil receiver is linked, and its latest fix as latitude, longitude and
 * altitude. onCreateView seeds the status from isConnected() and then registers the fragment as
 * the util's connect callback. After that, changes arrive through connected, disconnected, error
 * and updateLocation.
 */
package com.bravinor.store.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;

import java.util.Locale;

/**
 * The BeiDou (BSD) handheld RTK panel that MainActivity shows in the RTK corner: link state and the
 * receiver's latest position, from BSDRtkUtil's connect callback.
 */
public class BSDRTKSettingFragment extends Fragment implements BSDRtkUtil.ConnectCallback {
    private TextView tvStatus;
    private TextView tvLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bsd_rtk_setting, container, false);
        tvStatus = view.findViewById(R.id.tv_bsd_status);
        tvLocation = view.findViewById(R.id.tv_bsd_location);
        tvStatus.setText(BSDRtkUtil.getInstance().isConnected() ? R.string.bsd_connected : R.string.bsd_disconnected);
        BSDRtkUtil.getInstance().setConnectCallback(this);
        return view;
    }

    /**
     * Posts the text change to the UI thread, whatever thread the callback came on. When the
     * fragment has no activity, the update is dropped.
     */
    private void show(final int status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvStatus.setText(status);
                }
            });
        }
    }

    @Override
    public void connected() {
        show(R.string.bsd_connected);
    }

    @Override
    public void disconnected() {
        show(R.string.bsd_disconnected);
    }

    @Override
    public void error() {
        // An error shows the same text as a disconnect.
        show(R.string.bsd_disconnected);
    }

    @Override
    public void updateLocation(final double latitude, final double longitude, final double altitude, int uType, int uStates, double accuracy) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locale.US keeps a dot as the decimal separator. Coordinates get eight places
                    // and altitude two, so 30.123456789 shows as 30.12345679. Type, state and
                    // accuracy are not displayed.
                    tvLocation.setText(String.format(Locale.US, "%.8f, %.8f, %.2f", latitude, longitude, altitude));
                }
            });
        }
    }
}
