/*
 * Shows a form dialog with three text fields (name, address and remark), inflated from a layout
 * and titled from the "title" argument. The positive button dismisses the fragment and then passes
 * the three field texts to the optional listener's onClickPositive. The negative button dismisses
 * the fragment and calls onClickNegative. Because the dismiss() override sends onDismiss, that
 * callback arrives before either button callback. The Serializable listener is stored under "imp"
 * by onSaveState and read back by onRestoreState. The window width is 60 percent of the screen
 * width.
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
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;

import java.io.Serializable;

public class UploadSpaceDialog extends StateDialogFragment {
    //日志打印标签
    public final String TAG = this.getClass().getSimpleName();

    private UploadSpaceDialogListernerImp listernerImp;

    /**
     * Assigned in onCreateDialog and read by the positive click, so they are set only once the
     * dialog has been created.
     */
    private EditText editName;
    private EditText editAddress;
    private EditText editRemark;
    private Button getAddress;

    public void setUploadSpaceDialogListernerImp(UploadSpaceDialogListernerImp listernerImp) {
        this.listernerImp = listernerImp;
    }

    /**
     * onCreateDialog reads getArguments() without a null check, so the fragment must be created
     * here rather than with its constructor.
     */
    public static UploadSpaceDialog newInstance(String title, String message) {
        UploadSpaceDialog dialog = new UploadSpaceDialog();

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
        // With no listener, no "imp" entry is written.
        if (listernerImp != null)
            outState.putSerializable("imp", listernerImp);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // The restore overwrites the listener only when a stored one exists.
        if (savedInstanceState != null) {
            UploadSpaceDialogListernerImp listerner = (UploadSpaceDialogListernerImp) savedInstanceState.getSerializable("imp");
            if (listerner != null) {
                listernerImp = listerner;
            }
        }
    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Order: dismiss() sends onDismiss first, then the field texts are read from
                    // the saved EditText references, and then onClickPositive runs. Empty fields
                    // arrive as empty strings, because toString() on an empty Editable gives "".
                    dismiss();
                    String spaceName = editName.getText().toString();
                    String spaceAddress = editAddress.getText().toString();
                    String spaceRemark = editRemark.getText().toString();

                    if (listernerImp != null)
                        listernerImp.onClickPositive(spaceName,spaceAddress,spaceRemark);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // As with the positive button, onDismiss is sent before onClickNegative.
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
        View root = inflater.inflate(R.layout.dialog_update_space_layout,null);

        editName = (EditText)root.findViewById(R.id.et_space_manage_name);
        editAddress = (EditText)root.findViewById(R.id.et_space_manage_address);
        editRemark = (EditText)root.findViewById(R.id.et_space_manage_remark);
        getAddress = (Button)root.findViewById(R.id.bt_spance_manage_edit_get_address);

        //建立Dialog.Builder
        Dialog dialog = new CustomDialog.Builder(context)
                .setContentView(root)
                .setTitle(getArguments().getString("title"))
                .setPositiveButton(context.getResources().getString(R.string.button_setup_determine), dialogClickListerner)
                .setNegativeButton(context.getResources().getString(R.string.button_setup_cancel), dialogClickListerner)
                .create();
        // Worked width: a 720-pixel-wide screen gives (int)(720 * 0.6) = 432 pixels; only the
        // width attribute is changed.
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
     * Serializable so putSerializable can store it, which needs every field of an implementation
     * to be serializable. onClickPositive receives the raw field texts, with no trimming or checks
     * applied here.
     */
    public interface UploadSpaceDialogListernerImp extends Serializable {
        public void onClickPositive(String name, String address, String remarks);
        public void onClickNegative();
        public void onDismiss();
    }
}
