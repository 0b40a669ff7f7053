/*
 * Defines the contract between a frame settings screen and its presenter: the presenter reacts to
 * user actions (frame type, motor buttons, install selectors, write, reboot) and the view supplies
 * the entered values and shows dialogs, toasts and the parameter layout. Each interface extends a
 * shared base type, so the view is bound to a Presenter.
 */
package com.bravinor.store.set.frame;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class FrameContract {
    public interface View extends BaseView<FrameContract.Presenter> {
        /**
         * The getters below read the values currently held by the view, for the presenter to use.
         */
        float getAttitudeAngle();

        float getGpsX();
        float getGpsY();

        float getRtkX();
        float getRtkY();

        float getInsX();
        float getInsY();

        float getCompassYawc();

        int getMotorTime();

        int getMotorAcc();

        void setFrameType(int frameType);

        void showToast(int messageId);

        void showRebootMessageDialog();

        void updateMotorTimeAndAcc(int motorTime, int motorAcc);

        void updateButtonMotor(int index);

        void showSetFrameMessageDialog(final int frameType);

        /**
         * Ten values are passed positionally, so callers must keep this exact order of floats and
         * ints.
         */
        void showParaLayout(float attitudeAngle, int motorAcc, float compassYawc, float Bgps, float Dgps ,  float R, float F, float Rtk, float Ftk , int motorTime);

        void hideParaLayout();

        /**
         * Exposes the view's Drone so the presenter can reach the vehicle through the view.
         */
        Drone userDrone();
    }


    public interface Presenter extends BasePresenter {
        void onClickFrameType(int typeId);

        void showParaLayout();

        void hideParaLayout();

        void sendRestartCommand();

        void sendSetFrame(int id);

        void rebootDialogDismiss();

        void onClickMotor(int index);

        void onClickWrite();

        void rtkInstallChanged(int index);

        void spInstallChanged(int index);

        public void parametersRefreshEnd();

        void stop();

   }
}
