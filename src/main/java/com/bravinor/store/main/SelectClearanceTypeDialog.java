/*
 * Shows a dialog where the user picks which kinds of map data to clear, then announces the choice
 * over the default EventBus. Tapping a row toggles its checkmark and highlight along with int
 * flags: type2 and type3 hold the two selectable kinds, and num counts how many of them are set.
 * On confirm, num and those flags pick a DELETED_TYPE extra of 0, 1 or 4, and a separate way-point
 * flag adds a CLEAR_WAY_POINT post. Both confirm and cancel post a further set of events when the
 * stored docking mode is "phone", then dismiss.
 */
package com.bravinor.store.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import org.greenrobot.eventbus.EventBus;

public class SelectClearanceTypeDialog extends DialogFragment {


    private LinearLayout ll_bjd, ll_zad,llWaypoint;
    private ImageView iv_bjd, iv_zad,ivWaypoint;
    private TextView tv_clearancr_type_sure, tv_clearancr_type_cancel;
    /**
     * type and type1 track whether each row is highlighted; type2 and type3 hold the selection
     * that confirm reads, each 0 or 1.
     */
    private int type = 0,type1 = 0,type2 = 0,type3 = 0;
    /**
     * Flipped only by the way-point row and read only on confirm.
     */
    private boolean clearWayPoint = false;
    /**
     * Count of type2 and type3 flags that are set, from 0 to 2, because every flip of either flag
     * moves it by one in the same direction.
     */
    private int num = 0;
    private ImageView iv_bjd_type, iv_zad_type, iv_hd_type, iv_bj_type,ivWaypointType;

    /**
     * Attaches an empty Bundle, so buildDialog's getString("title") finds no key and the title is
     * null unless a caller adds one before showing.
     */
    public static SelectClearanceTypeDialog newInstance() {
        SelectClearanceTypeDialog fragment = new SelectClearanceTypeDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return buildDialog(savedInstanceState).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Wrap-content width and height let the dialog take the size of the inflated layout.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Called from onCreateDialog; getArguments() must be non-null, which newInstance ensures.
     */
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle((CharSequence) arguments.getString("title"))
                .setView(generateContentView());
    }

