/*
 * Declares the view and presenter pair: the view exposes the user's Drone and, through BaseView,
 * accepts its presenter, while the presenter adds resume() to the BasePresenter calls.
 */
package com.bravinor.store.edit.compiler;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class CompilerContract {

    public interface View extends BaseView<Presenter> {

        /**
         * 获取无人机
         * @return user drone
         */
        Drone userDrone();

    }

    public  interface Presenter extends BasePresenter{
        void resume();
    }


}
