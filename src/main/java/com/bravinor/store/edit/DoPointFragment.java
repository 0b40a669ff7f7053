/*
 * Shows the point-taking button and a centre marker on the map edit screen, and reports button
 * taps over the event bus. It subscribes with sticky delivery, so on each onStart it receives the
 * latest sticky event at once as well as later posts. The marker is shown only in full screen with
 * PointTakingMethod 0, and hidden by the hide event or, outside full screen, by the slide-hidden
 * event.
 */
package com.bravinor.store.edit;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoPointFragment extends Fragment {
    Button btnRbi;
    ImageView imgePhoneCenter;

    /**
     * Sticky events are replayed when register runs in onStart, after onCreateView has bound both
     * views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        String state = event.getMessage();
        if (state.equals(MessageEventBusType.EDIT_SET_DO_POINT_RBI)) {
            // With no type extra the default of 1 sets the green background.
            setBtnRbiSrc(event.getIntExtra(MessageEventBusType.EDIT_SET_DO_POINT_RBI_TYPE, 1));
        } else if (state.equals(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW)) {
            Log.e("DoPointFragment", "显示打点图标"+ EntityState.getInstance().PointTakingMethod);
            if(EntityState.getInstance().isFullScreen){
                // Other PointTakingMethod values keep the marker hidden even in full screen.
                if(EntityState.getInstance().PointTakingMethod==0) {
                    setImagePhoneCenterSrc(true);
                }else {
                    setImagePhoneCenterSrc(false);
                }
            }else{
                setImagePhoneCenterSrc(false);
            }
        } else if (state.equals(MessageEventBusType.EDIT_HIDE_DO_POINT_VIEW)) {
            Log.e("DoPointFragment", "隐藏打点图标");
            setImagePhoneCenterSrc(false);
        }else if (state.equals(MessageEventBusType.SLIDEHIDDEN)){
            // In full screen the slide-hidden event leaves the marker as it is.
            if(!EntityState.getInstance().isFullScreen){
                setImagePhoneCenterSrc(false);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dopoint, container, false);
        btnRbi = (Button) rootView.findViewById(R.id.bt_RBI);
        btnRbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only "no" is changed; any other value of isPhonePoint is left as it is.
                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }
                Entity.isPoint = true;

                // Posted non-sticky, so only subscribers registered at the moment of the tap
                // receive it.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI));


            }
        });
        imgePhoneCenter = (ImageView) rootView.findViewById(R.id.center_phone_point);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    void setBtnRbiSrc(int type) {
        if(btnRbi!=null) {
            // Only type 1 changes the background; other values leave the current drawable.
            if(type==1) {
                btnRbi.setBackgroundResource(R.drawable.rbi_green);
            }

        }
    }

    /**
     * Unlike setBtnRbiSrc there is no null check, so imgePhoneCenter must have been bound in
     * onCreateView first.
     */
    void setImagePhoneCenterSrc(boolean status) {
        if (status) {
            imgePhoneCenter.setVisibility(View.VISIBLE);
        } else {
            imgePhoneCenter.setVisibility(View.GONE);
        }
    }
}
