/*
 * Switches the optimization tab between three point-taking modes and records the choice in two
 * places. The local type field picks the view's icon, and the EntityState fields doPointMode and
 * showSpaceLineType hold the chosen mode and line type. Each click method updates the icon, posts
 * EventBus messages to show or hide the point-taking view, and writes the EntityState fields.
 * showFollow reads doPointMode back and replays the matching click, so the mode is restored when
 * the tab is shown again. onstop posts a reset only when the last mode chosen here was type 1.
 */
package com.bravinor.store.edit.optimization;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;

public class OptimizationPresenter implements OptimizationContract.Presenter {

    OptimizationContract.View mOptimizationView;

    Context mContext;

    /**
     * 0 until a mode is chosen, then 1 after clickImgeFollow, 2 after clickImgePhone, and 3 after
     * a flight switch with connect_Mode 1 or 2; the view uses it to pick the icon.
     */
    private int type = 0;

    public OptimizationPresenter(@NonNull OptimizationContract.View mOptimizationView, Context mContext) {

        this.mOptimizationView = mOptimizationView;
        mOptimizationView.setPresenter(this);
        this.mContext = mContext;

    }

    @Override
    public void start() {

    }

    @Override
    public void onstop() {
        // Stopping posts PHONE_TAKE_POINT_TYPE with number 0 only after clickImgeFollow; types 0,
        // 2 and 3 post nothing here.
        if (type == 1){
            EventBus.getDefault().post(
                    new MessageEventBus(MessageEventBusType.PHONE_TAKE_POINT_TYPE)
                            .putExtra(MessageEventBusType.PHONE_TAKE_POINT_NUMBER,0));
        }
    }

    /**
     * 点击位置跟随
     */
    @Override
    public void clickImgeFollow() {
        type = 1;
        mOptimizationView.setFollowSrc(type);


        // postSticky keeps the last event of this type, so a subscriber that registers later still
        // receives the hide request.
        EventBus.getDefault().postSticky(
                new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_VIEW));

        //现在进行到哪一步了
        EntityState.getInstance().doPointMode = 1;
        //显示什么线
        EntityState.getInstance().showSpaceLineType = 0;
    }

    @Override
    public void clickImgePhone() {
        Log.e("lzw","clickImgePhone");
        type = 2;
        mOptimizationView.setFollowSrc(type);



        EventBus.getDefault().postSticky(
                new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));

        // Besides the sticky show request, this mode posts PHONE_TAKE_POINT_TYPE with number 0 at
        // once, the same event onstop sends after follow mode.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PHONE_TAKE_POINT_TYPE).putExtra(MessageEventBusType.PHONE_TAKE_POINT_NUMBER,0));


        //现在进行到哪一步了
        EntityState.getInstance().doPointMode = 0;
        //显示什么线
        EntityState.getInstance().showSpaceLineType = 0;
    }

    /**
     * 点击
     *飞行打点
     */
    @Override
    public void clickImgeFlight() {
        ParamEntity.getInstance(mContext).setIsManual(false);
        // With connect_Mode 0 only toast 1 is shown, and type, icon and doPointMode stay as they
        // were; values other than 0, 1 and 2 change nothing beyond the setIsManual(false) call
        // above.
        switch (EntityState.getInstance().connect_Mode){
            case 0:
                mOptimizationView.showToast(1);

                break;
            case 1:
            case 2:
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_VIEW));

                //现在进行到哪一步了
                EntityState.getInstance().doPointMode = 2;
                //显示什么线
                EntityState.getInstance().showSpaceLineType = 2;
                type = 3;
                mOptimizationView.setFollowSrc(type);
                break;
        }
    }

    @Override
    public void showFollow() {
        mOptimizationView.showFollow();

        // Replays the mode stored in doPointMode: 0 re-runs the phone click, 1 the follow click
        // and 2 the quiet flight switch; -1 or any other value only shows the follow control.
        switch (EntityState.getInstance().doPointMode){
            case 0:
                clickImgePhone();
                break;
            case -1:
                break;
            case 1:
                clickImgeFollow();
                break;
            case 2:
                switchImageFlight();
                break;
        }
    }

    /**
     * Restore-time variant of clickImgeFlight: it shows no toast and posts no hide event, and with
     * connect_Mode 0 it sets doPointMode to -1, so a later showFollow restores no mode.
     */
    private void switchImageFlight() {
        ParamEntity.getInstance(mContext).setIsManual(false);
        switch (EntityState.getInstance().connect_Mode){
            case 0:
                EntityState.getInstance().doPointMode = -1;
                break;
            case 1:
            case 2:

                //现在进行到哪一步了
                EntityState.getInstance().doPointMode = 2;
                //显示什么线
                EntityState.getInstance().showSpaceLineType = 2;
                type = 3;
               mOptimizationView.setFollowSrc(type);
                break;
        }
    }


}
