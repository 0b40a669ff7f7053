/*
 * Turns the system screen's three clicks into messages on the default EventBus, each carrying one
 * MessageEventBusType for whichever subscribers are registered to act on. The presenter holds no
 * state besides its view, and start does nothing.
 */
package com.bravinor.store.flight.system;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

public class SystemPresenter implements SystemContract.Presenter {

	private SystemContract.View mSystemView;

	/**
	 * Registers itself with the view at once, so the view can route clicks here as soon as
	 * construction ends.
	 */
	public SystemPresenter(@NonNull SystemContract.View mSystemView) {
		this.mSystemView = mSystemView;
		this.mSystemView.setPresenter(this);
	}



	@Override
	public void start() {


	}

	@Override
	public void onClickLocal() {
		EventBus.getDefault().post(new MessageEventBus(
				MessageEventBusType.GO_TO_LOCAL_LOCATION));

	}

	@Override
	public void onClickPlan() {
		EventBus.getDefault().post(new MessageEventBus(
				MessageEventBusType.GO_TO_DRONE_LOCATION));

	}

	@Override
	public void onClickSwitch() {
		EventBus.getDefault().post(new MessageEventBus(
				MessageEventBusType.GO_TO_EDIT_FRAGMENT));
	}
}
