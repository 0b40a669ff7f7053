/*
 * Shows a full-screen dialog in which the user chooses where the drone flies: the breakpoint or
 * one of up to three projection points. Two ints hold the choice. break_and_project_point_num
 * picks the mode and project_point_num picks the point. The click listeners wired in init update
 * both, along with the backgrounds and the prompt text. Which projection points can be picked
 * depends on the type byte the drone last reported. Confirming sends a
 * msg_breakpoint_and_projectpoint packet through the drone's MAVLink client, sets a
 * shared-preference flag and posts an EventBus event, while cancelling only posts a keep-working
 * event.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_breakpoint_and_projectpoint;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

/**
 * Create it through newInstance, because buildDialog reads getArguments without a null check and
 * would throw if the fragment were built with no arguments.
 */
public class PointSlectDialog extends DialogFragment {

    private LinearLayout ll_breakpoint;
    private LinearLayout ll_projectpoint;
    private LinearLayout ll_cancel;
    private LinearLayout ll_sure;
    private LinearLayout ll_one_point,ll_two_point,ll_three_point;
    private LinearLayout ll_allpoint;
    private LinearLayout ll_body;
    private TextView tv_flyto; //提示语句

    //选择飞往哪个点
    private int break_and_project_point_num = 0; //0为断点，1为投影点
    //选择返航模式
    private int project_point_num = 0; // 0,1,2分别为第一个投影点，第二个投影点，第三个投影点
    /**
     * Read once when the fragment is constructed. The projection-point listener uses this
     * reference, while the confirm listener looks up EntityState's drone again at click time.
     */
    private Drone myDrone = EntityState.getInstance().myDrone;


    /**
     * Attaches an empty Bundle so getArguments is non-null. Since no "title" key is stored,
     * buildDialog's getString returns null and the dialog gets a null title.
     */
    public static PointSlectDialog newInstance() {
        PointSlectDialog dialog = new PointSlectDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view, and with it every listener, is built here, so all the view fields stay
        // null until the dialog is created.
        return buildDialog(savedInstanceState).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart also runs when the fragment shows no dialog, hence the guard. The -1 passed to
        // setLayout is MATCH_PARENT for width and height, and it resizes the host activity's
        // window rather than the dialog's own window.
        if (getDialog() != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getActivity().getWindow().setLayout(-1, -1);
        }
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(bundle.getString("title"))
                .setView(generateContentView());
    }

    protected View generateContentView() {
        // Inflated with a null parent, so the layout root's own layout params are dropped and the
        // AlertDialog decides how the view is sized.
        final View clearSettingView = getActivity().getLayoutInflater().inflate(
                R.layout.activity_point_select,
                null);

        init(clearSettingView);

        return clearSettingView;
    }

