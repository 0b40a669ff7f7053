/*
 * A popup with a seek bar and plus and minus buttons that edits one of five settings, picked by
 * the `nume` argument (1 to 5). Each setting keeps its own integer step counter, and the shown
 * value is worked out from that counter. The constructor works out the speed offset and range,
 * `initData` loads the stored value into the counter and bar, and `addNum`/`decreaseNum` wire up
 * the buttons. Button presses save at once, while bar drags mostly save on finger lift in
 * `onTouch`. Settings 1 and 2 are also written to a connected drone, with a toast that is put off
 * until the writes stop.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to touches on its own seek bar so that ACTION_UP can act as the commit point for a drag.
 */
public class PopupWindowRoute extends PopupWindow implements View.OnTouchListener {
    private Context context;
    private TextView tv_values;
    private TextView tv_title;
    private TextView tv_unit;
    private LinearLayout addImage;
    private LinearLayout decreaseImage;
    private View view;
    /**
     * Step counter for setting 1; the shown value is (currentValue + 10) / 10, so step 0 shows 1.0
     * and step 5 shows 1.5.
     */
    private int currentValue = 0;
    /**
     * Step counter for setting 2, offset by `number`: the shown value is (currentValue2 + number)
     * / 10.
     */
    private int currentValue2 = 0;
    /**
     * Step counter for setting 3; the shown value is currentValue3 / 10, and the buttons keep it
     * within 0..50.
     */
    private int currentValue3 = 0;
    /**
     * Step counter for setting 4; the count is currentValue4 + 1, so the button range 0..9 gives
     * counts 1..10.
     */
    private int currentValue4 = 0;
    /**
     * Step counter for setting 5 in tenths; it is written to `EntityState.yaw` divided by 10.
     */
    private int currentValue5 = 0;
    private SeekBar signSeekBar;
    /**
     * Chooses which setting the popup edits; any value outside 1..5 matches no branch, so the
     * controls change nothing.
     */
    private int num = 0;
    /**
     * Offset in tenths added to currentValue2, and `Max` below is the plus button's upper limit
     * for currentValue2.
     */
    private int number = 0;
    private int Max = 0;
    private DismissImp dismissImp;
    /**
     * `what` code of the put-off "parameter set" toast message.
     */
    private final int RECEICER_DATA = 1;
    /**
     * Sizes the window to WRAP_CONTENT. Note that it passes `max, curren` before `title` to the
     * private constructor, whose parameter order differs.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public PopupWindowRoute(Context context, String title,int max,int curren,int nume,String unit) {
        this(context,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,max,curren,title,nume,unit);
    }

    private PopupWindowRoute(Context context,int with,int height,int max,int curren,String title,int nume,String unit) {
        this.context = context;
        this.num = nume;
        this.setWidth(with);
        this.setHeight(height);
        // With focusable and outside-touchable both on, a tap outside the popup dismisses it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        view = LayoutInflater.from(context).inflate(R.layout.popuwindow_route, null);
        this.setContentView(view);
        tv_values = view.findViewById(R.id.tv_values);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_unit = view.findViewById(R.id.tv_unit);
        tv_unit.setText(unit);
        int maxSpeed = EntityState.getInstance().MAXSpeed;
        int minSpeed = EntityState.getInstance().MINSpeed;
        if (EntityState.getInstance().isConnect){
            // When connected and the stored spray speed type is "0.0", or when disconnected, the
            // range is fixed: number 10, Max 90, which shows 1.0..10.0. Otherwise the drone limits
            // apply; for example, min 20 and max 100 give number 20 and Max 80, so 0..80 shows
            // 2.0..10.0.
            if (ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("0.0")){
                number = 10;
                Max = 90;
            }else{
                number = minSpeed;
                Max = maxSpeed-minSpeed;
            }
        }else{
            number = 10;
            Max = 90;
        }
        // `num` and `number` must be set before `initData`, which uses them to turn stored values
        // into counters. `initData` also creates `signSeekBar`, which the button listeners use.
        initData(max,curren);
        addNum();
        decreaseNum();
    }

    /**
     * Each branch clamps the counter, refreshes the text and bar, saves the value, and tells the
     * listener. Settings 1 and 2 also push the value to the drone.
     */
    private void addNum() {
        addImage = view.findViewById(R.id.add_image4);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num == 1){
                    // Capped at 140, so the largest value shown is (140 + 10) / 10 = 15.0.
                    if (currentValue < 140) {
                        currentValue = currentValue + 1;
                    }
                    tv_values.setText((currentValue + 10) / 10.0f + "");
                    signSeekBar.setProgress(currentValue);

                    // The value is stored locally before `setParameters` sends it, so both places
                    // hold the same number.
                    saveRouteValue(1);
                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue);

