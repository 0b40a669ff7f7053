/*
 * Runs a frame-setup screen. It fills the form from cached parameter values in ParamEntity, maps
 * FRAME and COPTER_TYPE to an enabled-motor count and a frame index, and sends MAVLink motor-test
 * and reboot commands to EntityState's drone. A parameter write records each name and value in
 * FrameModel's changed map and posts handler message 0 after 1500 ms. Each parametersRefreshEnd
 * then runs checkWrite, which verifies the values once the refresh count reaches the map size and
 * removes that message. If message 0 fires first, updateChangedParameMapAll drops the values that
 * match and rewrites the rest. The retry counter tryTimes makes the handler give up once it is
 * past 2.
 */
package com.bravinor.store.set.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.mavlink.common.msg_command_long;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.FrameFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class FramePresenter implements FrameContract.Presenter {

    /**
     * The view receives every toast code and layout update. The constructor registers this
     * presenter on it.
     */
    private FrameContract.View mFrameContractView;
    private Context context;
    /**
     * Shared model from FrameModel.getInstance(). It holds the form values, the pending-write map
     * and the writing flag that the write, retry and verify paths all read and reset.
     */
    private FrameModel mFrameMode;
    /**
     * A new Timer is created by each timer() call. parametersRefreshEnd cancels it once the drone
     * reports the requested frame, so handlerTimer never fires.
     */
    private Timer timer;
    /**
     * Main-looper handler. Message 0 is the 1500 ms write-verification timeout, and postToast uses
     * it to reach the main thread from worker threads.
     */
    private Handler handler;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the presenter. Its message, sent 5 s after a frame change, shows toast code 8.
     */
    private Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mFrameContractView.showToast(8);
        }
    };
    /**
     * The auto-calibration loop thread sets this motor number, and each per-motor test thread
     * reads it.
     */
    private short motorIndex;

    /**
     * Counts the parameter refreshes since a write. checkWrite compares it with the pending-map
     * size, and message 0 resets it.
     */
    private int indexParam = 0;
    /**
     * Static, so every presenter instance sees the same value. It is set by checkFlightType and is
     * the upper bound of the auto-calibration loop.
     */
    private static int numEnable;
    /**
     * stop() clears this, and the calibration loop then skips the motors it has not reached yet.
     */
    private static boolean autoCalFlag;
    /**
     * Last FRAME value requested by sendSetFrame. parametersRefreshEnd compares it with the cached
     * value to confirm the change.
     */
    private double frame;
    private double copterType;
    /**
     * Blocks new motor tests while a calibration run is active. A single-motor test clears it
     * right after sending.
     */
    private boolean isRuning = false;
    /**
     * isChanged and isShow together let the reboot dialog appear once per frame change. It cannot
     * appear again until rebootDialogDismiss sets isShow back.
     */
    private boolean isChanged = false;
    private boolean isShow = true;
    /**
     * Frame-type index for the view. checkFlightType derives it as the inverse of sendSetFrame's
     * case numbers.
     */
    private static int index;
    /**
     * Counts the verification retries. It is reset only by writeParameters(Parameters), so
     * rewrites from writeParameters() keep counting up.
     */
    private int tryTimes = 0;

    private ShowToastRun showToastRun;

    /**
     * Registers itself with the view and builds the timeout handler. The fragment is passed on to
     * ShowToastRun, which holds it weakly.
     */
    public FramePresenter(@NonNull FrameContract.View mFrameContractView, Context context, FrameFragment fragment){
        this.context = context;
        this.mFrameContractView = mFrameContractView;
        this.mFrameContractView.setPresenter(this);
        showToastRun = new ShowToastRun(fragment);

        mFrameMode = FrameModel.getInstance();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Reaching here means checkWrite did not finish verifying within 1500 ms, because
                // checkWrite removes message 0 when it completes.
                if (msg.what == 0){
                    indexParam = 0;
                    // With tryTimes starting at 0, there are up to three rewrites. The write is
                    // abandoned with toast 2 only when this message arrives with tryTimes at 3.
                    if (tryTimes > 2){
                        mFrameMode.getChangedParameMapAll().clear();
                        mFrameMode.setWriting(false);
                        mFrameContractView.showToast(2);
                    }else {
                        updateChangedParameMapAll();
                    }
                }

            }
        };
    }

    /**
     * Marks the drone as calibrating first. Only a connected drone gets its motor view and form
     * refreshed from the cached parameters.
     */
    @Override
    public void start() {
        mFrameContractView.userDrone().setIsCalibrating(true);
        if (mFrameContractView.userDrone().isConnected()) {
            checkType();
            showParaLayout();
        }

    }

    @Override
    public void stop() {
        // Clearing autoCalFlag stops the calibration loop before its next motor. A test command
        // already sent is not recalled.
        mFrameContractView.userDrone().setIsCalibrating(false);
        autoCalFlag = false;
    }

    /**
     * Called after the drone's parameters are refreshed. It updates the frame view, advances write
     * verification and reloads the form, in that order.
     */
    @Override
    public void parametersRefreshEnd() {
        double c_t = Double.valueOf(ParamEntity.getInstance(context).get_COPTER_TYPE());
        double f = Double.valueOf(ParamEntity.getInstance(context).get_FRAME());
        // A cached -1 for either value shows toast 7 and skips the motor view. checkWrite and
        // showParaLayout still run.
        if (c_t == -1 || f == -1) {
            mFrameContractView.showToast(7);
        } else {
            // Both values matching the last sendSetFrame request means the frame change took
            // effect. The 5 s timer is cancelled so toast 8 is not shown, and the reboot dialog
            // may open.
            if (c_t == copterType && frame == f){
                timer.cancel();
                showMessageDialog();
            }
            updateMotorView(c_t, f);
        }
        // This refresh counts toward verifying any pending parameter write.
        checkWrite();
        showParaLayout();
    }

    @Override
    public void onClickFrameType(int frameType) {
        mFrameContractView.showSetFrameMessageDialog(frameType);
    }

    /**
     * The checks run in order: connected, then EntityState's islocked flag, then readable inputs,
     * then the clamp. Any failure shows a toast code and returns.
     */
    @Override
    public void onClickMotor(int motor) {
        if (!mFrameContractView.userDrone().isConnected()){
            mFrameContractView.showToast(6);
            return;
        }
        if (!EntityState.getInstance().islocked) {
            mFrameContractView.showToast(5);
            return;
        }
        int time;
        int percentage;

        // A failure to read either input field shows toast 2 instead of sending anything.
        try {

            time = mFrameContractView.getMotorTime();
            percentage = mFrameContractView.getMotorAcc();
        } catch (Exception e) {
            mFrameContractView.showToast(2);
            return;
        }
        // Limits the time to 1..10 and the throttle percentage to 5..30. For example, time 0
        // becomes 1 and 40 % becomes 30.
        if (time < 1) {
            time = 1;
        } else if (time > 10) {
            time = 10;
        }
        if (percentage <= 5) {
            percentage = 5;
        } else if (percentage > 30) {
            percentage = 30;
        }
        // The clamped values are written back to the view before the running check, so the view
        // shows them even when the test is refused.
        mFrameContractView.updateMotorTimeAndAcc(time, percentage);

        if (isRuning) {
            mFrameContractView.showToast(3);
            return;
        }
        if (percentage > 30) {
            mFrameContractView.showToast(4);
            return;
        }
        // isRuning is set only once a drone object exists, so a refused request never leaves it
        // stuck as true.
        if (EntityState.getInstance().myDrone != null) {
            isRuning = true;
        } else {
            mFrameContractView.showToast(21);
            return;
        }

        // Button 8 starts calibration of every enabled motor. The other buttons are 0-based and
        // become 1-based motor numbers, so button 0 tests motor 1.
        if (motor == 8) {
            startAtuoCalibration(time, percentage);

        } else {
            sendTestMotoCommand(motor + 1, time, percentage);
            isRuning = false;
        }

    }

    /**
     * A write already in progress is refused with toast 20. Otherwise the form values are copied
     * into the model and sent as one parameter batch.
     */
    @Override
    public void onClickWrite() {
        if (mFrameMode.isWriting()){
            mFrameContractView.showToast(20);
            return;
        }
        mFrameMode.setAttitudeAngle(mFrameContractView.getAttitudeAngle());
        mFrameMode.setCompass(mFrameContractView.getCompassYawc());
        mFrameMode.setGpsX(mFrameContractView.getGpsX());
        mFrameMode.setGpsY(mFrameContractView.getGpsY());
        mFrameMode.setRtkX(mFrameContractView.getRtkX());
        mFrameMode.setRtkY(mFrameContractView.getRtkY());
        mFrameMode.setInsX(mFrameContractView.getInsX());
        mFrameMode.setInsY(mFrameContractView.getInsY());

        List<Parameter> parametersList = new ArrayList<>();
        // The form holds ANGLE_MAX divided by 100 (see showParaLayout), so it is scaled back here.
        // For example, 35 becomes 3500.
        parametersList.add(new Parameter("ANGLE_MAX", mFrameMode.getAttitudeAngle() * 100, 9));
        parametersList.add(new Parameter("AHRS_ORIENTATION", mFrameMode.getInstallationDirection(), 9));
        // showParaLayout puts -21 in the form when the drone lacks COMPASS_YAWC, so this threshold
        // leaves that parameter out of the write.
        if (mFrameMode.getCompass() >= -20)
            parametersList.add(new Parameter("COMPASS_YAWC", mFrameMode.getCompass(), 9));

        parametersList.add(new Parameter("GPS_POS1_X", mFrameMode.getGpsX(), 9));
        parametersList.add(new Parameter("GPS_POS1_Y", mFrameMode.getGpsY(), 9));
        parametersList.add(new Parameter("GPS_POS2_X", mFrameMode.getRtkX(), 9));
        parametersList.add(new Parameter("GPS_POS2_Y", mFrameMode.getRtkY(), 9));
        parametersList.add(new Parameter("INS_POS1_X", mFrameMode.getInsX(), 9));
        parametersList.add(new Parameter("INS_POS1_Y", mFrameMode.getInsY(), 9));
        parametersList.add(new Parameter("GPS_YAW_OFF", mFrameMode.getRtkinstallDirecation(), 9));

        if (parametersList.size() != 0){
            writeParameters(new Parameters(parametersList));
        }
    }

    /**
     * Maps the spinner position to the orientation value stored at that position in the DIRECTION
     * table.
     */
    @Override
    public void spInstallChanged(int p) {
        mFrameMode.setInstallationDirection(mFrameMode.getDIRECTION()[p]);
    }

    /**
     * Sends the command once to the system and component ids of EntityState's drone. myDrone must
     * not be null here.
     */
    @Override
    public void sendRestartCommand() {
        msg_command_long msg = new msg_command_long();
        msg.target_system = EntityState.getInstance().myDrone.getSysid();
        msg.target_component = EntityState.getInstance().myDrone.getCompid();
        // reboot / shutdown command
        msg.command = 246;
        // In MAVLink's reboot/shutdown command, param1 = 1 asks the autopilot to reboot. The
        // remaining parameters are left at 0.
        msg.param1 = 1;
        msg.param2 = 0;
        msg.param3 = 0;
        msg.param4 = 0;
        msg.param5 = 0;
        msg.param6 = 0;
        msg.param7 = 0;
        msg.confirmation = 0;

        EntityState.getInstance().myDrone.getMavClient().sendMavPacket(msg.pack());
    }

    @Override
    public void rebootDialogDismiss() {
        isShow = true;
    }

    /**
     * A disconnected drone gets toast 6. Otherwise the frame-type index is mapped to a FRAME and
     * COPTER_TYPE pair, both are sent, and the 5 s confirmation timer starts.
     */
    @Override
    public void sendSetFrame(int frameType) {
        if (!mFrameContractView.userDrone().isConnected()){
            mFrameContractView.showToast(6);
            return;
        }
        // This mapping is the inverse of checkFlightType. For example, case 3 gives FRAME 15 and
        // COPTER_TYPE 3, which checkFlightType maps back to index 3. An unlisted index keeps the
        // previous pair.
        switch (frameType) {
            case 0:
                frame = 1.0;
                copterType = 1;
                break;
            case 1:
                frame = 1.0;
                copterType = 2;
                break;
            case 2:
                frame = 1.0;
                copterType = 3;
                break;
            case 3:
                frame = 15.0;
                copterType = 3;
                break;
            case 4:
                frame = 0.0;
                copterType = 1;
                break;
            case 5:
                frame = 0.0;
                copterType = 2;
                break;
            case 6:
                frame = 0.0;
                copterType = 3;
                break;
            case 7:
                frame = 8.0;
                copterType = 3;
                break;
            case 8:
                frame = 6.0;
                copterType = 2;
                break;
            case 9:
                frame = 14.0;
                copterType = 3;
                break;
            case 10:
                frame = 16.0;
                copterType = 2;
                break;
        }
        // Allows showMessageDialog to open the reboot dialog once the change is confirmed.
        isChanged = true;

        EntityState.getInstance().myDrone.getParameters().sendParameter(new com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter("FRAME", frame));
        // COPTER_TYPE goes out 100 ms after FRAME, on the calling thread's looper, so the two
        // parameter sends do not go out together.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EntityState.getInstance().myDrone.getParameters().sendParameter(new com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter("COPTER_TYPE", copterType));
            }
        }, 100);

        timer();
    }

    @Override
    public void hideParaLayout() {
        mFrameContractView.hideParaLayout();
    }

    /**
     * Parses each cached parameter string as a float, stores it in the model and passes it to the
     * view. ANGLE_MAX is divided by 100, so "4500" is shown as 45.
     */
    @Override
    public void showParaLayout() {
        float maxAngle = Float.parseFloat(ParamEntity.getInstance(context).get_ANGLE_MAX()) / 100;
        mFrameMode.setAttitudeAngle(maxAngle);
        float Direction = Float.parseFloat(ParamEntity.getInstance(context).get_AHRS_ORIENTATION());
        mFrameMode.setInstallationDirection((int) Direction);
        float x = Float.parseFloat(ParamEntity.getInstance(context).get_GPS_X());
        mFrameMode.setGpsX(x);
        float y = Float.parseFloat(ParamEntity.getInstance(context).get_GPS_Y());
        mFrameMode.setGpsY(y);
        float rtkX = Float.parseFloat(ParamEntity.getInstance(context).get_RTK_X());
        mFrameMode.setRtkX(rtkX);
        float rtkY = Float.parseFloat(ParamEntity.getInstance(context).get_RTK_Y());
        mFrameMode.setRtkY(rtkY);
        float insX = Float.parseFloat(ParamEntity.getInstance(context).get_INS_X());
        mFrameMode.setInsX(insX);
        float insY = Float.parseFloat(ParamEntity.getInstance(context).get_INS_Y());
        mFrameMode.setInsY(insY);

        float rtkInstall = Float.parseFloat(ParamEntity.getInstance(context).get_GPS_YAW_OFF());
        mFrameMode.setRtkinstallDirecation((int) rtkInstall);

        // Turns each cached value into a spinner position. When several entries match, the last
        // match wins. When none matches, the position stays at 0.
        int installationP = 0;
        for (int i = 0; i < mFrameMode.getDIRECTION().length; i++) {
            if (mFrameMode.getDIRECTION()[i] == Direction) {
                installationP = i;
            }
        }
        int rtkP = 0;
        for (int i = 0; i < mFrameMode.getRTKINSTALL().length; i++) {
            if (mFrameMode.getRTKINSTALL()[i] == rtkInstall) {
                rtkP = i;
            }
        }
        float compass;

        // -21 means the drone has no COMPASS_YAWC. That value is below onClickWrite's -20
        // threshold, so the parameter is not written back.
        if (EntityState.getInstance().parametersNameSet.contains("COMPASS_YAWC")) {
            compass = Float.parseFloat(ParamEntity.getInstance(context).get_COMPASS_YAWC());
        } else {
            compass = -21;
        }
        mFrameContractView.showParaLayout(maxAngle,
                installationP,
                compass,
                x,
                y,
                rtkX,
                rtkY,
                insX,
                insY,
                rtkP);

    }

    /**
     * Maps the spinner position to the GPS_YAW_OFF value stored at that position in the RTKINSTALL
     * table.
     */
    @Override
    public void rtkInstallChanged(int p) {
        mFrameMode.setRtkinstallDirecation(mFrameMode.getRTKINSTALL()[p]);
    }

    /**
     * Truncates both values to int before matching. If no branch in checkFlightType matches, the
     * static numEnable and index keep their earlier values.
     */
    private void updateMotorView(double Copter, double Frame) {
        checkFlightType((int) Copter, (int) Frame);
        mFrameContractView.updateButtonMotor(numEnable);
        mFrameContractView.setFrameType(index);
    }

    /**
     * Reads the same cached pair that parametersRefreshEnd reads, but only refreshes the motor
     * view.
     */
    private void checkType() {
        double Copter_type = Double.valueOf(ParamEntity.getInstance(context).get_COPTER_TYPE());
        double Frame = Double.valueOf(ParamEntity.getInstance(context).get_FRAME());
        if (Copter_type == -1 || Frame == -1) {
            mFrameContractView.showToast(7);
        } else {
            updateMotorView(Copter_type, Frame);
        }
    }

    /**
     * FRAME 0 and 1 depend on COPTER_TYPE: for example, FRAME 1 with COPTER_TYPE 2 gives 6 motors
     * and index 1. FRAME 6, 8, 14, 15 and 16 ignore COPTER_TYPE.
     */
    private void checkFlightType(int Copter_type, int Frame) {
        if (Frame == 0) {
            if (Copter_type == 1) {
                numEnable = 4;
                index = 4;
            } else if (Copter_type == 2) {
                numEnable = 6;
                index = 5;
            } else if (Copter_type == 3) {
                numEnable = 8;
                index = 6;
            }
        } else if (Frame == 1) {
            if (Copter_type == 1) {
                numEnable = 4;
                index = 0;
            } else if (Copter_type == 2) {
                numEnable = 6;
                index = 1;
            } else if (Copter_type == 3) {
                numEnable = 8;
                index = 2;
            }
        } else if (Frame == 6) {
            numEnable = 6;
            index = 8;
        } else if (Frame == 8) {
            numEnable = 8;
            index = 7;
        } else if (Frame == 14) {
            numEnable = 8;
            index = 9;
        } else if (Frame == 15) {
            numEnable = 8;
            index = 3;
        } else if (Frame == 16) {
            numEnable = 6;
            index = 10;
        }
    }

    /**
     * A background loop tests motors 1..numEnable in order, each on its own thread. It waits
     * time+1 seconds per motor, so with time 3 and 8 motors the run takes about 32 s.
     */
    private void startAtuoCalibration(int time, int percentage) {
        autoCalFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                motorIndex = 1;
                while (motorIndex < numEnable + 1) {
                    if (autoCalFlag) {

                        // A motor reached while islocked is false is skipped at once with toast 9
                        // and no wait. The loop then moves to the next motor.
                        if (EntityState.getInstance().islocked) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendTestMotoCommand(motorIndex, time, percentage);
                                }
                            }).start();

                            try {
                                Thread.sleep((time + 1) * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            postToast(9);
                        }
                    }
                    // The index also advances after autoCalFlag is cleared, so the loop finishes
                    // quickly without sending any more tests.
                    motorIndex++;
                }
                isRuning = false;
            }
        }).start();

    }

    /**
     * Opens the reboot dialog at most once per frame change. isChanged is cleared here, and isShow
     * waits for rebootDialogDismiss.
     */
    private void showMessageDialog() {
        if (isShow && isChanged) {
            isChanged = false;
            isShow = false;
            mFrameContractView.showRebootMessageDialog();
        }
    }

    /**
     * Posts toast code index+9 on the main thread (motor 3 gives code 12), then sends the
     * motor-test command to EntityState's drone.
     */
    private void sendTestMotoCommand(final int index, final int time, final int percentage) {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        // A single ShowToastRun is reused, so its index is set just before posting. Calibration
        // posts for several motors share this one object.
        showToastRun.setIndex(index);
        handler.post(showToastRun);

        msg_command_long mavLinkMsg = new msg_command_long();
        mavLinkMsg.target_system = EntityState.getInstance().myDrone.getSysid();
        mavLinkMsg.target_component = EntityState.getInstance().myDrone.getCompid();
        // motor test command
        mavLinkMsg.command = 209;
        mavLinkMsg.param1 = (float) index;// motor number
        // In MAVLink's motor-test command, a param2 of 0 selects percentage throttle, so param3 is
        // read as a percent.
        mavLinkMsg.param2 = 0;
        mavLinkMsg.param3 = (float) percentage;// throttle
        mavLinkMsg.param4 = (float) time;//time 1~10
        mavLinkMsg.param5 = 0;
        mavLinkMsg.param6 = 0;
        mavLinkMsg.param7 = 0;
        mavLinkMsg.confirmation = 0;
        EntityState.getInstance().myDrone.getMavClient().sendMavPacket(mavLinkMsg.pack());
    }

    /**
     * Shows the motor toast only while the fragment is still reachable. The fragment is held
     * through a WeakReference.
     */
    private final class ShowToastRun implements Runnable {
        private WeakReference<FrameFragment> weakReference;
        private int index;

        private ShowToastRun(FrameFragment f) {
            weakReference = new WeakReference<FrameFragment>(f);
        }

        private void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            FrameFragment fragment = weakReference.get();
            if (fragment != null) {
                mFrameContractView.showToast(index + 9);
            }
        }
    }

    /**
     * After 5 s the timer thread sends a message to handlerTimer, which shows toast 8, unless
     * parametersRefreshEnd has cancelled the timer first.
     */
    private void timer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerTimer.sendMessage(new Message());
            }
        }, 5000);
    }

    /**
     * Starts a fresh verification cycle by resetting tryTimes. On an accepted write, it arms the
     * 1500 ms timeout, sets the writing flag and records every name and value for checking.
     */
    private void writeParameters(Parameters params) {
        Drone drone = mFrameContractView.userDrone();
        tryTimes = 0;
        if (drone.isConnected()) {
            if (drone.writeParameters(params)) {
                handler.sendEmptyMessageDelayed(0, 1500);
                mFrameMode.setWriting(true);
                // A parameter name written again replaces its earlier value in the map, so each
                // key is verified once.
                for (Parameter par : params.getParameters()) {
                    mFrameMode.getChangedParameMapAll().put(par.getName(), par.getValue());
                }
                speak(1);
            } else {
                mFrameContractView.showToast(18);
                // Announces the outcome through speak: 1 for an accepted write, 0 for a rejected
                // one.
                speak(0);
            }
        } else {
            mFrameContractView.showToast(6);
        }
    }

    /**
     * Lets worker threads, such as the calibration loop and the rewrite thread, show toasts on the
     * main thread.
     */
    private void postToast(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mFrameContractView.showToast(code);
            }
        });
    }

    /**
     * Posts the event only when the cached speech setting is exactly the string "1.0".
     */
    private void speak(int num) {
        String speech_sw = ParamEntity.getInstance(context).get_SPEECH_BROAD();
        if (speech_sw.equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY).putExtra("num", num));
        }
    }

    /**
     * Rewrites the keys still pending on a worker thread. Success arms another 1500 ms timeout. A
     * lost connection or a rejected write abandons the map, clears the writing flag and shows
     * toast 6 or 18.
     */
    private void writeParameters() {
        final Drone drone = mFrameContractView.userDrone();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!drone.isConnected()) {
                    mFrameMode.getChangedParameMapAll().clear();
                    mFrameMode.setWriting(false);
                    postToast(6);
                    return;
                }
                List<Parameter> param = new ArrayList<>();
                for (String key : mFrameMode.getChangedParameMapAll().keySet()) {
                    param.add(new Parameter(key, mFrameMode.getChangedParameMapAll().get(key), 9));
                }
                if (drone.writeParameters(new Parameters(param))) {
                    handler.sendEmptyMessageDelayed(0, 1500);
                } else {
                    mFrameMode.getChangedParameMapAll().clear();
                    mFrameMode.setWriting(false);
                    postToast(18);
                }
            }
        }).start();
    }

    /**
     * Increments tryTimes and compares each pending value with the cached value, allowing a
     * per-key tolerance. Keys that match are removed. The rest are rewritten, and an empty map
     * ends with toast 19.
     */
    private void updateChangedParameMapAll() {
        tryTimes++;
        FrameModel frameModel = mFrameMode;
        List<String> listKey = new ArrayList<>();

        for (String key : frameModel.getChangedParameMapAll().keySet()) {
            float writtenValue = Float.valueOf(String.valueOf(frameModel.getChangedParameMapAll().get(key)));
            String value;
            int type = -1;
            float tolerance = 0;
            // The key is first mapped to a type number, and the second switch picks the cached
            // value and tolerance for that type.
            switch (key) {
                case "ANGLE_MAX":
                    type = 0;
                    break;
                case "AHRS_ORIENTATION":
                    type = 1;
                    break;
                case "COMPASS_YAWC":
                    type = 2;
                    break;
                case "GPS_POS1_X":
                    type = 3;
                    break;
                case "GPS_POS1_Y":
                    type = 4;
                    break;
                case "GPS_POS2_X":
                    type = 5;
                    break;
                case "GPS_POS2_Y":
                    type = 6;
                    break;
                case "INS_POS1_X":
                    type = 7;
                    break;
                case "INS_POS1_Y":
                    type = 8;
                    break;
                case "GPS_YAW_OFF":
                    type = 9;
                    break;
            }
            switch (type) {
                case 0:
                    value = ParamEntity.getInstance(context).get_ANGLE_MAX();
                    // The tolerance is on the ×100 scale, so a written 3500 matches cached values
                    // from 3498 to 3502.
                    tolerance = 2;
                    break;
                case 1:
                    value = ParamEntity.getInstance(context).get_AHRS_ORIENTATION();
                    tolerance = (float) 0.9;
                    break;
                case 2:
                    value = ParamEntity.getInstance(context).get_COMPASS_YAWC();
                    tolerance = 1;
                    break;
                case 3:
                    value = ParamEntity.getInstance(context).get_GPS_X();
                    tolerance = 1;
                    break;
                case 4:
                    value = ParamEntity.getInstance(context).get_GPS_Y();
                    tolerance = 1;
                    break;
                case 5:
                    value = ParamEntity.getInstance(context).get_RTK_X();
                    tolerance = 1;
                    break;
                case 6:
                    value = ParamEntity.getInstance(context).get_RTK_Y();
                    tolerance = 1;
                    break;
                case 7:
                    value = ParamEntity.getInstance(context).get_INS_X();
                    tolerance = 1;
                    break;
                case 8:
                    value = ParamEntity.getInstance(context).get_INS_Y();
                    tolerance = 1;
                    break;
                case 9:
                    value = ParamEntity.getInstance(context).get_GPS_YAW_OFF();
                    tolerance = 1;
                    break;
                // For an unknown key the tolerance stays 0 and the value is "0", so the key is
                // removed only if its written value is exactly 0.
                default:
                    value = "0";
            }

            if (Math.abs(writtenValue - Float.valueOf(value)) <= tolerance) {
                listKey.add(key);
            }
        }
        // Matches are removed only after the loop, so the map is not changed while its key set is
        // being iterated.
        for (String k : listKey) {
            mFrameMode.getChangedParameMapAll().remove(k);
        }
        if (mFrameMode.getChangedParameMapAll().size() > 0) {
            writeParameters();
        } else {
            mFrameMode.getChangedParameMapAll().clear();
            mFrameMode.setWriting(false);
            mFrameContractView.showToast(19);
        }
    }

    /**
     * Each refresh adds one to indexParam. When it equals the number of pending keys (10 keys
     * means the 10th refresh), the timeout is cancelled and every value is checked against its
     * cached value.
     */
    private void checkWrite() {
        int size = mFrameMode.getChangedParameMapAll().size();
        if (size > 0){
            indexParam++;
            if (indexParam == size){
                indexParam = 0;
                handler.removeMessages(0);
                boolean isSuccess = true;
                for (String key: mFrameMode.getChangedParameMapAll().keySet()) {
                    String value;
                    switch (key){
                        case "ANGLE_MAX": value = ParamEntity.getInstance(context).get_ANGLE_MAX(); break;
                        case "AHRS_ORIENTATION": value = ParamEntity.getInstance(context).get_AHRS_ORIENTATION();break;
                        case "COMPASS_YAWC": value = ParamEntity.getInstance(context).get_COMPASS_YAWC(); break;
                        case "GPS_POS1_X": value = ParamEntity.getInstance(context).get_GPS_X(); break;
                        case "GPS_POS1_Y": value = ParamEntity.getInstance(context).get_GPS_Y(); break;
                        case "GPS_POS2_X": value = ParamEntity.getInstance(context).get_RTK_X(); break;
                        case "GPS_POS2_Y": value = ParamEntity.getInstance(context).get_RTK_Y(); break;
                        case "INS_POS1_X": value = ParamEntity.getInstance(context).get_INS_X(); break;
                        case "INS_POS1_Y": value = ParamEntity.getInstance(context).get_INS_Y(); break;
                        case "GPS_YAW_OFF": value = ParamEntity.getInstance(context).get_GPS_YAW_OFF(); break;
                        default: value = "0";
                    }
                    try {
                        float v = Float.valueOf(value);
                        float v1 = Float.valueOf(String.valueOf(mFrameMode.getChangedParameMapAll().get(key)));
                        // All keys share a tolerance of 2 here. Any larger difference, or a value
                        // that cannot be parsed, marks the whole write as failed.
                        if (Math.abs(v1 - v) > 2){
                            isSuccess = false;
                            break;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        isSuccess = false;
                        break;
                    }
                }
                // Both outcomes end the write: the flag is cleared, toast 19 or 18 is shown and
                // the pending map is emptied.
                mFrameMode.setWriting(false);

                if (isSuccess) {
                    mFrameContractView.showToast(19);
                }else {
                    mFrameContractView.showToast(18);
                }
                mFrameMode.getChangedParameMapAll().clear();
                return ;
            }
        }
    }
}
