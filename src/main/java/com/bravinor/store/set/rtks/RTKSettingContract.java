/*
 * Declares the paired view and presenter interfaces for the RTK settings screen; the presenter
 * carries the connection, UHF role and CORS commands.
 */
package com.bravinor.store.set.rtks;

import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class RTKSettingContract {

    public interface View extends BaseView<Presenter> {
 

    }

    public interface Presenter extends BasePresenter {

        void connectQX();

        void setRoverUHF(String address);

        void connected();

        void setBaseUHF();

        void setCorsUHF();
        void stateArming();
    }
}