                    setParameters(1);
                }else if (num == 2){
                    if (currentValue2 < Max) {
                        currentValue2 = currentValue2 + 1;
                    }
                    // For example, counter 40 with number 10 shows 5.0.
                    tv_values.setText((currentValue2+number) / 10.0f + "");
                    signSeekBar.setProgress(currentValue2);

                    saveRouteValue(0);
                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue2);
                    setParameters(0);
                }else if (num == 3){
                    if (currentValue3 < 50) {
                        currentValue3 = currentValue3 + 1;
                    }
                    signSeekBar.setProgress(currentValue3);
                    tv_values.setText(currentValue3 /10f + "");

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue3);
                }else if (num == 4){
                    if (currentValue4 <9) {
                        currentValue4 = currentValue4 + 1;
                    }
                    signSeekBar.setProgress(currentValue4);
                    tv_values.setText((currentValue4+1) + "");
                    // Sweep times are stored on each press. The listener gets the count (counter +
                    // 1), not the raw counter.
                    ParamEntity.getInstance(context).set_SWEEP_TIMES(currentValue4+1);

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue4+1);
                }else if (num == 5){
                    // The limit is 3600 tenths, shown as 360.0.
                    if (currentValue5 < 3600) {
                        currentValue5 = currentValue5 + 1;
                    }
                    signSeekBar.setProgress(currentValue5);
                    tv_values.setText(currentValue5 /10f + "");
                    EntityState.getInstance().yaw = currentValue5 /10f;

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue5);
                }

            }
        });
    }

    /**
     * Mirrors `addNum` with lower clamps. The floor is 0 for settings 1 to 4 and 10 (shown as 1.0)
     * for setting 5.
     */
    private void decreaseNum() {
        decreaseImage = view.findViewById(R.id.decrease_image4);
        decreaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num == 1){
                    if (currentValue > 0) {
                        currentValue = currentValue -1;
                    }
                    tv_values.setText((currentValue + 10) / 10.0f + "");
                    signSeekBar.setProgress(currentValue);

                    saveRouteValue(1);
                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue);
                    setParameters(1);
                }else if (num == 2){
                    if (currentValue2 > 0) {
                        currentValue2 = currentValue2 - 1;
                    }
                    tv_values.setText((currentValue2+number) /10.0f + "");
                    signSeekBar.setProgress(currentValue2);

                    saveRouteValue(0);
                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue2);

                    setParameters(0);
                }else if (num == 3){
                    if (currentValue3 > 0){
                        currentValue3 = currentValue3 - 1;
                    }
                    signSeekBar.setProgress(currentValue3);
                    tv_values.setText(currentValue3 /10f + "");

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue3);
                }else if (num == 4){
                    if (currentValue4 > 0){
                        currentValue4 = currentValue4 - 1;
                    }
                    signSeekBar.setProgress(currentValue4);
                    tv_values.setText((currentValue4+1) + "");
                    ParamEntity.getInstance(context).set_SWEEP_TIMES(currentValue4+1);

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue4+1);
                }else if (num == 5){
                    // If the counter was loaded below 10, the minus button leaves it as it is.
                    if (currentValue5 > 10) {
                        currentValue5 = currentValue5 -1;
                    }
                    signSeekBar.setProgress(currentValue5);
                    tv_values.setText(currentValue5 /10f + "");
                    EntityState.getInstance().yaw = currentValue5 /10f;

                    if (dismissImp != null)
                        dismissImp.onProgressChanged(currentValue5);
                }
            }
        });
    }

    /**
     * Sets the bar's range from the caller's `max`, then reverses each display formula to rebuild
     * the counter from the stored value.
     */
    private void initData(int max,int curren) {
        signSeekBar = view.findViewById(R.id.seekBar);
        signSeekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);
        // The touch listener lets `onTouch` see ACTION_UP on the bar, where drag results are
        // saved.
        signSeekBar.setOnTouchListener(this);
        signSeekBar.setMax(max);
        if (num == 1){
            float storedValue = ParamEntity.getInstance(context).get_SPRAY_PAINTING();
            // Reverses (c + 10) / 10: a stored 2.5 gives (int) 25 - 10 = 15.
            currentValue = (int) (storedValue*10)-10;
            signSeekBar.setProgress(currentValue);
            tv_values.setText(storedValue+"");
        }else if (num == 2){
            float storedValue = ParamEntity.getInstance(context).get_SPEED_PLANNING();
            // A stored 5.0 with number 10 gives 50 - 10 = 40.
            currentValue2 =  (int) (storedValue*10)-number;
            signSeekBar.setProgress(currentValue2);
            tv_values.setText(storedValue+"");
        }else if (num == 3){
            double storedValue = ParamEntity.getInstance(context).getObstacleZoom();
            currentValue3 = (int) (storedValue*10);
            signSeekBar.setProgress(currentValue3);
            // Shows the stored zoom with exactly one decimal place.
            tv_values.setText(new DecimalFormat("0.0").format(storedValue));
        }else if (num == 4){
            // The stored count is 1-based, and the counter is 0-based.
            currentValue4 = ParamEntity.getInstance(context).get_SWEEP_TIMES()-1;
            signSeekBar.setProgress(currentValue4);
            tv_values.setText((currentValue4+1) + "");
        }else if (num == 5){
            float storedValue = EntityState.getInstance().yaw;
            currentValue5 = (int) (storedValue*10);
            signSeekBar.setProgress(currentValue5);
            tv_values.setText(storedValue+"");
        }


        // Live drag feedback: this updates the counter and text, and only setting 4 saves here.
        // SeekBar also calls it when the buttons call setProgress and the value changes. If the
        // caller's `max` is lower than a button limit, the bar clamps the progress, and this
        // callback then pulls the counter back to that clamped value.
        signSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                if (num == 1){
                    currentValue = progress;
                    tv_values.setText((currentValue + 10) / 10.0f + "");
                }else if (num == 2){
                    currentValue2 = progress;
                    tv_values.setText((currentValue2+number) /10.0f + "");
                }else if (num == 3){
                    currentValue3 = progress;
                    tv_values.setText(currentValue3 /10.0f + "");
                }else if (num ==4){
                    currentValue4 = progress;
                    tv_values.setText((currentValue4+1) + "");
                    ParamEntity.getInstance(context).set_SWEEP_TIMES(currentValue4+1);
                }else if (num == 5){
                    currentValue5 = progress;
                    tv_values.setText(currentValue5 /10.0f + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissImp != null) {
            dismissImp.onDismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (v == signSeekBar) {
                    if (num == 1){
                        // Same storage as `saveRouteValue(1)`, repeated inline for the drag path.
                        ParamEntity.getInstance(context).set_SPRAY_PAINTING((currentValue+10)/10.0f);
                        ParamEntity.getInstance(context).set_AB_LINE_FD_DIST((currentValue+10)/10.0f+"");
                        // The LINKAGE_CONTROL event is posted only when connected and the speed
                        // type is "1.0".
                        if (EntityState.getInstance().isConnect && ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LINKAGE_CONTROL));
                        }
                        if (dismissImp != null)
                            dismissImp.onProgressChanged(currentValue);
                        setParameters(1);
                    }else if (num == 2){
                        Log.e("dev","qqqqqqq:"+(currentValue2+number) /10.0f);
                        ParamEntity.getInstance(context).set_SPEED_PLANNING((currentValue2+number)/10.0f);
                        // The speed is stored twice: as tenths divided by 10 (5.0), and as the
                        // tenths value times 10 in a string (50 becomes "500").
                        ParamEntity.getInstance(context).set_AB_LINE_SPEED(String.valueOf((currentValue2+number)*10));
                        if (EntityState.getInstance().isConnect && ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LINKAGE_CONTROL));
                        }
                        if (dismissImp != null)
                            dismissImp.onProgressChanged(currentValue2);
                        setParameters(0);
                    }else if (num == 3){
                        ParamEntity.getInstance(context).setObstacleZoom(currentValue3/10.0f);
                        if (dismissImp != null)
                            dismissImp.onProgressChanged(currentValue3);
                    }else if (num == 4){
                        if (dismissImp != null)
                            dismissImp.onProgressChanged(currentValue4);
                    }else if (num == 5){
                        EntityState.getInstance().yaw = currentValue5/10.0f;
                        if (dismissImp != null)
                            dismissImp.onProgressChanged(currentValue5);
                    }
                }
                break;
        }
        return false;
    }
    //0:AB_LINE_SPEED 1:AB_LINE_FD_DIST
    private void saveRouteValue(int type){
        if (type == 0){
            ParamEntity.getInstance(context).set_SPEED_PLANNING((currentValue2+number)/10.0f);
            ParamEntity.getInstance(context).set_AB_LINE_SPEED(String.valueOf((currentValue2+number)*10));
        }else{
            ParamEntity.getInstance(context).set_SPRAY_PAINTING((currentValue+10)/10.0f);
            ParamEntity.getInstance(context).set_AB_LINE_FD_DIST((currentValue+10)/10.0f+"");
        }
        if (EntityState.getInstance().isConnect && ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LINKAGE_CONTROL));
        }
    }
    //0:AB_LINE_SPEED 1:AB_LINE_FD_DIST
    public void setParameters(int type){
        List<Parameter> parameterList = new ArrayList<>();
        if (type == 0){
            parameterList.add(new Parameter("AB_LINE_SPEED",(currentValue2+number)*10, 9));
        }else{
            parameterList.add(new Parameter("AB_LINE_FD_DIST",(currentValue+10)/10.0F, 9));
        }
        final Parameters parameters = new Parameters(parameterList);
        writeParameters(parameters);
    }
    /**
     * `context` must be a `DroidPlannerActivity`, or the cast throws. Nothing is sent while
     * disconnected, and the toast is set up only when `writeParameters` returns true.
     */
    private void writeParameters(final Parameters parameters) {
        Drone mDrone = ((DroidPlannerActivity) context).getDrone();
        if (mDrone.isConnected()) {
            boolean writeParams = mDrone.writeParameters(parameters);
            if (writeParams) {
                resetTime();
            }
        }
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the popup.
     */
    Handler lineHadler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case RECEICER_DATA:
                    Toast.makeText(context, context.getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing any pending message before sending restarts the 1-second timer. Rapid presses
     * therefore give one toast, 1 s after the last accepted write.
     */
    public void resetTime(){
        lineHadler.removeMessages(RECEICER_DATA);
        Message message = lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(message, 1000);
    }


    /**
     * The listener may stay null; every call site checks for null first.
     */
    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }

    /**
     * `onDismiss` runs after the window has closed. `onProgressChanged` mostly gets the raw step
     * counter, not the shown value; the setting 4 buttons pass the count instead.
     */
    public interface DismissImp {
        void onDismiss();

        void onProgressChanged(float values);
    }

}
