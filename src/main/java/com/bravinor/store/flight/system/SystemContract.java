/*
 * MVP contract for the system screen: the presenter handles three button clicks, and the view
 * supplies the user's Drone and receives its presenter.
 */
package com.bravinor.store.flight.system;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class SystemContract {

	public interface Presenter extends BasePresenter {
		void onClickLocal();

		void onClickPlan();

        void onClickSwitch();
	}

	public interface View extends BaseView<Presenter> {
		Drone userDrone();
	}
}
