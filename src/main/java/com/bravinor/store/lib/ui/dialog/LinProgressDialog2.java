/*
 * Shows a non-cancelable progress dialog with a title, a progress bar and a hide button, sized to
 * 60% of the real screen width. The views are looked up in onCreate, so setTv_title and
 * setProgress only take effect once the dialog has been created. Calls made before that are
 * dropped by their null checks.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.progressbar.LinProgressView;
import com.bravinor.store.lib.util.DialogUtils;

public class LinProgressDialog2 extends Dialog {

    /**
     * Context from the constructor. onCreate reads the display from it and also casts it to
     * Activity, so it must be an Activity.
     */
    Context context;

    LinProgressView progress_ui_dialog;
    TextView tv_title;
    Button btn_hide;

    public LinProgressDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public LinProgressDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected LinProgressDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_linprogress_layout2);
        // Back presses and outside touches do not close it, so the hide button is the dialog's own
        // way to close.
        setCancelable(false);
        progress_ui_dialog = (LinProgressView) findViewById(R.id.progress_ui_dialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_hide = (Button)findViewById(R.id.btn_hide);
        btn_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            Display display = DialogUtils.getDisplay(context);
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include the system bar areas, so the width is measured against the
            // whole screen.
            display.getRealMetrics(metrics);
            int widthPixels = metrics.widthPixels;

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams params=window.getAttributes();
            // A real width of 1080 pixels gives (int) 648.0 = 648, and the cast drops any
            // fraction.
            params.width = (int) (widthPixels*0.6);

            window.setAttributes(params);
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }

    /**
     * Has no effect before onCreate has found tv_title.
     */
    public void setTv_title(String string){
        if(tv_title!=null){
            tv_title.setText(string);
        }
    }

    /**
     * Passes the count straight to the progress view with no clamping here, and does nothing
     * before onCreate.
     */
    public void setProgress(int count){
        if(progress_ui_dialog!=null){
            progress_ui_dialog.setProgress(count);
        }
    }

}
