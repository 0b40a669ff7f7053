/*
 * Builds a control panel for moving and sizing a point and passes each user action to a registered
 * OnClickMoveSpace callback. The constructor inflates the layout and fills the longitude and
 * latitude labels and the radius field from the EntityState singleton. It then wires one click
 * listener and two listeners on the step field. The step value is clamped to 0.1–5 and sent
 * through centerSpaceMarker. The radius is checked against 1–30 and sent through showSetRadius.
 * Most actions do nothing until setOnClickMoveSpace has been called.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 *
 * 移动点 view
 */

public class MovePointLayoutView extends LinearLayout {

    /**
     * MIN and MAX bound the step value before it reaches centerSpaceMarker: a typed 7 is sent as
     * 5.0 and 0.05 as 0.1.
     */
    private final float MIN = 0.1f;
    private final float MAX = 5f;

    private ImageButton moveUp;
    private ImageButton moveDown;
    private ImageButton moveLeft;
    private ImageButton moveRight;
    private EditText close;
    private LinearLayout ll_select;
    private TextView tv_address,tv_radius;
    private RelativeLayout rl_bottom,rl_bottom_radius;
    private EditText et_center_num;
    private Button btn_ok;
    private TextView tv_add,tv_minus;
    public TextView tv_lo, tv_la;
    public TextView tv_left_distance, tv_right_distance, tv_left_distance_num, tv_right_distance_num;


    /**
     * This stays null until setOnClickMoveSpace is called. While it is null, the direction
     * buttons, the OK button and the text watcher make no callback.
     */
    private OnClickMoveSpace onClickMoveSpace;

    /**
     * Set just before the watcher clears the field itself, so the afterTextChanged call that this
     * triggers is skipped.
     */
    private boolean notHandleAfterTextChangedEvent = false;

    private Context context;

    public MovePointLayoutView(Context context) {
        this(context, null);
    }

    public MovePointLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as the root attaches the inflated children to this LinearLayout, so
        // findViewById on the returned view finds them.
        View parent = LayoutInflater.from(context).inflate(R.layout.view_set_move_linear_layout, this);
        moveUp = (ImageButton) parent.findViewById(R.id.bt_workspace_up);
        moveDown = (ImageButton) parent.findViewById(R.id.bt_workspace_down);
        moveLeft = (ImageButton) parent.findViewById(R.id.bt_workspace_left);
        moveRight = (ImageButton) parent.findViewById(R.id.bt_workspace_right);
        tv_lo = (TextView) parent.findViewById(R.id.tv_lo);
        tv_la = (TextView) parent.findViewById(R.id.tv_la);
        tv_left_distance = (TextView) parent.findViewById(R.id.tv_left_distance);
        tv_right_distance = (TextView) parent.findViewById(R.id.tv_right_distance);
        tv_left_distance_num = (TextView) parent.findViewById(R.id.tv_left_distance_num);
        tv_right_distance_num = (TextView) parent.findViewById(R.id.tv_right_distance_num);
        // The "#.000000" pattern always gives six fraction digits and may drop a zero integer
        // part: 116.4 becomes "116.400000" and 0.5 becomes ".500000". Both coordinates are read
        // once here and are not refreshed later.
        tv_lo.setText(getContext().getText(R.string.longitude) + "   " + new DecimalFormat("#" + ".000000").format(EntityState.getInstance().getLongitude));
        tv_la.setText(getContext().getText(R.string.latitude) + "   " + new DecimalFormat("#" + ".000000").format(EntityState.getInstance().getLatitude));
        close = (EditText) parent.findViewById(R.id.bt_workspace_close);
        ll_select = (LinearLayout) parent.findViewById(R.id.ll_select);
        tv_address = (TextView) parent.findViewById(R.id.tv_address);
        tv_radius = (TextView) parent.findViewById(R.id.tv_radius);
        rl_bottom = (RelativeLayout) parent.findViewById(R.id.rl_bottom);
        rl_bottom_radius = (RelativeLayout) parent.findViewById(R.id.rl_bottom_radius);
        et_center_num = (EditText) parent.findViewById(R.id.et_center_num);
        // The radius field starts with the temporary space's radius as it is at construction time.
        et_center_num.setText(EntityState.getInstance().obSpaceTemp.getRadius() + "");
        btn_ok = (Button) parent.findViewById(R.id.btn_ok);
        tv_add = (TextView) parent.findViewById(R.id.tv_add);
        tv_minus = (TextView) parent.findViewById(R.id.tv_minus);


