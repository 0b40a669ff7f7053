/*
 * Shows two text lines, each a label string followed by a value stored in ParamEntity. The values
 * are read again on every resume, so returning to the tab shows whatever was stored since.
 */
package com.bravinor.store.set.rtks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.prefs.ParamEntity;

/**
 * The "Other" tab of the 4G RTK page: the 4G module's firmware version and loader version as last
 * read from the drone (GPRS_VER, GPRS_VERLOAD).
 */
public class SetRTKOtherFragment extends Fragment {
    private TextView tvVersion;
    private TextView tvLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept, because onResume refills them each time the
        // fragment comes back.
        View view = inflater.inflate(R.layout.rtk_other_layout, container, false);
        tvVersion = view.findViewById(R.id.tv_gprs_ver);
        tvLoader = view.findViewById(R.id.tv_gprs_verload);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ParamEntity paramEntity = ParamEntity.getInstance(getActivity());
        // Plain concatenation with no separator, so the label resource must carry its own spacing;
        // a null value would show as the text "null".
        tvVersion.setText(getString(R.string.gprs_version) + paramEntity.getGPRS_VER());
        tvLoader.setText(getString(R.string.gprs_loader_version) + paramEntity.getGPRS_VERLOAD());
    }
}
