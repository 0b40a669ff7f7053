/*
 * A dialog fragment that asks for a line of text inside a CustomDialog with one positive button.
 * An optional earlier value is shown as the field's hint rather than its text. A positive click
 * returns the typed text, or the hint when the field was left empty, and dismisses the fragment.
 * The Serializable listener is saved under "imp" in onSaveState and restored in onRestoreState.
 * The window width is set to 60% of the display width.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
public class EditStringDialog extends StateDialogFragment {
    public final String TAG = getClass().getSimpleName();
    private EditText editText;
    private EditStringDialogListernerImp editStringDialogListerner;

    /**
     * Serializable so the listener can be stored in a Bundle; its implementation and whatever it
     * holds must also be serializable.
     */
    public interface EditStringDialogListernerImp extends Serializable {
        /**
         *
         * @param editValue  input data
         */
        void onClickPositive(String editValue);
    }

    public void setEditStringDialogListerner(
            EditStringDialogListernerImp editStringDialogListerner) {
        this.editStringDialogListerner = editStringDialogListerner;
    }

    /**
     *
     * @param title  title
     * @param editValue  the option before change
     */
    public static EditStringDialog newInstance(String title, String editValue) {
        EditStringDialog editInputDialog = new EditStringDialog();

        Bundle args = new Bundle();
        args.putString("title", title);

        // String concatenation turns a null editValue into the text "null", which then becomes the
        // hint.
        args.putString("editValue", "" + editValue);
        editInputDialog.setArguments(args);
        return editInputDialog;
    }

    /**
     * No editValue is stored, so the hint is null and an empty field yields "".
     */
    public static EditStringDialog newInstance(String title) {
        EditStringDialog editInputDialog = new EditStringDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        editInputDialog.setArguments(args);
        return editInputDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key can dismiss the dialog without any listener call.
        setCancelable(true);
    }

    @Override
    public void onSaveState(Bundle state) {
        // Stored only when present; on restore a missing entry keeps the current listener.
        if (editStringDialogListerner != null) {
            state.putSerializable("imp", editStringDialogListerner);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        EditStringDialogListernerImp imp = (EditStringDialogListernerImp) savedInstanceState.getSerializable("imp");
        if( imp != null) editStringDialogListerner = imp;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editInputView = inflater.inflate(R.layout.dialog_edit_layout,null);
        editText = (EditText) editInputView.findViewById(R.id.ed_common);
        // Shown as a hint, not as text, so the field starts empty and the old value is returned
        // only through the fallback below.
        editText.setHint(getArguments().getString("editValue"));
        // Replaces any input type from the layout with plain text input.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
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
            int width = dm.widthPixels;
            WindowManager.LayoutParams wl = window.getAttributes();
            // For example, a 720 px wide display gives a 432 px dialog.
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
                    String crt = editText.getText().toString();
                    // Empty input falls back to the hint: with hint "abc", an empty field yields
                    // "abc", while typing "x" yields "x".
                    if(crt.equals("") && editText.getHint() != null){
                        crt = editText.getHint().toString();
                    }
                    // Dismissed before the listener runs, so the callback sees the fragment
                    // already closing.
                    dismiss();
                    if (editStringDialogListerner != null) {
                        editStringDialogListerner.onClickPositive(crt);
                    }
                default:
                    break;
            }
        }
    };
}
