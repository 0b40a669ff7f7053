/*
 * Shows a message dialog with OK and close buttons, sized from the real display metrics and made
 * partly transparent. The title and message come from the constructor and are applied in onCreate.
 * Clicks go to a MyClickListener that must be set beforehand. OK also sets the shared EntityState
 * connect mode to 1, then dismisses the dialog and tells the listener; close only dismisses and
 * reports cancel.
 */
package com.bravinor.store.set.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.DialogUtils;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Button btn_ok, btn_close;
    private TextView tv_title,tv_msg;
    String title;
    String message;

    public MyClickListener myClickListener;

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);

        Window window = getWindow();
        if (window != null) {
            Display d = DialogUtils.getDisplay(activity);
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics measure the whole display, including areas taken by system bars. A
            // 1920x1080 display gives a 960x648 window: 1920 * 0.5 = 960 and 1080 * 0.6 = 648,
            // with the int cast dropping any fraction.
            d.getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (width * 0.5);
            lp.height = (int) (height * 0.6);
            lp.alpha = 0.85f; // 透明度
            window.setAttributes(lp);
        }

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_close = (Button) findViewById(R.id.btn_close);

        // When the message is exactly the battery-voltage text, the close button is hidden and OK
        // is the only button left. The null check covers the one-argument constructor, which sets
        // no message.
        if(message!= null &&
                message.equals(activity.getString(R.string.modify_battery_voltage))) {
            btn_close.setVisibility(View.GONE);
        }

        btn_ok.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        // Text is applied only when both strings are set; otherwise both views keep whatever the
        // layout gives them.
        if (title != null && message != null) {
            tv_title.setText(title);
            tv_msg.setText(message);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing at all, not even dismiss.
        if (myClickListener != null) {
            if (view == btn_ok) {
                // Set before dismiss and the callback, so the listener already sees connect mode
                // 1.
                EntityState.getInstance().connect_Mode= 1;
                // Dismissed before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                myClickListener.onClickLinstener();
            } else if (view == btn_close){
                dismiss();
                myClickListener.onCancleListener();
            }
        }
    }

    public interface MyClickListener {
        void onClickLinstener();

        void onCancleListener();
    }

    public DownloadDialog(Activity context) {
        super(context);
        activity = context;
    }

    public DownloadDialog(Activity context, String title, String message) {
        super(context);
        activity = context;
        this.message = message;
        this.title = title;
    }

    protected DownloadDialog(Activity context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    protected DownloadDialog(Activity context, int theme) {
        super(context, theme);
    }
}