    public View generateContentView() {

        // Inflated without a parent because AlertDialog.setView attaches it; every call rebinds
        // all view fields and listeners.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.select_clearance_type, null);
        ll_bjd = contentView.findViewById(R.id.ll_bjd);
        ll_zad = contentView.findViewById(R.id.ll_zad);
        iv_bjd = contentView.findViewById(R.id.iv_bjd);
        iv_zad = contentView.findViewById(R.id.iv_zad);
        llWaypoint = contentView.findViewById(R.id.ll_wayPoint);
        ivWaypoint = contentView.findViewById(R.id.iv_wayPoint);
        ivWaypointType = contentView.findViewById(R.id.iv_wayPoint_type);
        llWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The way-point toggle does not change num, so selecting only it leaves num at 0
                // and confirm posts just CLEAR_WAY_POINT.
                if(clearWayPoint){
                    clearWayPoint = false;
                    ivWaypoint.setBackground(getResources().getDrawable(R.drawable.not_select));
                    llWaypoint.setBackgroundResource(0);
                }else{
                    clearWayPoint = true;
                    ivWaypoint.setBackground(getResources().getDrawable(R.drawable.select));
                    llWaypoint.setBackground(getResources().getDrawable(R.drawable.scavenging_type_bac));
                }
            }
        });
        iv_bjd_type = contentView.findViewById(R.id.iv_bjd_type);
        ll_bjd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type drives the row's look, while type2 is checked separately so num changes
                // only when the selection really flips; for example, if iv_hd_type already set
                // type2 to 1, tapping the row sets type to 1 but num stays the same.
                if (type == 0) {
                    iv_bjd.setBackground(getResources().getDrawable(R.drawable.select));
                    ll_bjd.setBackground(getResources().getDrawable(R.drawable.scavenging_type_bac));
                    type = 1;
                    if (type2 == 0) num++;
                    type2 = 1;
                } else {
                    iv_bjd.setBackground(getResources().getDrawable(R.drawable.not_select));
                    ll_bjd.setBackgroundResource(0);
                    type = 0;
                    if (type2 == 1) num--;
                    type2 = 0;
                }
            }
        });
        iv_zad_type = contentView.findViewById(R.id.iv_zad_type);
        ll_zad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type1 == 0) {
                    iv_zad.setBackground(getResources().getDrawable(R.drawable.select));
                    ll_zad.setBackground(getResources().getDrawable(R.drawable.scavenging_type_bac));
                    type1 = 1;
                    if (type3 == 0) num++;
                    type3 = 1;
                } else {
                    iv_zad.setBackground(getResources().getDrawable(R.drawable.not_select));
                    ll_zad.setBackgroundResource(0);
                    type1 = 0;
                    if (type3 == 1) num--;
                    type3 = 0;
                }
            }
        });
        // Flips type2 directly without changing type or the row's background, so this control and
        // the row can disagree about whether the row looks selected.
        iv_hd_type = contentView.findViewById(R.id.iv_hd_type);
        iv_hd_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type2 == 0){
                    type2 = 1;
                    num++;
                }else{
                    type2 = 0;
                    num--;

                }
            }
        });
        iv_bj_type = contentView.findViewById(R.id.iv_bj_type);
        iv_bj_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs with type3 in the same way that iv_hd_type pairs with type2.
                if(type3 == 0){
                    type3 = 1;
                    num++;
                }else{
                    type3 = 0;
                    num--;
                }
            }
        });


        tv_clearancr_type_sure = contentView.findViewById(R.id.tv_clearancr_type_sure);
        tv_clearancr_type_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lzw", "num:" + num);
                // Posted first and regardless of num.
                if(clearWayPoint){
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_WAY_POINT));
                }
                // With nothing selected, dismiss runs here, yet the phone-mode posts below still
                // run and dismiss is called again at the end.
                if (num == 0) {
                    dismiss();
                } else if(num == 1){

                    // With exactly one selected, type2 takes precedence; only the type3 case
                    // empties obSpaceRoundList before posting type 1.
                    if(type2 == 1){
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETED_TYPE).putExtra("type", 0));
                    }else if(type3 == 1){
                        EntityState.getInstance().obSpaceRoundList.clear();
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETED_TYPE).putExtra("type", 1));
                    }
                }else if(num == 2 ){
                    // num of 2 means both flags are set, so this sends type 4 and also empties
                    // obSpaceRoundList.
                    if(type2 == 1 && type3 ==1){
                        EntityState.getInstance().obSpaceRoundList.clear();
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETED_TYPE).putExtra("type", 4));
                    }
                }

                // Reads the docking mode saved under "DockingMode"; a missing value defaults to ""
                // and skips the posts. EDIT_SHOW_DO_POINT_VIEW is sticky, so a subscriber that
                // registers after the dialog closes still receives it.
                SharedPreferences sp  = getActivity().getSharedPreferences("DockingMode", Context.MODE_PRIVATE);
                String type = sp.getString("type","");
                if (type.equals("phone")) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.BEGAIN_DOT));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PHONE_SELECT));
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));

                }

                dismiss();
            }
        });


        tv_clearancr_type_cancel = contentView.findViewById(R.id.tv_clearancr_type_cancel);
        tv_clearancr_type_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel clears nothing but repeats confirm's phone-mode posts, so both buttons
                // lead to the same follow-up events.
                SharedPreferences sp  = getActivity().getSharedPreferences("DockingMode", Context.MODE_PRIVATE);
                String type = sp.getString("type","");
                if (type.equals("phone")) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.BEGAIN_DOT));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PHONE_SELECT));
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));

                }

                dismiss();
            }
        });
        return contentView;
    }

}
