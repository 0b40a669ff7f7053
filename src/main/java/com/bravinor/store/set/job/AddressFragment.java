/*
 * Shows a dialog listing region names from the job_address array. Tapping a row marks it in the
 * adapter, posts the tapped name on the default EventBus and closes the dialog, and the back icon
 * just closes it. ininParam must run before the dialog is shown, because onCreateDialog reads
 * resources and builds the list through mContext.
 */
package com.bravinor.store.set.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.set.adapter.FlyerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the region of the job filter: the whole country or one province. The choice is posted as
 * "chooseAddress" with the name, which FilterFragment shows.
 */
public class AddressFragment extends DialogFragment {
    private Context mContext;
    private FragmentManager manager;

    /**
     * Returns this for chaining, e.g. new AddressFragment().ininParam(context, manager) followed
     * by show.
     */
    public AddressFragment ininParam(Context context, FragmentManager manager) {
        this.mContext = context;
        this.manager = manager;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root, since the view's parent is the dialog built at the end.
        View view = getActivity().getLayoutInflater().inflate(R.layout.address_layout, null);
        view.findViewById(R.id.iv_address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The array order is the row order, and a tap's position indexes this same list for the
        // posted name.
        final List<String> addresses = Arrays.asList(mContext.getResources().getStringArray(R.array.job_address));
        RecyclerView rvAddress = view.findViewById(R.id.rv_address);
        rvAddress.setLayoutManager(new LinearLayoutManager(mContext));
        final FlyerAdapter adapter = new FlyerAdapter(mContext, addresses);
        adapter.setOnItemClickListener(new FlyerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                adapter.setPosition(position);
                // The name travels under the extra key "value"; subscribers match the message text
                // and read that key.
                EventBus.getDefault().post(new MessageEventBus("chooseAddress").putExtra("value", addresses.get(position)));
                dismiss();
            }

            // Long presses do nothing in this picker.
            @Override
            public void onlongClick(int position) {
            }
        });
        rvAddress.setAdapter(adapter);
        // The Transparent style leaves the look to the custom layout.
        return new AlertDialog.Builder(getActivity(), R.style.Transparent).setView(view).create();
    }
}
