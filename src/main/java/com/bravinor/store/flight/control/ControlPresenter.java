/*
 * Turns control-button taps into drone commands after checking, through the view, that a drone
 * exists and is connected, and shows a toast otherwise. Take-off is a retry loop: a Runnable on a
 * main-looper Handler resends the command every five seconds, and after three sends it posts a
 * timeout message. takeoff() ends the loop early, and updateAvoidance() copies the drone's
 * obstacle data into the view.
 */
package com.bravinor.store.flight.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkLand;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkTakeoff;
import com.bravinor.store.lib.com.droidplanner.core.helpers.units.Altitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

public class ControlPresenter implements ControlContract.Presenter {
    ControlContract.View mControlView;
    Context context;

  /**
   * Counts take-off sends in the current loop. The timeout message and takeoff() both reset it to
   * zero.
   */
  private   int sendTakeoffTime=0;
    private Handler handler;

    public ControlPresenter(@NonNull ControlContract.View controlView, Context context) {
        this.mControlView = controlView;
        mControlView.setPresenter(this);
        this.context = context;
        // Bound to the main looper, so the resend Runnable and the timeout message both run on the
        // main thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    //起飞超时
                    sendTakeoffTime = 0;
                    mControlView.showToast(2);
                }
            }
        };
    }




    @Override
    public void start() {

    }

    /**
     * 起飞消息
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Traced from zero: the runs at 0, 5 and 10 seconds raise the count to 1, 2 and 3 and
            // each send. The run at 15 seconds reaches 4 and posts message 1 instead of
            // rescheduling.
            sendTakeoffTime++;
            if (sendTakeoffTime <= 3) {
                MavLinkTakeoff.sendTakeoff(EntityState.getInstance().myDrone, new Altitude(0));
                handler.postDelayed(runnable, 5000);
            } else {
                //起飞超时
                handler.sendEmptyMessage(1);
            }
        }
    };

    @Override
    public void onClickTakeOff() {
        if (mControlView.userDrone() != null && mControlView.userDrone().isConnected()) {
            if (mControlView.userDrone().getState().getVehicleMode() == VehicleMode.COPTER_LOITER) {
                // Only starts the loop from loiter mode. A second tap while a loop runs drops the
                // pending resend first, so only one copy of the Runnable uses the counter.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            } else {
                mControlView.showToast(1);
            }
        } else {
            mControlView.showToast(0);
        }
    }


    @Override
    public void onClickEnter() {
        if (mControlView.userDrone() != null && mControlView.userDrone().isConnected()) {
            // After the switch to auto mode, a CHANGE_JOB_STATUS event goes to the default
            // EventBus for any subscribers of that type.
            mControlView.userDrone().changeVehicleMode(VehicleMode.COPTER_AUTO);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
        } else {
            mControlView.showToast(0);
        }
    }

    @Override
    public void onClickReturn() {
        if (mControlView.userDrone() != null && mControlView.userDrone().isConnected()) {
            mControlView.userDrone().changeVehicleMode(VehicleMode.COPTER_RTL);
        } else {
            mControlView.showToast(0);
        }
    }

    @Override
    public void onClickLand() {
        if (mControlView.userDrone() != null && mControlView.userDrone().isConnected()) {
            // Land goes through MAVLink to the shared EntityState drone, while the connection
            // check above uses the view's drone.
            MavLinkLand.sendLand(EntityState.getInstance().myDrone, 0,0);
        } else {
            mControlView.showToast(0);
        }
    }

    @Override
    public void updateAvoidance() {
        if (mControlView.userDrone() != null) {
            //显示避障
            if (mControlView.userDrone().getAvoidance().getAvoidanceType() == 0) {
                mControlView.setObstacleShow(false);
            } else {
                mControlView.setObstacleShow(true);
                mControlView.setObstacleUpAndDown(mControlView.userDrone().getAvoidance().getAvoidanceType(), mControlView.userDrone().getAvoidance().getAvoidanceStatus(), mControlView.userDrone().getAvoidance().getAvoidanceDis());
            }
        }
    }

    @Override
    public void takeoff() {
        // Resets the counter and drops any pending resend, so the loop stops without ever posting
        // the timeout message.
        sendTakeoffTime = 0;
        handler.removeCallbacks(runnable);
    }
}
