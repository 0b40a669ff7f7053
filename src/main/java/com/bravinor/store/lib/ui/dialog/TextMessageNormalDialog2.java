/*
 * Shows a two-button dialog whose title and message come from its arguments, with the message set
 * in an inflated text view. An optional "type" argument picks the button labels. A click calls the
 * optional listener's button callback first and then dismisses the fragment. The dismiss()
 * override and onCancel each send onDismiss, so a button press ends with onDismiss, and a back-key
 * or outside-touch close sends onDismiss alone. The window width is set to 60 percent of the
 * display's real width.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.DialogUtils;

import java.io.Serializable;

public class TextMessageNormalDialog2 extends StateDialogFragment {
    //日志打印标签
    public final String TAG = this.getClass().getSimpleName();

    private TextMessageNormalDialogListernerImp textMessageNormalDialogListernerImp;

    public void setTextMessageNormalDialogListerner(TextMessageNormalDialogListernerImp listernerImp) {
        textMessageNormalDialogListernerImp = listernerImp;
    }

    /**
     * Stores no "type", so getInt reads 0 later and the default button labels are shown.
     */
    public static TextMessageNormalDialog2 newInstance(String title, String message) {
        TextMessageNormalDialog2 dialog = new TextMessageNormalDialog2();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * A type of 1 selects the Type6/Type5 labels; every other value falls back to the default
     * labels.
     */
    public static TextMessageNormalDialog2 newInstance(String title, String message,int type) {
        TextMessageNormalDialog2 dialog = new TextMessageNormalDialog2();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("type", type);
        dialog.setArguments(args);

        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Calling the listener before dismiss() means the button callback arrives first
                // and onDismiss second.
                case DialogInterface.BUTTON_POSITIVE:
                    if (textMessageNormalDialogListernerImp != null)
                        textMessageNormalDialogListernerImp.onClickPositive();
                    TextMessageNormalDialog2.this.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                        if (textMessageNormalDialogListernerImp != null)
                            textMessageNormalDialogListernerImp.onClickNegative();
                    TextMessageNormalDialog2.this.dismiss();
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
        Dialog dialog;
        // getInt returns 0 when "type" is missing, so only a dialog built with type 1 reaches this
        // branch.
        if (getArguments().getInt("type")==1){
            dialog = new CustomDialog.Builder(context)
                    .setContentView(root)
                    .setTitle(getArguments().getString("title"))
                    .setPositiveButton(context.getResources().getString(R.string.Type6), dialogClickListerner)
                    .setNegativeButton(context.getResources().getString(R.string.Type5), dialogClickListerner)
                    .create();
        }else {
            //建立Dialog.Builder
            dialog = new CustomDialog.Builder(context)
                    .setContentView(root)
                    .setTitle(getArguments().getString("title"))
                    .setPositiveButton(context.getResources().getString(R.string.button_setup_determine), dialogClickListerner)
                    .setNegativeButton(context.getResources().getString(R.string.button_setup_cancel), dialogClickListerner)
                    .create();
        }
        // Example: a real display width of 720 pixels gives (int)(720 * 0.6) = 432 pixels of
        // dialog width.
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
     * Each button path ends here, so onDismiss arrives after onClickPositive or onClickNegative.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (textMessageNormalDialogListernerImp != null)
            textMessageNormalDialogListernerImp.onDismiss();
    }

    /**
     * onCancel does not pass through dismiss(), so onDismiss is sent from here as well and is
     * never sent twice for one close.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back key and outside touch close the dialog without calling dismiss().
        super.onCancel(dialog);
        if (textMessageNormalDialogListernerImp != null)
            textMessageNormalDialogListernerImp.onDismiss();
    }

    /**
     * All three callbacks must be implemented, since both button paths and the cancel path call
     * into it.
     */
    public interface TextMessageNormalDialogListernerImp extends Serializable {
        public void onClickPositive();
        public void onClickNegative();
        public void onDismiss();
    }
}
