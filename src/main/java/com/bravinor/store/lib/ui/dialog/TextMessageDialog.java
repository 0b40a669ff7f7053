/*
 * Shows a one-button information dialog. The title and message come from the arguments set in
 * newInstance and are passed straight to the CustomDialog builder as the title and the message
 * text. Pressing the positive button dismisses the fragment and then calls the optional listener's
 * onClickPositive; no other button value is handled. The listener is Serializable, so onSaveState
 * and onRestoreState can keep it in the state Bundle under "imp". The dialog width is fixed at 60
 * percent of the display's real width.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.DialogUtils;

import java.io.Serializable;

public class TextMessageDialog extends StateDialogFragment {
    //日志打印标签
    public final String TAG = this.getClass().getSimpleName();

    private TextMessageDialogListernerImp textMessageDialogListernerImp;

    public void setTextMessageDialogListerner(TextMessageDialogListernerImp listernerImp) {
        textMessageDialogListernerImp = listernerImp;
    }

    /**
     * onCreateDialog reads getArguments() without a null check, so instances must come from here
     * rather than from the constructor.
     */
    public static TextMessageDialog newInstance(String title, String message) {
        TextMessageDialog dialog = new TextMessageDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //参数设置为true，就是点击外部可以关闭Dialog,反之，就是点击的时候不会关闭Dialog的显示
        setCancelable(true);
    }

    @Override
    public void onSaveState(Bundle outState) {
        // With no listener set, nothing is stored, and a later restore finds no "imp" entry.
        if (textMessageDialogListernerImp != null)
            outState.putSerializable("imp", textMessageDialogListernerImp);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A listener that is already set is kept unless a non-null one was stored.
            TextMessageDialogListernerImp listener = (TextMessageDialogListernerImp) savedInstanceState.getSerializable("imp");
            if (listener != null) {
                textMessageDialogListernerImp = listener;
            }
        }
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // dismiss() is not overridden in this class, so this path reports only
                // onClickPositive, and only after the fragment has been dismissed.
                case DialogInterface.BUTTON_POSITIVE:
                    dismiss();
                    if (textMessageDialogListernerImp != null)
                        textMessageDialogListernerImp.onClickPositive();
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        //建立Dialog.Builder
        Dialog dialog = new CustomDialog.Builder(context)
                .setMessage(getArguments().getString("message"))
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(context.getResources().getString(R.string.button_setup_determine), dialogClickListerner)
                .create();
        // The width comes from getRealMetrics on the display returned by DialogUtils.getDisplay,
        // which is the full real width. For example, 1080 pixels gives (int)(1080 * 0.6) = 648.
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm =  new DisplayMetrics();
            display.getRealMetrics(dm);
            int screenWidth = dm.widthPixels;

            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (screenWidth * 0.6);
            window.setAttributes(lp);
        }

        return dialog;
    }

    /**
     * Serializable so putSerializable can store it; an implementation's fields must serialize as
     * well.
     */
    public interface TextMessageDialogListernerImp extends Serializable {
        public void onClickPositive();
    }
}
