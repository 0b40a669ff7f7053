/*
 * Shows a side panel summing up the last autonomous job: area, distance, duration and flow, plus
 * the plot and obstacle areas. Job values come from the drone model held by the EntityState
 * singleton. The show override sets the isBackShowDialog flag when the framework refuses to show
 * the dialog. The next content build consumes and clears that flag, and then uses the four values
 * cached in EntityState.jobDataCache instead. The window is pinned to the right edge, with a
 * transparent background and no dimming.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AutonomousWorkDialog extends DialogFragment {

    private TextView area_amount;
    private TextView distance_amount;
    private TextView operation_time;
    private TextView job_flow;
    private TextView obstacle_area;
    private TextView plot_area;

    private Button bt_dialog_close_autonomy;

    /**
     * Captured once, when the fragment object is created, so a drone placed in EntityState later
     * is not seen by this instance.
     */
    private Drone myDrone = EntityState.getInstance().myDrone;

    ParamEntity paramEntity;
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");     //显示时分秒
    public static AutonomousWorkDialog newInstance() {
        AutonomousWorkDialog fmt = new AutonomousWorkDialog();
        Bundle args = new Bundle();
        fmt.setArguments(args);
        return fmt;
    }
    /**
     * These stay 0 when there is neither a drone nor a usable cache, which renders every job row
     * as 0.00.
     */
    float area=0;
    float distance=0;
    float time=0;
    float flow=0;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before buildDialog, because the content view is built inside it.
        paramEntity = ParamEntity.getInstance(getActivity());
        AlertDialog.Builder builder = buildDialog(savedInstanceState);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int width = realMetrics.widthPixels;
            int height = realMetrics.heightPixels;

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 40% of the real screen width, e.g. 2400 px gives 960, and right gravity
            // anchors the panel to that edge.
            params.width = (int) (width * 0.4);
            params.height =  (height * 2);
            window.setGravity(Gravity.RIGHT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置背景透明度
            params.dimAmount = 0f;
            window.setAttributes(params);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());
    }

    protected View generateContentView() {
        View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.detail_info_dialog_autonomy, null);
        area_amount = alertDialogView.findViewById(R.id.area_amount);
        distance_amount = alertDialogView.findViewById(R.id.distance_amount);
        operation_time = alertDialogView.findViewById(R.id.operation_time);
        job_flow = alertDialogView.findViewById(R.id.job_flow);
        obstacle_area = alertDialogView.findViewById(R.id.obstacle_area);
        plot_area = alertDialogView.findViewById(R.id.plot_area);

        if (myDrone != null) {
          area=myDrone.getWork().getAworkArea();
          distance=myDrone.getWork().getAworkDis();
           time=myDrone.getWork().getAworkMsg1();
           flow=myDrone.getWork().getAworkMsg2();
        }

        //本次作业面积
        if (EntityState.getInstance().isBackShowDialog){
            // The flag is cleared before the cache is read, so the cached values serve one build
            // only. The cache needs at least four entries (area, distance, time and flow at
            // indices 0 to 3); with fewer, the drone values stay.
            EntityState.getInstance().isBackShowDialog=false;
            if (EntityState.getInstance().jobDataCache.size()>3){
                area= EntityState.getInstance().jobDataCache.get(0).floatValue();
                distance= EntityState.getInstance().jobDataCache.get(1).floatValue();
                time= EntityState.getInstance().jobDataCache.get(2).floatValue();
                flow= EntityState.getInstance().jobDataCache.get(3).floatValue();
            }
        }

        // Two-decimal pattern, e.g. 2.5 becomes 2.50; each row then appends a space-separated unit
        // string from resources.
        DecimalFormat df = new DecimalFormat("0.00");

        String mesarea=df.format(area);
        if (area != 0) {
            area_amount.setText(mesarea+"  "+getActivity().getString(R.string.mu));
        } else {
            area_amount.setText("0.00" + "  "+getActivity().getString(R.string.mu));
        }
        //本次作业距离
        String mesdis=df.format(distance);
        if (distance != 0) {
            distance_amount.setText(mesdis+"  "+getActivity().getString(R.string.metre));
        } else {
            distance_amount.setText("0.00" + "  "+getActivity().getString(R.string.metre));
        }
        //本次作业时长
        if (time!=0){
            // Time is divided by 1000 before being shown in seconds, e.g. 12340 shows as 12.34.
            operation_time.setText(new DecimalFormat("#0.00").format(time/1000.0f)+"  "+getString(R.string.unit_of_time_second));
        }else {
            operation_time.setText("0.00" + "  "+getString(R.string.unit_of_time_second));
        }
        //本次作业流量
        String mesflow=df.format(flow);
        if (flow != 0) {
            job_flow.setText(mesflow+"  "+getActivity().getString(R.string.L));
        } else {
            job_flow.setText("0.00" + "  "+getActivity().getString(R.string.L));
        }

        //设置总地块面积
        String plotArea = ParamEntity.getInstance(getActivity()).getPLOT_AREA() + "";
        // Plot area is concatenated as returned, without the two-decimal format used for the other
        // rows.
        plot_area.setText(plotArea+"  "+getString(R.string.mu));
        // With an obstacle count of zero the obstacle row shows 0.00, whatever obstacle area is
        // stored.
        if (ParamEntity.getInstance(getActivity()).get_NUMBER_OF_OBSTACALS() == 0) {
            obstacle_area.setText("0.00" + "  "+getString(R.string.mu));
        } else {
            obstacle_area.setText(df.format(ParamEntity.getInstance(getActivity()).get_OBS_AREA()) + "  "+getString(R.string.mu));
        }

        bt_dialog_close_autonomy = alertDialogView.findViewById(R.id.bt_dialog_close_autonomy);
        bt_dialog_close_autonomy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return alertDialogView;

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the framework throws IllegalStateException, the dialog is not shown and the flag is
        // set, so the next content build reads jobDataCache instead of the drone.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            EntityState.getInstance().isBackShowDialog=true;
        }
    }

    @Override
    public void dismiss() {
        // An IllegalStateException from the framework dismissal is caught and dropped, so this
        // method never passes it to the caller.
        try{
            super.dismiss();
        }catch (IllegalStateException e){
        }
    }
}
