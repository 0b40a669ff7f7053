/*
 * Extends the receiver data with four periodic pollers for position records, the satellite set,
 * position info and baseline data. The reset, save and load overrides each act on the pollers
 * first and then call the base implementation, so every poller is touched before the shared
 * receiver data.
 */
package com.meldara.communication;

class MonitorHub extends ReceiverData {
    public RealTimeData<PositionRecordList> cdPoller;//记录
    public RealTimeData<SatelliteSet> btPoller;//卫星
    public RealTimeData<PositionInfo> gPoller;//定位
    public RealTimeData<BaselineData> bdPoller; //基线

    public MonitorHub() {
        cdPoller = new RealTimeData<>(new PositionRecordList());
        btPoller = new RealTimeData<>(new SatelliteSet());
        gPoller = new RealTimeData<>(new PositionInfo());
        bdPoller = new RealTimeData<>(new BaselineData());

        // Only these two pollers get an explicit interval here: records every 5000 ms and
        // satellites every 60000 ms. The position and baseline pollers keep whatever interval
        // RealTimeData starts with.
        cdPoller.setIntervalMs(5000); //5 Sec.
        btPoller.setIntervalMs(60000); //60 Sec
    }

    @Override
    public void resetAll() {
        cdPoller.restart();
        btPoller.restart();
        gPoller.restart();
        bdPoller.restart();
        // All four pollers are restarted before the base reset runs.
        super.resetAll();
    }

    @Override
    public void saveAll() {
        cdPoller.postUpdate();
        btPoller.postUpdate();
        gPoller.postUpdate();
        super.saveAll();
    }

    @Override
    public void loadAll() {
        cdPoller.resetData();
        btPoller.resetData();
        gPoller.resetData();
        super.loadAll();
    }
}
