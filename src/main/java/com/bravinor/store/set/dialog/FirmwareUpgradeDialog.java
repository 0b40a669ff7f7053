/*
 * Shows a confirm dialog from the firmware_upgrade layout with OK and close buttons and an
 * optional warning line, using the theme passed to the main constructor. onCreate binds the views,
 * shows the warning only when type is 1, and fills in the title and message. Button clicks dismiss
 * the dialog and then call the matching MyClickListener method, but only if a listener has been
 * set.
 */
package com.bravinor.store.set.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravinor.store.R;

public class FirmwareUpgradeDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Button btn_ok, btn_close;
    private TextView tv_title, tv_msg;
    String title, message;
    /**
     * Defaults to 0, so dialogs built with the other constructors never show the warning.
     */
    int type = 0;

    public MyClickListener myClickListener;

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     *
     * @param type 0代表无警告，1代表有警告
     */
    public FirmwareUpgradeDialog(Activity activity, String title, String message,
                                 int theme, int type) {
        super(activity,theme);
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // Without a listener neither button reacts, so the dialog stays open.
        if (myClickListener != null) {
            if (view == btn_ok) {
                dismiss();
                myClickListener.onClickLinstener();
            } else if (view == btn_close){
                dismiss();
                myClickListener.onCancleListener();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_upgrade);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_ok.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        TextView tv_warn = (TextView) findViewById(R.id.tv_warn);

        // Any value other than 1 hides the warning, not just 0.
        if (type == 1){
            tv_warn.setVisibility(View.VISIBLE);
        } else {
            tv_warn.setVisibility(View.GONE);
        }

        // If either string is null, neither is set and the layout's own text stays.
        if (title != null && message != null) {
            tv_title.setText(title);
            tv_msg.setText(message);
        }
    }

    public interface MyClickListener {
        void onClickLinstener();

        void onCancleListener();
    }

    public FirmwareUpgradeDialog(Activity context) {
        super(context);
        activity = context;
    }

    protected FirmwareUpgradeDialog(Activity context, int theme) {
        super(context, theme);
    }

    protected FirmwareUpgradeDialog(Activity context, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }
}
