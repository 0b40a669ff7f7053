package com.bravinor.store.set.rtks;

import android.app.Activity;
import android.content.Context;

import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;

public class RTKSettingPresenter implements RTKSettingContract.Presenter{
    /**
     * Created lazily by getTorbetraUtil(); read it only through that method so the context is set
     * before first use.
     */
    private TorbetraRtkUtil torbetraRtkUtil;

    private boolean isTorbetraConnect() {
        return getTorbetraUtil().getIsConnected();
    }

    private Context mContext ;

    /**
     * Fetches the shared TorbetraRtkUtil instance once and hands it this presenter's context;
     * later calls reuse the cached field.
     */
    private TorbetraRtkUtil getTorbetraUtil() {
        if (torbetraRtkUtil == null) {
            torbetraRtkUtil = TorbetraRtkUtil.getInstance();
            torbetraRtkUtil.setContext(mContext);
        }
        return torbetraRtkUtil;
    }

    /**
     * The view argument is not kept; only the activity is stored, as the context for the RTK
     * utility.
     */
    public RTKSettingPresenter(RTKSettingContract.View mainView , Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void connectQX() {
        getTorbetraUtil().connectQX();
    }

    @Override
    public void setRoverUHF(String address) {
        getTorbetraUtil().setRoverUHF(address);
    }

    @Override
    public void setBaseUHF() {
        getTorbetraUtil().setBaseUHF();
    }

    /**
     * Maps the CORS setting onto the utility's rover CORS Bluetooth setup, not a UHF call.
     */
    @Override
    public void setCorsUHF() {
        getTorbetraUtil().setRoverCorsBlue();
    }


    @Override
    public void connected() {


    }

    @Override
    public void start() {

    }

    @Override
    public void stateArming() {

    }

}
