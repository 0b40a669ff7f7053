/*
 * A non-cancelable dialog fragment that shows a LinProgressView inside a CustomDialog with a
 * positive button and, if requested, a negative one. Callers push values through setProgress once
 * the dialog is built. A negative click dismisses the fragment, and the overridden dismiss() fires
 * onDismiss before onClickNegative is called. A positive click only calls onClickPositive and
 * leaves the dialog open. The window width is 60% of the real display width.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.progressbar.LinProgressView;
import com.bravinor.store.lib.util.DialogUtils;

import java.io.Serializable;

/**
 * dialog
 */
public class LinProgressDialog extends StateDialogFragment {
    public final String TAG = getClass().getSimpleName();
    private LinProgressView linProgressView;
    private LinProgressDialogListernerImp linProgressDialogListerner;

    public interface LinProgressDialogListernerImp extends Serializable {
        /**
         *  positive callback
         */
        void onClickPositive();

        /**
         *  negative callback
         */
        void onClickNegative();

        /**
         * dismiss callback
         */
        void onDismiss();
    }

    public void setLinProgressDialogListerner(LinProgressDialogListernerImp linProgressDialogListerner) {
        this.linProgressDialogListerner = linProgressDialogListerner;
    }

    public static LinProgressDialog newInstance(String title, String positiveBtn, String negativeBtn, boolean isNeedNegative) {
        LinProgressDialog linProgressDialog = new LinProgressDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("btPositive", positiveBtn);
        args.putString("btNegative", negativeBtn);
        // The "flag" value decides whether a negative button is added at all.
        args.putBoolean("flag",isNeedNegative);
        linProgressDialog.setArguments(args);

        return linProgressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The back key cannot close it, so it closes only through the negative button or a
        // dismiss() call.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linProgressView = inflater.inflate(R.layout.dialog_linprogress_layout,null);
        // Kept so setProgress can forward values after the dialog is built.
        this.linProgressView = (LinProgressView)linProgressView.findViewById(R.id.progress_ui_dialog);
        CustomDialog.Builder builder = new CustomDialog.Builder(
                context)
                .setContentView(linProgressView)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(getArguments().getString("btPositive"), dialogClickListerner);
        // When false, no negative text is set, so the builder hides the left button; likewise a
        // null btPositive hides the right one.
        if (getArguments().getBoolean("flag")){
            builder.setNegativeButton(getArguments().getString("btNegative"),
                    dialogClickListerner);
        }
        final Dialog noticeDialog = builder.create();

        Window window = noticeDialog.getWindow();
        if (window != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm2 = new DisplayMetrics();
            // Real metrics of the display returned by DialogUtils.getDisplay cover the full
            // screen, including areas the default metrics may leave out.
            display.getRealMetrics(dm2);
            int width = dm2.widthPixels;

            DisplayMetrics dm1 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm1);

            WindowManager.LayoutParams wl = window.getAttributes();

            // For example, a real width of 1920 px gives a 1152 px dialog.
            wl.width = (int) (width * 0.6);
            window.setAttributes(wl);

        }

        return noticeDialog;
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // dismiss() runs first and, through the override below, already fires
                    // onDismiss, so the listener sees onDismiss and then onClickNegative.
                    dismiss();
                    if (linProgressDialogListerner != null) {
                        linProgressDialogListerner.onClickNegative();
                    }

                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The dialog stays open here; closing it is left to the listener or the
                    // caller.
                    if (linProgressDialogListerner != null) {
                        linProgressDialogListerner.onClickPositive();
                    }

                default:
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        // The fragment is dismissed first, and only then is onDismiss sent, on every call to this
        // method.
        super.dismiss();
        if (linProgressDialogListerner != null) {
            linProgressDialogListerner.onDismiss();
        }
    }

    public void setProgress(int progress){
        // Before onCreateDialog runs the view is null, so values set that early are dropped.
        if(linProgressView != null){
            linProgressView.setProgress(progress);
        }
    }

}
