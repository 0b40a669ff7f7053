/*
 * A settings-pager page holding one button. A tap builds a JobInfoActivity, passes the host
 * activity through initParam, and shows the result with the activity's support fragment manager
 * under the tag jobInfo.
 */
package com.bravinor.store.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;

/**
 * The job-records tab of the settings pager: a button that opens the job records page
 * (JobInfoActivity) over the screen.
 */
public class JobDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_data, container, false);
        view.findViewById(R.id.bt_job_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is called when the button is tapped, so the page must still be
                // attached at that moment.
                new JobInfoActivity().initParam(getActivity()).show(getActivity().getSupportFragmentManager(), "jobInfo");
            }
        });
        return view;
    }
}
