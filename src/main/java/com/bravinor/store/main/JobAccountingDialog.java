/*
 * Builds an AlertDialog whose message reads flight time, path length and flow straight from the
 * host activity's Drone when the dialog is created, so the figures are a snapshot and are not
 * refreshed while it is shown.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;

import java.text.DecimalFormat;

/**
 * Job statistics of the current flight (end of task): flight time, flight path and sprayed amount.
 */
public class JobAccountingDialog extends DialogFragment {

    public static JobAccountingDialog newInstance() {
        JobAccountingDialog dialog = new JobAccountingDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a DroidPlannerActivity; any other activity fails this cast.
        Drone drone = ((DroidPlannerActivity) getActivity()).getDrone();
        // Always two decimals: 12.3456 shows as "12.35" and 5 as "5.00".
        DecimalFormat df = new DecimalFormat("0.00");
        String text = getString(R.string.info_time) + ": " + df.format(drone.getFlightTime()) + " " + getString(R.string.unit_of_time_second)
                + "\n" + getString(R.string.flight_path) + ": " + df.format(drone.getFlightLenght()) + " " + getString(R.string.metre)
                + "\n" + getString(R.string.flow) + ": " + df.format(drone.getFlow().getFlow()) + " " + getString(R.string.L);
        // The OK button has no listener; it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.job_accounting)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
