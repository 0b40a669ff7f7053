/*
 * Shows a small picker for the obstacle shape to add, reports the choice to the rest of the app
 * through the default EventBus, and closes. Each shape button first writes two flags on the shared
 * EntityState singleton (obstacle_area and isBack). It then posts DISPLAY_BARRIER_BUTTON with a
 * position extra and a sticky IS_CLICK_OBS with isclick false. Cancel instead posts three
 * point-editing events through showMarke and then position 0. Listeners are attached while
 * onCreateDialog builds the content view, so no click can arrive before that.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

public class AddingObstaclesDialog extends DialogFragment {
    private ImageView iv_polygonal_obstacles;
    private ImageView iv_round_obstacles;
    private TextView tv_obstacles_cancel;



    /**
     * Arguments start as an empty Bundle, so the title read in buildDialog is null unless a caller
     * adds a title key before the dialog is created.
     */
    public static AddingObstaclesDialog newInstance() {
        AddingObstaclesDialog fmt = new AddingObstaclesDialog();
        Bundle args = new Bundle();
        fmt.setArguments(args);
        return fmt;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState).create();
    }

    /**
     * Sizes the window once it exists. Width is half the real screen width, e.g. 1920 px gives
     * 960, and height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int width = realMetrics.widthPixels;
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (0.5 * width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());
    }

    public View generateContentView() {
        View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.adding_obstacles_dialog, null);
        iv_polygonal_obstacles = alertDialogView.findViewById(R.id.iv_polygonal_obstacles);
        iv_polygonal_obstacles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shape code 0 marks the polygonal choice and the round button writes 1; the
                // posted position extra is always the code plus one.
                EntityState.getInstance().obstacle_area=0;
                EntityState.getInstance().isBack=false;

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DISPLAY_BARRIER_BUTTON).putExtra("position",1));
                // Posted as sticky, so a subscriber that registers after this dialog closes still
                // receives the isclick false state.
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick",false));

                dismiss();
            }
        });
        iv_round_obstacles = alertDialogView.findViewById(R.id.iv_round_obstacles);
        iv_round_obstacles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().isBack=false;
                EntityState.getInstance().obstacle_area=1;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DISPLAY_BARRIER_BUTTON).putExtra("position",2));
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick",false));

                dismiss();
            }
        });
        tv_obstacles_cancel = alertDialogView.findViewById(R.id.tv_obstacles_cancel);
        tv_obstacles_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends position 0, which neither shape button uses, after showMarke has
                // posted its editing events.
                showMarke();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DISPLAY_BARRIER_BUTTON).putExtra("position",0));
                dismiss();
            }
        });
        return alertDialogView;
    }


    /**
     * Posts BEGAIN_DOT as a normal event and the other two as sticky ones, so those two stay
     * available to subscribers that register later.
     */
    public void showMarke(){
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.BEGAIN_DOT));
        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS2));
        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
    }

}
