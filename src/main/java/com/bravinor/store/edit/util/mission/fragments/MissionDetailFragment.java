/*
 * Builds a dialog whose title is the type name passed at creation and whose message is the count
 * of route items currently selected in the main screen's MissionProxy. The selection is read again
 * when the dialog closes and is handed to the listener. newInstance must be used, because it sets
 * both the argument bundle and the listener field.
 */
package com.bravinor.store.edit.util.mission.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detail dialog of the selected route items: names their type; closing it hands the selection back
 * to the listener.
 */
public class MissionDetailFragment extends DialogFragment {

    /** Types that are edited one item at a time. */
    public static final List<MissionItemType> typeWithNoMultiEditSupport = Arrays.asList(MissionItemType.CIRCLE);

    /**
     * Argument key for the type's enum name.
     */
    private static final String EXTRA_TYPE = "type";

    private OnMissionDetailListener listener;

    public interface OnMissionDetailListener {
        void onWaypointTypeChanged(MissionItemType newType, List<Pair<MissionItemProxy, MissionItemProxy>> replacedItems);

        void onDetailDialogDismissed(List<MissionItemProxy> items);
    }

    public static MissionDetailFragment newInstance(MissionItemType type, OnMissionDetailListener listener) {
        MissionDetailFragment fragment = new MissionDetailFragment();
        Bundle args = new Bundle();
        // The enum is stored by name, and onCreateDialog shows that name as the title.
        args.putString(EXTRA_TYPE, type.name());
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private List<MissionItemProxy> getSelected() {
        // A missing activity or proxy gives an empty list, so the dialog shows 0 and the listener
        // gets an empty list.
        MissionProxy proxy = DroidPlannerActivity.activity == null ? null : DroidPlannerActivity.activity.getMissionProxy();
        // The selection is copied, so the list handed out does not change when the selection
        // changes later.
        return proxy == null ? new ArrayList<MissionItemProxy>() : new ArrayList<>(proxy.selection.getSelected());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give an empty title.
        String type = getArguments() == null ? "" : getArguments().getString(EXTRA_TYPE, "");
        return new AlertDialog.Builder(getActivity())
                .setTitle(type)
                .setMessage(String.valueOf(getSelected().size()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // The selection is read at dismissal, so it includes changes made while the dialog was
            // open.
            listener.onDetailDialogDismissed(getSelected());
        }
    }
}
