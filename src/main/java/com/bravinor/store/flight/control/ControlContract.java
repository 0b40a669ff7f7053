/*
 * Declares the view-presenter pair for the flight control screen: the view forwards button taps to
 * the presenter, and the presenter reads the drone from the view and reports back through state,
 * obstacle and toast calls.
 */
package com.bravinor.store.flight.control;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class ControlContract {

    public interface View extends BaseView<Presenter> {

        Drone userDrone();

        void changeState(int state);

        /**
         * 是否显示避障
         *
         * @param show
         */
        void setObstacleShow(boolean show);

        /**
         * 设置上下避障
         *
         * @param type   避障类
         * @param status 避障状态
         * @param dis    距离
         */
        void setObstacleUpAndDown(int type, int status, float dis);

        /**
         * The presenter passes 0 when no drone is connected, 1 when take-off is tapped outside
         * loiter mode and 2 when take-off times out.
         */
        void showToast(int messageId);
    }

    public interface Presenter extends BasePresenter {

        void onClickTakeOff();


        void onClickEnter();

        void onClickReturn();

        void onClickLand();

        /**
         * 更新避障
         */
        void updateAvoidance();

        void takeoff();
    }
}