        close.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set just before this listener's own setText, so the callback that
                // setText triggers is skipped once; it only moves the cursor to the end and clears
                // the flag.
                if (notHandleAfterTextChangedEvent) {
                    notHandleAfterTextChangedEvent = false;
                    Editable editable = close.getText();
                    if (editable instanceof Spannable) {
                        Selection.setSelection((Spannable) editable, editable.length());
                    }
                    return;
                }
                // Empty input, a lone dot or whitespace-only input clears the field and returns
                // without a callback. The flag makes the change caused by setText("") be ignored.
                if (s.toString().equals(".") || s.toString().equals("") || s.toString().trim().equals("")) {
                    notHandleAfterTextChangedEvent = true;
                    close.setText("");
                    return;
                }

                // The field takes only digits and one dot (numberDecimal), so a typed "-" or
                // letter never reaches Float.valueOf, which would throw here.
                float unitValue = Float.valueOf(s.toString());

                // Only the sent value is clamped and the field text stays as typed: typing "8"
                // leaves "8" visible but sends 5.0.
                if (onClickMoveSpace != null) {
                    if (unitValue < MIN) {
                        unitValue = MIN;
                    } else if (unitValue > MAX) {
                        unitValue = MAX;
                    }
                    onClickMoveSpace.centerSpaceMarker(unitValue);
                }
            }
        });
        /* 设置输入完回车监听 */
        close.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key and IME_ACTION_DONE covers the keyboard's Done
                // action.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo. IME_ACTION_DONE) {
                    float unitValue = 0;
                    // An empty field counts as 0, which clamps to MIN, so Done on an empty field
                    // writes "0.1".
                    if(close.getText().toString().equals("")|| close.getText().toString() == ""){
                        unitValue = 0;
                    } else {
                        unitValue = Float.parseFloat(close.getText().toString());
                    }

                    if (unitValue < MIN) {
                        unitValue = MIN;
                    } else if (unitValue > MAX) {
                        unitValue = MAX;
                    }
                    // Rewriting the text fires the watcher, which parses the rounded text and
                    // calls centerSpaceMarker itself. The call below then follows with the
                    // unrounded value: for 2.34 the callback gets 2.3 and then 2.34.
                    close.setText(String.format(Locale.US, "%.1f", unitValue));

                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.centerSpaceMarker(unitValue);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // still runs.
                return false;
            }
        });

        moveUp.setOnClickListener(onClickListener);
        moveDown.setOnClickListener(onClickListener);
        moveLeft.setOnClickListener(onClickListener);
        moveRight.setOnClickListener(onClickListener);
        // The step field's id matches no case in the listener below, so clicking it only goes to
        // the default branch.
        close.setOnClickListener(onClickListener);
        tv_address.setOnClickListener(onClickListener);
        tv_radius.setOnClickListener(onClickListener);
        btn_ok.setOnClickListener(onClickListener);
        tv_add.setOnClickListener(onClickListener);
        tv_minus.setOnClickListener(onClickListener);
    }

    /**
     * One listener handles every button by switching on the clicked view's id.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Direction codes passed to moveSpaceMarker are 0 for up, 1 for down, 2 for left
                // and 3 for right. The "RENEW_MU" broadcast is sent only after a move has been
                // passed to the callback.
                case R.id.bt_workspace_up: {
                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.moveSpaceMarker(0x00);
                        Entity.broadcast.sendBroadcast(new Intent("RENEW_MU"));
                    }
                }
                break;
                case R.id.bt_workspace_down: {
                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.moveSpaceMarker(0x01);
                        Entity.broadcast.sendBroadcast(new Intent("RENEW_MU"));
                    }
                }
                break;
                case R.id.bt_workspace_left: {
                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.moveSpaceMarker(0x02);
                        Entity.broadcast.sendBroadcast(new Intent("RENEW_MU"));
                    }
                }
                break;
                case R.id.bt_workspace_right: {
                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.moveSpaceMarker(0x03);
                        Entity.broadcast.sendBroadcast(new Intent("RENEW_MU"));
                    }
                }
                break;
                // The two tabs are exclusive: the chosen tab turns blue, the other turns white,
                // and only the chosen tab's bottom panel stays visible.
                case R.id.tv_address: {      //设置点地址
                    tv_address.setBackgroundColor(Color.parseColor("#268af7"));
                    tv_radius.setBackgroundColor(Color.parseColor("#ffffff"));
                    rl_bottom.setVisibility(View.VISIBLE);
                    rl_bottom_radius.setVisibility(View.GONE);
                }
                break;
                case R.id.tv_radius: {       //设置点半径
                    tv_address.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv_radius.setBackgroundColor(Color.parseColor("#268af7"));
                    rl_bottom.setVisibility(View.GONE);
                    rl_bottom_radius.setVisibility(View.VISIBLE);
                }
                break;
                // Accepts 1 to 30 inclusive. Non-numeric or out-of-range text shows the hint and
                // returns with no callback. On success showSetRadius runs before backDialog.
                case R.id.btn_ok: {        //点击 ok，发送半径值
                    if (onClickMoveSpace != null) {
                        float radius_num;
                        try {
                            radius_num = Float.parseFloat(et_center_num.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, context.getText(R.string.setHint), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(radius_num > 30 || radius_num < 1) {
                            Toast.makeText(context, context.getText(R.string.setHint), Toast.LENGTH_LONG).show();
                            return;
                        }
                        onClickMoveSpace.showSetRadius(radius_num);
                        onClickMoveSpace.backDialog();
                    }
                }
                break;
                // The step starts from the stored radius, not the field text, so an unconfirmed
                // typed value is ignored. A stored 29.5 gives 30, which is accepted, while 30
                // gives 30.5 and is rejected. Each click recomputes from the stored value, so
                // clicks add up only if that value is changed elsewhere.
                case R.id.tv_add: {          //点击添加按钮，半径增加 0.5
                    float r = (float) (EntityState.getInstance().obSpaceTemp.getRadius() + 0.5);
                    if(r > 30){
                        Toast.makeText(context, context.getText(R.string.setHint), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.showSetRadius(r);
                        // Like the other formatting here, this uses Locale.US so the dot separator
                        // stays parseable.
                        et_center_num.setText(String.format(Locale.US, "%.1f",r));
                    }
                }
                break;
                case R.id.tv_minus: {       //点击减少按钮，半径减少 0.5
                    // A stored 1.5 gives 1.0, which is accepted, while 1.0 gives 0.5 and is
                    // rejected. This toast uses literal text instead of a string resource.
                    float r = (float) (EntityState.getInstance().obSpaceTemp.getRadius() - 0.5);
                    if(r < 1){
                        Toast.makeText(context, "半径需要在1到30之间", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (onClickMoveSpace != null) {
                        onClickMoveSpace.showSetRadius(r);
                        et_center_num.setText(String.format(Locale.US, "%.1f",r));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The selector row is shown only when the temporary space has getIsCircle() equal to 1 and
     * type is 1; any other combination hides it.
     */
    public void setType(int type){
        if(EntityState.getInstance().obSpaceTemp.getIsCircle() == 1 && type == 1){
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
    }

    /**
     * Writing the step field fires the watcher, so with a callback set, centerSpaceMarker receives
     * the clamped value: num 0.04 shows "0.0" and sends 0.1. Type 0 and type 1 choose their own
     * labels, and any other type gets the waypoint label.
     */
    public void setText(double num, int type, TextView tv){
        close.setText(String.format(Locale.US, "%.01f", num));

        switch (type){
            case 0:{        //工作地点
                tv.setText(context.getString(R.string.work_place_point));
            }
            break;
            case 1:{        //障碍区域点
                tv.setText(context.getString(R.string.obstacle_area_point));
            }
            break;
            default:{      //航点
                tv.setText(context.getString(R.string.waypointType_Waypoint));
            }
            break;
        }
    }

    /**
     * Replaces any earlier callback. Passing null turns the callback-driven actions off again.
     */
    public void setOnClickMoveSpace(OnClickMoveSpace onClickMoveSpace) {
        this.onClickMoveSpace = onClickMoveSpace;
    }

    /**
     * moveSpaceMarker receives direction codes 0–3. centerSpaceMarker receives the clamped step
     * value even though its parameter is named radius. showSetRadius receives a radius from 1 to
     * 30. backDialog is called only after OK accepts a radius.
     */
    public interface OnClickMoveSpace {
        void moveSpaceMarker(int orientation);

        void centerSpaceMarker(float radius);

        void showSetRadius(float defaultR);

        void backDialog();
    }
}
