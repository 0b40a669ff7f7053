/*
 * Shows a non-cancelable loading dialog with a title, a message, an animated indicator and an
 * optional cancel button. newInstance stores the texts, and onCreateDialog starts the indicator
 * and adds the button only when its label is non-null. Every call to dismiss() hides the indicator
 * and calls onDismiss. The cancel button then also calls onClickNegative, and setMessage can
 * change the text while the dialog shows.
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
import androidx.fragment.app.FragmentManager;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.DialogUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;

public class LoadingProgressDialog extends StateDialogFragment {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Optional. Both callbacks are skipped when it is null.
     */
    private LoadingProgressDialogListernerImp loadingProgressDialogListerner;

    /**
     * Set in onCreateDialog, so setMessage does nothing before the dialog is built.
     */
    private TextView tvMessage;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    public void setLoadingProgressDialogListerner(LoadingProgressDialogListernerImp loadingProgressDialogListerner){
        this.loadingProgressDialogListerner = loadingProgressDialogListerner;

    }

    /**
     * onDismiss follows every dismiss() call on this fragment, while onClickNegative follows only
     * the cancel button.
     */
    public interface LoadingProgressDialogListernerImp extends Serializable {
        void onDismiss();
        void onClickNegative();
    }

    /**
     * 根据传入的参数来决定dialog的内容显示
     * strTitle:        标题
     * strMessage:      显示的信息
     * btNegative:      按钮内容(若不传，则不显示)
     */
    public static LoadingProgressDialog newInstance(String strTitle, String strMessage, String btNegative) {
        LoadingProgressDialog okDialog = new LoadingProgressDialog();
        Bundle args = new Bundle();
        args.putString("title", strTitle);
        args.putString("message", strMessage);
        // A null label is stored as is and later means no cancel button is added.
        args.putString("btNegative", btNegative);
        okDialog.setArguments(args);
        return okDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches do not close it, so it stays up until dismiss() is
        // called or the cancel button is pressed.
        setCancelable(false);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //1.得到xml中的布局
        View loadingLayout = inflater.inflate(R.layout.dialog_loadingprogress_layout, null);

        avLoadingIndicatorView = (AVLoadingIndicatorView) loadingLayout.findViewById(R.id.avi);
        // Started here and stopped in dismiss(), so the animation runs for as long as the dialog
        // is shown.
        avLoadingIndicatorView.show();

        tvMessage = (TextView) loadingLayout.findViewById(R.id.tv_message);
        tvMessage.setText(getArguments().getString("message"));


        CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setContentView(loadingLayout)
                .setTitle(getArguments().getString("title"));
        // The cancel button is added only when a label was passed to newInstance.
        if(getArguments().getString("btNegative")!=null){
            builder.setNegativeButton(getArguments().getString("btNegative"), dialogClickListerner);//加入取消按钮
        }

        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {

            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Real metrics include the system bar areas, so the width covers the whole screen.
            int widthPixels = metrics.widthPixels;

            DisplayMetrics dm1 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);

            WindowManager.LayoutParams params=window.getAttributes();


            // A real width of 1080 pixels gives 648.
            params.width = (int) (widthPixels*0.6);

            window.setAttributes(params);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }

    DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // dismiss() runs first, so the listener gets onDismiss and then
                    // onClickNegative.
                    dismiss();
                    if (loadingProgressDialogListerner != null) {
                        loadingProgressDialogListerner.onClickNegative();//取消按钮
                    }
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        // The base dismiss runs before the indicator stops. Before onCreateDialog the indicator is
        // still null, so hide is skipped, but onDismiss is still called.
        super.dismiss();
        if(avLoadingIndicatorView!=null){
            avLoadingIndicatorView.hide();
        }

        if(loadingProgressDialogListerner!=null){
            loadingProgressDialogListerner.onDismiss();
        }
    }

    public void setMessage(String message){
        if(tvMessage!=null){
            // Ignored until onCreateDialog has set tvMessage.
            tvMessage.setText(message);
        }

    }
}
