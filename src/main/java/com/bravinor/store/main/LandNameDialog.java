/*
 * Reads and consumes the pending sticky event when the dialog is built, to decide which of two
 * event sequences OK will post; the entered name is trimmed and stored in EntityState.LandName
 * before anything is posted.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the name of the plot and hands it on with SAVE_LAND_NAME ("name"). A new plot (LAND_NAME type 1) then
 * opens the editor; a plot being saved without a name (type 2, which MainActivity marks with the sticky
 * SAVE_LAND_FILE) is saved under it.
 */
public class LandNameDialog extends DialogFragment {

    public static LandNameDialog newInstance() {
        LandNameDialog dialog = new LandNameDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MessageEventBus sticky = EventBus.getDefault().getStickyEvent(MessageEventBus.class);
        // The && chain removes the sticky event only when it is SAVE_LAND_FILE, and save is true
        // only if that removal succeeded, so a dialog built afterwards sees no save request.
        final boolean save = sticky != null && MessageEventBusType.SAVE_LAND_FILE.equals(sticky.getMessage())
                && EventBus.getDefault().removeStickyEvent(sticky);
        final EditText etName = new EditText(getActivity());
        etName.setHint(R.string.land_name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.land_name)
                .setView(etName)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString().trim();
                        // A blank or all-space name posts nothing; the dialog just closes.
                        if (!TextUtils.isEmpty(name)) {
                            // Set before SAVE_SCREEN_SHOT goes out, since the map names the
                            // screenshot from EntityState.LandName when it handles that message.
                            EntityState.getInstance().LandName = name;
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", name));
                            if (save) {
                                // SAVE_SCREEN_SHOT is posted before SAVE_FILE1, which carries the
                                // name under "landname".
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_SCREEN_SHOT));
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_FILE1).putExtra("landname", name));
                            } else {
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
