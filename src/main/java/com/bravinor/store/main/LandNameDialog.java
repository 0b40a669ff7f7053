package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the name of the plot being saved and hands it on with SAVE_LAND_NAME ("name").
 */
public class LandNameDialog extends DialogFragment {

    public static LandNameDialog newInstance() {
        LandNameDialog dialog = new LandNameDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText etName = new EditText(getActivity());
        etName.setHint(R.string.land_name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.land_name)
                .setView(etName)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", name));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
