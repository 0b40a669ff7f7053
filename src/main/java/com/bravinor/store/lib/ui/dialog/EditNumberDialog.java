/*
 * A dialog fragment that asks for a number-like value in an edit field prefilled from its
 * arguments, shown inside a CustomDialog with a single positive button. Arguments come from
 * newInstance; onCreateDialog reads them, builds the view and sizes the window to 60% of the
 * display width. A positive click reads the field, dismisses the fragment and hands the text to
 * the listener. The listener is Serializable so that onSaveState can keep it under "imp" and
 * onRestoreState can put it back.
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
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;

import java.io.Serializable;

/**
 * dialog
 */
public class EditNumberDialog extends StateDialogFragment {
    public final String TAG = getClass().getSimpleName();

    private EditText editText;
    private EditNumberDialogListernerImp editNumberDialogListerner;
    private double minValue = 0;
    /**
     * The defaults cover 0 up to Integer.MAX_VALUE; onCreateDialog replaces both only when the
     * arguments supply two nonzero bounds.
     */
    private double maxValue = Integer.MAX_VALUE;

    /**
     * Being Serializable lets the listener go into a Bundle, which works only if the
     * implementation and everything it references are serializable too.
     */
    public interface EditNumberDialogListernerImp extends Serializable {
        /**
         *
         * @param editValue  input data
         */
        public void onClickPositive(String editValue);
    }

    public void setEditInputDialogListerner(
            EditNumberDialogListernerImp editInputDialogListerner) {
        this.editNumberDialogListerner = editInputDialogListerner;
    }

    /**
     *
     * @param title  title
     * @param editValue  the option before change
     */
    public static EditNumberDialog newInstance(String title, String editValue) {
        EditNumberDialog editInputDialog = new EditNumberDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("editValue", editValue);
        editInputDialog.setArguments(args);
        return editInputDialog;
    }

    public static EditNumberDialog newInstance(String title, int editValue, double minValue, double maxValue) {
        EditNumberDialog editInputDialog = new EditNumberDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        // For example, 42 is stored as "42", which onCreateDialog places in the edit field.
        args.putString("editValue", "" + editValue);
        args.putDouble("minValue", minValue);
        args.putDouble("maxValue", maxValue);
        editInputDialog.setArguments(args);
        return editInputDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key can close the dialog, and then no listener method is called.
        setCancelable(true);
    }

    @Override
    public void onSaveState(Bundle state) {
        // Nothing is stored without a listener; onRestoreState then leaves the instance's current
        // listener in place.
        if (editNumberDialogListerner != null) {
            state.putSerializable("imp", editNumberDialogListerner);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        EditNumberDialogListernerImp imp = (EditNumberDialogListernerImp) savedInstanceState.getSerializable("imp");
        if( imp != null) editNumberDialogListerner = imp;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editInputView = inflater.inflate(R.layout.dialog_edit_layout,null);
        editText = (EditText) editInputView.findViewById(R.id.ed_common);
        // Arguments must come from newInstance; without them getArguments() is null and this
        // throws.
        editText.setText(getArguments().getString("editValue"));

        double min = getArguments().getDouble("minValue", 0);
        double max = getArguments().getDouble("maxValue", 0);
        // Both bounds must be nonzero: newInstance("t", 5, 0, 100) gives a min of 0, so the
        // defaults 0 and Integer.MAX_VALUE stay. The two-string newInstance stores neither bound,
        // so both read 0.
        if(min != 0 && max != 0){
            minValue = min;
            maxValue = max;
        }

        // Only a positive button is configured, so the builder hides the left button and
        // dialogClickListerner receives only BUTTON_POSITIVE.
        final Dialog noticeDialog = new CustomDialog.Builder(
                context)
                .setContentView(editInputView)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(
                        context.getResources().getString(R.string.button_setup_determine),
                        dialogClickListerner).create();

        Window window = noticeDialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            // 宽度
            int width = dm.widthPixels;// 宽度
            WindowManager.LayoutParams wl = window.getAttributes();

            // Sixty percent of the display width; for example, 1080 px gives 648 px.
            wl.width = (int) (width * 0.6);
            window.setAttributes(wl);
        }

        return noticeDialog;
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The text is captured first, then the fragment is dismissed, then the
                    // listener gets the raw string unparsed.
                    String crt = editText.getText().toString();
                    dismiss();
                    if (editNumberDialogListerner != null) {
                        editNumberDialogListerner.onClickPositive(crt);
                    }
                default:
                    break;
            }
        }
    };

}