    //初始化
    private void init(View clearSettingView){
        ll_breakpoint = (LinearLayout) clearSettingView.findViewById(R.id.ll_breakpoint);
        ll_projectpoint = (LinearLayout) clearSettingView.findViewById(R.id.ll_projectpoint);
        ll_cancel = (LinearLayout) clearSettingView.findViewById(R.id.ll_cancel);
        ll_sure = (LinearLayout) clearSettingView.findViewById(R.id.ll_sure);
        ll_one_point = (LinearLayout) clearSettingView.findViewById(R.id.ll_one_point);
        ll_two_point = (LinearLayout) clearSettingView.findViewById(R.id.ll_two_point);
        ll_three_point = (LinearLayout) clearSettingView.findViewById(R.id.ll_three_point);
        ll_allpoint = (LinearLayout) clearSettingView.findViewById(R.id.ll_allpoint);
        ll_body = (LinearLayout) clearSettingView.findViewById(R.id.ll_body);
        tv_flyto = (TextView) clearSettingView.findViewById(R.id.tv_flyto);

        //获取位图资源
        Drawable breakPointClick = getActivity().getDrawable(R.drawable.breakpoint_click);
        Drawable projectPoint = getActivity().getDrawable(R.drawable.projectpoint);
        Drawable body = getActivity().getDrawable(R.drawable.breakpoint1);
        Drawable tv_cancel = getActivity().getDrawable(R.drawable.breakpoint);
        Drawable tv_sure = getActivity().getDrawable(R.drawable.projectpoint_click);

        //将位图设置成背景
        ll_breakpoint.setBackgroundDrawable(breakPointClick);
        ll_projectpoint.setBackgroundDrawable(projectPoint);
        ll_body.setBackgroundDrawable(body);
        ll_cancel.setBackgroundDrawable(tv_cancel);
        ll_sure.setBackgroundDrawable(tv_sure);



        //让用户选择返航断点，还是投影点
        ll_breakpoint.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Switching back to breakpoint mode hides the projection-point row. A later
                // switch back to projection mode resets project_point_num to the first point.
                break_and_project_point_num = 0;
                ll_allpoint.setVisibility(View.GONE);
                ll_breakpoint.setBackground(getActivity().getDrawable(R.drawable.breakpoint_click));
                ll_projectpoint.setBackground(getActivity().getDrawable(R.drawable.projectpoint));
                ll_body.setBackground(getActivity().getDrawable(R.drawable.breakpoint1));
                tv_flyto.setText(getString(R.string.return_of_aircraft));
            }
        });
        //让用户选择返航点
        ll_projectpoint.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The type is read again on each click, so the enabled points follow the drone's
                // latest report rather than the state when the dialog opened.
                byte point_type = myDrone.getBreakPointAndProjectPoint().getType();

                // Stays in breakpoint mode, but changeType still makes the point row visible
                // before the three points are hidden. This leaves only the prompt text inside the
                // row. Toast duration 1 equals Toast.LENGTH_LONG.
                if (point_type == 16){//不包括投影点
                    break_and_project_point_num = 0;
                    changeType();
                    ll_one_point.setVisibility(View.GONE);
                    ll_two_point.setVisibility(View.GONE);
                    ll_three_point.setVisibility(View.GONE);
                    tv_flyto.setText(getString(R.string.not_subpoint));
                    Toast.makeText(getActivity(), getString(R.string.not_subpoint), 1).show();
                    return;
                }
                //第一个点可点击
                else if (point_type == 17){
                    // Types 17 and 1 allow only the first point, 19 and 3 the first two, and 23
                    // and 7 all three. Any other type falls through all branches and changes
                    // nothing. Point one is never made unclickable here; setClickable only limits
                    // points two and three.
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(false);
                    ll_three_point.setClickable(false);
                    return;
                }

                else if (point_type == 19){
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(true);
                    ll_three_point.setClickable(false);
                    return;
                }
                else if (point_type == 23){
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(true);
                    ll_three_point.setClickable(true);
                    return;
                }
                else if (point_type == 1){
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(false);
                    ll_three_point.setClickable(false);
                    return;
                }
                else if (point_type == 3){
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(true);
                    ll_three_point.setClickable(false);
                    return;
                }
                else if (point_type == 7){
                    break_and_project_point_num = 1;
                    changeType();
                    ll_two_point.setClickable(true);
                    ll_three_point.setClickable(true);
                    return;
                }


            }
        });



        // Cancelling sends no packet and leaves the shared-preference flag untouched. It only
        // posts KEEP_ON_WORK and then dismisses.
        ll_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //通知任务继续，不取消当前任务
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.KEEP_ON_WORK));
                getDialog().dismiss();
            }
        });
        ll_sure.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //返回断点
                if (break_and_project_point_num == 0){

                    byte point_type = myDrone.getBreakPointAndProjectPoint().getType();
                    // A reported type of 7 or less blocks a breakpoint return: a toast is shown
                    // and the dialog stays open for another choice. A higher type sends type 16 to
                    // the flight controller and closes the dialog.
                    if ( point_type <= 7 ){
                        Toast.makeText(getActivity(), getString(R.string.not_breaking_point), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        sendStopCommadToDrone(EntityState.getInstance().myDrone,(byte)16);
                        getDialog().dismiss();
                        Toast.makeText(getActivity(), getString(R.string.fly_to_the_breakpoint), Toast.LENGTH_SHORT).show();
                    }
                }
                else{//返回投影点
                    // The point index maps to the type byte sent: index 0 sends 1, index 1 sends
                    // 2, and index 2 sends 4. For example, choosing the third point sets
                    // project_point_num to 2, so type 4 is sent.
                    if ( project_point_num == 0){
                        sendStopCommadToDrone(EntityState.getInstance().myDrone,(byte)1);
                        Toast.makeText(getActivity(), getString(R.string.fly_to_the_subpoint1), Toast.LENGTH_SHORT).show();
                    }
                    else if ( project_point_num == 1){
                        sendStopCommadToDrone(EntityState.getInstance().myDrone,(byte)2);
                        Toast.makeText(getActivity(), getString(R.string.fly_to_the_subpoint2), Toast.LENGTH_SHORT).show();
                    }
                    else if ( project_point_num == 2){
                        sendStopCommadToDrone(EntityState.getInstance().myDrone,(byte)4);
                        Toast.makeText(getActivity(), getString(R.string.fly_to_the_subpoint3), Toast.LENGTH_SHORT).show();
                    }
                    getDialog().dismiss();
                }

                // Runs after both branches, including the blocked breakpoint case where no packet
                // went out and the dialog is still open. commit writes isReceive synchronously
                // before CHANGE_JOB_STATUS is posted, so subscribers that read the "Type"
                // preferences see the new value.
                SharedPreferences preferences=getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("isReceive", true);
                editor.commit();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
            }
        });
        // Each point listener sets project_point_num and redraws the body, all three point
        // backgrounds and the prompt. The selection is shown only by these backgrounds, so a new
        // listener must reset the other two points too.
        ll_one_point.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                project_point_num = 0;

                Drawable body = getActivity().getDrawable(R.drawable.projectpoint1);
                Drawable pointClick = getActivity().getDrawable(R.drawable.breakpoint_click);
                Drawable projectPoint = getActivity().getDrawable(R.drawable.middlepoint);
                Drawable projectPoint1 = getActivity().getDrawable(R.drawable.projectpoint);

                ll_body.setBackground(body);
                ll_one_point.setBackground(pointClick);
                ll_two_point.setBackground(projectPoint);
                ll_three_point.setBackground(projectPoint1);
                tv_flyto.setText(getString(R.string.aircraft_to_the_subpoint1));
            }
        });
        // Picks the second projection point. The confirm button then sends type 2.
        ll_two_point.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                project_point_num = 1;

                Drawable body = getActivity().getDrawable(R.drawable.projectpoint2);
                Drawable pointClick = getActivity().getDrawable(R.drawable.breakpoint);
                Drawable projectPoint = getActivity().getDrawable(R.drawable.middlepoint_click);
                Drawable projectPoint1 = getActivity().getDrawable(R.drawable.projectpoint);

                ll_body.setBackground(body);
                ll_one_point.setBackground(pointClick);
                ll_two_point.setBackground(projectPoint);
                ll_three_point.setBackground(projectPoint1);
                tv_flyto.setText(getString(R.string.aircraft_to_the_subpoint2));
            }
        });
        // Picks the third projection point. The confirm button then sends type 4.
        ll_three_point.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                project_point_num = 2;

                Drawable body = getActivity().getDrawable(R.drawable.projectpoint3);
                Drawable pointClick = getActivity().getDrawable(R.drawable.breakpoint);
                Drawable projectPoint = getActivity().getDrawable(R.drawable.middlepoint);
                Drawable projectPoint1 = getActivity().getDrawable(R.drawable.projectpoint_click);

                ll_body.setBackground(body);
                ll_one_point.setBackground(pointClick);
                ll_two_point.setBackground(projectPoint);
                ll_three_point.setBackground(projectPoint1);
                tv_flyto.setText(getString(R.string.aircraft_to_the_subpoint3));
            }

        });

    }
    /**
     * Puts the dialog into projection-point mode with the first point highlighted. The highlight
     * matches project_point_num, which is reset to its default.
     */
    public void changeType(){//恢复默认设置
        project_point_num = 0;

        // Only the row container is made visible. Point views set to GONE by an earlier type-16
        // click keep that visibility.
        ll_allpoint.setVisibility(View.VISIBLE);
        ll_breakpoint.setBackground(getActivity().getDrawable(R.drawable.breakpoint));
        ll_projectpoint.setBackground(getActivity().getDrawable(R.drawable.projectpoint_click));

        // These backgrounds and the text are the same ones the point-one listener sets, so the
        // display matches the reset project_point_num of 0.
        ll_one_point.setBackground(getActivity().getDrawable(R.drawable.breakpoint_click));
        ll_two_point.setBackground(getActivity().getDrawable(R.drawable.middlepoint));
        ll_three_point.setBackground(getActivity().getDrawable(R.drawable.projectpoint));
        ll_body.setBackground(getActivity().getDrawable(R.drawable.projectpoint1));
        tv_flyto.setText(getString(R.string.aircraft_to_the_subpoint1));
    }

    /**
     * 给飞控发送信息
     * */
    private void sendStopCommadToDrone(Drone drone,byte type) {
        // pointId and pointCRC are the fixed values 85 and 86 on every call, and only type varies.
        // pack() builds the MAVLink packet that getMavClient sends.
        msg_breakpoint_and_projectpoint msg_obstacle_information = new msg_breakpoint_and_projectpoint();
        msg_obstacle_information.pointId = 85;
        msg_obstacle_information.pointCRC = 86;
        msg_obstacle_information.type = type;
        drone.getMavClient().sendMavPacket(msg_obstacle_information.pack());
    }


}
