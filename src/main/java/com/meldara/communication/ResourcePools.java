/*
 * Bundles three RealTimeData holders, for bubble bias, toggle state and receiver state, each
 * seeded with a fresh value and given a 5000 or 10000 ms interval; clearPools restarts all of
 * them.
 */
package com.meldara.communication;

import com.meldara.communication.object.BubbleBias;

class ResourcePools {


	public RealTimeData<ReceiverState>  receiverStatePool = null;

	private RealTimeData<ToggleState>  dataPool;

	public Byte pendingByte = null;

	public  RealTimeData<BubbleBias>  bubbleBiasPool = new RealTimeData<BubbleBias>(new BubbleBias());

	public ResourcePools() {
		bubbleBiasPool.setIntervalMs(5000);
		dataPool = new RealTimeData<ToggleState>(new ToggleState());
		dataPool.setIntervalMs(10000);
		receiverStatePool = new RealTimeData<ReceiverState>(new ReceiverState());
		receiverStatePool.setIntervalMs(10000);
	}

	public  RealTimeData<ToggleState> getDataPool() {
		return dataPool;
	}
	
	public void clearPools() {
		// The two public pools can be reassigned from outside, so only they are null-checked;
		// dataPool is private and set in the constructor.
		if (this.bubbleBiasPool != null) {
			this.bubbleBiasPool.restart();
		}
		dataPool.restart();
		if (this.receiverStatePool != null) {
			this.receiverStatePool.restart();
		}
		
	}
}
