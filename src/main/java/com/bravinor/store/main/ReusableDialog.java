/*
 * Builds an AlertDialog whose title and message are string resource ids read from its arguments,
 * falling back to R.string.prompt and R.string.is_continue; OK posts one bare-string EventBus
 * message and cancel resets EntityState.is_download.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * Prompt shown once the drone is connected: the arguments "title" and "text" are string ids. OK asks
 * MainActivity for the work area stored on the drone ("connnection_download1": it adds the upload
 * fragment unless the editor is open, then posts DOWNLOAD_AREA, which the one of them that is up
 * takes); cancel drops the request.
 */
public class ReusableDialog extends DialogFragment {

    public static ReusableDialog newInstance() {
        ReusableDialog dialog = new ReusableDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance puts an empty Bundle, so the defaults apply unless the caller adds "title"
        // or "text" before showing it.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title", R.string.prompt))
                .setMessage(args.getInt("text", R.string.is_continue))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posted as a bare string; it has to stay exactly as written, spelling
                        // included, for the subscriber to match it.
                        EventBus.getDefault().post(new MessageEventBus("connnection_download1"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving by Back or an outside tap calls neither listener, so is_download
                        // then keeps its value.
                        EntityState.getInstance().is_download = 0;
                    }
                })
                .create();
    }
}
