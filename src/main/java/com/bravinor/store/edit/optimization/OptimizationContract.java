/*
 * Declares the optimization tab's presenter and view pair. The presenter takes three mode clicks
 * plus restore and stop calls. The view answers with a toast, by showing or hiding the follow
 * control, and with an icon chosen by type.
 */
package com.bravinor.store.edit.optimization;

import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

/**
 * Tab - 优化 协议
 */
public class OptimizationContract {

    public interface Presenter extends BasePresenter {

        void clickImgeFollow();

        void clickImgePhone();

        void clickImgeFlight();

        void showFollow();

        void onstop();

    }

    public interface View extends BaseView<Presenter> {

        void showToast(int msgType);

        void showFollow();

        void hideFollow();

        void setFollowSrc(int type);
    }
}
