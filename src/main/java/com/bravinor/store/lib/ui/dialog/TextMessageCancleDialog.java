/*
 * Shows a confirm/cancel dialog whose title and message come from the arguments set in
 * newInstance, with the message placed in an inflated text layout. Both buttons share one click
 * listener. That listener first calls dismiss() and then passes the pressed button on to the
 * optional listener object. The dismiss() override reports onDismiss to that same object. The
 * object is Serializable, so onSaveState can store it under "imp" and onRestoreState can read it
 * back. The window width is set to 60 percent of the screen width.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;

import java.io.Serializable;

public class TextMessageCancleDialog extends StateDialogFragment {
    //日志打印标签
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Optional callback target; every use checks it for null, so a dialog shown without one simply
     * closes.
     */
    private TextMessageCancleDialogListernerImp listernerImp;

    public void setTextMessageCancleDialogListerner(TextMessageCancleDialogListernerImp listernerImp) {
        this.listernerImp = listernerImp;
    }

    /**
     * Create instances through this method: onCreateDialog reads getArguments() without a null
     * check, so a fragment made with the plain constructor has no arguments to read.
     */
    public static TextMessageCancleDialog newInstance(String title, String message) {
        TextMessageCancleDialog dialog = new TextMessageCancleDialog();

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
        // When no listener is set, nothing is written, so the "imp" key is then absent from the
        // Bundle.
        if (listernerImp != null)
            outState.putSerializable("imp", listernerImp);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // A listener that is already set is replaced only when a non-null one was stored under
        // "imp".
        if (savedInstanceState != null) {
            TextMessageCancleDialogListernerImp listerner = (TextMessageCancleDialogListernerImp) savedInstanceState.getSerializable("imp");
            if (listerner != null) {
                listernerImp = listerner;
            }
        }
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // dismiss() runs first, and its override calls onDismiss, so the listener sees
                // onDismiss before onClickPositive (and likewise before onClickNegative below).
                case DialogInterface.BUTTON_POSITIVE:
                    dismiss();
                    if (listernerImp != null)
                        listernerImp.onClickPositive();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dismiss();
                    if (listernerImp != null)
                        listernerImp.onClickNegative();
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_text_normal_layout,null);
        TextView message = (TextView)root.findViewById(R.id.text_ui_textview);
        message.setText(getArguments().getString("message"));

        //建立Dialog.Builder
        Dialog dialog = new CustomDialog.Builder(context)
                .setContentView(root)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(context.getResources().getString(R.string.button_setup_determine), dialogClickListerner)
                .setNegativeButton(context.getResources().getString(R.string.button_setup_cancel), dialogClickListerner)
                .create();
        // Worked width: a 1080-pixel-wide screen gives 1080 * 0.6 = 648 pixels; the int cast
        // truncates, so a width of 1081 also gives 648. Only the width in the window attributes is
        // changed.
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (screenWidth * 0.6);
            window.setAttributes(lp);
        }

        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listernerImp != null)
            listernerImp.onDismiss();
    }

    /**
     * Extends Serializable so putSerializable can place it in a Bundle; every field an
     * implementation holds must also be serializable, or writing it fails.
     */
    public interface TextMessageCancleDialogListernerImp extends Serializable {
        public void onClickPositive();
        public void onClickNegative();
        public void onDismiss();
    }
}
