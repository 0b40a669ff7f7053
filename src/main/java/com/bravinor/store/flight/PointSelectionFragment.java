/*
 * Shows a dialog where the user picks the point-taking method: phone, aircraft GPS, or a third
 * source that only needs a non-zero selected device and a connection. Each accepted choice may
 * clear the route through the static MissionProxy. It then records the method in EntityState and
 * under "type" in the "DockingMode" preferences. Finally it either runs sedMessages, when
 * EntityState.selection_type is 1, or posts LAND_NAME and CATEGORY_OF_MANAGEMENT, and closes.
 * onAttach must run first, because onStart and the aircraft handler read dpApp, and the handlers
 * use the proxy that newInstance or onStart filled.
 */
package com.bravinor.store.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;

public class PointSelectionFragment extends DialogFragment {

    /**
     * Static, so the proxy passed to newInstance outlives this instance. If the fragment is
     * recreated without newInstance having run, onStart takes the activity's proxy.
     */
    public static MissionProxy missionProxy;
    private TextView tv_cancel;
    private ImageView iv_aircraft_point;
    private ImageView iv_phone_point;
    private ImageView iv_air_point;
    /**
     * Opened in generateContentView. Each option writes "type" through editor and commits
     * synchronously, so the choice is on disk before the dialog closes.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Host activity, set in onAttach. It supplies the fallback MissionProxy in onStart and the
     * Drone for the aircraft option.
     */
    protected DroidPlannerActivity dpApp;

    /**
     * Writes the proxy to the static field shared by every instance, and attaches an empty
     * arguments Bundle that buildDialog later reads.
     */
    public static PointSelectionFragment newInstance(final MissionProxy missionProxy) {
        final PointSelectionFragment fragment = new PointSelectionFragment();
        PointSelectionFragment.missionProxy = missionProxy;
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // buildDialog is protected, so a subclass can change the builder while this method still
        // turns it into the Dialog.
        return buildDialog(savedInstanceState).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a null proxy is replaced. A non-null value left by an earlier newInstance call is
        // kept even though the current activity has its own.
        if (missionProxy == null) {
            missionProxy = dpApp.getMissionProxy();
        }

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window sizing
        // is skipped.
        if (dialog != null) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The width is 80% of the screen, truncated. For example, 1080 px gives 864 and 1079
            // px gives 863.2, which becomes 863.
            int width = (int) (dm.widthPixels * 0.8);
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setLayout(width, height);
            // A transparent window background means only the inflated layout's own background is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a DroidPlannerActivity. Every later use of
        // dpApp depends on this cast.
        this.dpApp = (DroidPlannerActivity) activity;
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();


        // generateContentView inflates the layout and wires every click handler, so the handlers
        // exist only once onCreateDialog has run.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());

    }

    public View generateContentView() {
        // With a null parent the root's XML layout params are not applied; onStart sets the dialog
        // width instead.
        View view = getActivity().getLayoutInflater().inflate(R.layout.point_selection_layout, null);
        preferences = getActivity().getSharedPreferences("DockingMode", Context.MODE_PRIVATE);
        editor = preferences.edit();

        /**
         * 取消
         */
        tv_cancel = view.findViewById(R.id.tv_cancel);
        // Cancel resets isTemp and sets selection_type to -1, so it no longer equals the 1 the
        // option handlers test. Nothing is written to preferences and the route is untouched.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EntityState.getInstance().isTemp = false;
                EntityState.getInstance().selection_type = -1;
                dismiss();
            }
        });

        /**
         * 手机
         */
        iv_phone_point = view.findViewById(R.id.iv_phone_point);
        // The phone option needs no device or connection check. It clears the route unless
        // isFreeWayPoint is set, then marks PointTakingMethod 0 and type "phone".
        iv_phone_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Entity.isPoint = false;
                if (!EntityState.getInstance().isFreeWayPoint) {
                    missionProxy.clearRouteMission();
                }
                EntityState.getInstance().PointTakingMethod = 0;
                editor.putString("type", "phone");
                editor.commit();
                // Only this option also sets isBreakPointShowing to false on the selection_type 1
                // path. The air-sourced options leave it unchanged.
                if (EntityState.getInstance().selection_type == 1) {
                    EntityState.getInstance().isBreakPointShowing = false;
                    EntityState.getInstance().isShowAllMarker = true;
                    sedMessages();
                    dismiss();
                } else {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LAND_NAME).putExtra("type", 1));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CATEGORY_OF_MANAGEMENT));
                    dismiss();
                }
            }
        });

        /**
         * 空气
         */
        iv_air_point = view.findViewById(R.id.iv_air_point);
        iv_air_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepts any device code except 0, which is the code ConnectPopupWindow's
                // connection-type list and plane tab store. With 0 the reselect_device toast shows
                // and nothing changes.
                int device = ParamEntity.getInstance(getActivity()).get_select_device();
                if (0 != device) {
                    // connect_Mode 0 gets the msg_connect_first toast, and the dialog stays open.
                    if (EntityState.getInstance().connect_Mode == 0) {
                        Toast.makeText(getActivity(), getString(R.string.msg_connect_first), Toast.LENGTH_SHORT).show();
                    } else {

                        // Unlike the aircraft option, no GPS fix is checked here, so the route is
                        // cleared as soon as connect_Mode is non-zero.
                        if (!EntityState.getInstance().isFreeWayPoint) {
                            missionProxy.clearRouteMission();
                        }

                        Entity.isPoint = false;
                        //得到从飞机上得到的经纬度
                        EntityState.getInstance().PointTakingMethod = 1;
                        // Both air-sourced options set PointTakingMethod and preservation_method
                        // to 1 and store "air". The phone option leaves preservation_method as it
                        // was.
                        EntityState.getInstance().preservation_method = 1;
                        editor.putString("type", "air");
                        editor.commit();
                        if (EntityState.getInstance().selection_type == 1) {
                            //断电过来的
                            EntityState.getInstance().isShowAllMarker = true;
                            sedMessages();
                            dismiss();
                        } else {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LAND_NAME).putExtra("type", 1));
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CATEGORY_OF_MANAGEMENT));
                            dismiss();
                        }

                    }

                } else {
                    Toast.makeText(getActivity(), getString(R.string.reselect_device), Toast.LENGTH_SHORT).show();
                }

            }
        });

        /**
         * 飞机
         */
        iv_aircraft_point = view.findViewById(R.id.iv_aircraft_point);
        iv_aircraft_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int device = ParamEntity.getInstance(getActivity()).get_select_device();
                // Accepts only device code 0 or 9. Code 9 is stored by the sixth entry of
                // ConnectPopupWindow's device list; any other code gets select_device_error.
                if (device == 0 || device == 9) {
                    if (EntityState.getInstance().connect_Mode == 0) {
                        Toast.makeText(getActivity(), getString(R.string.msg_connect_first), Toast.LENGTH_SHORT).show();
                    } else {
                        // The route is cleared only after the GPS fix is accepted.
                        Drone drone = dpApp.getDrone();
                        // A null or disconnected drone skips every check and message. Control
                        // falls to the final dismiss, so the dialog just closes.
                        if (null != drone && drone.isConnected()) {
                            LatLong coord = drone.getGps().getPosition();
                            if (null != coord) {
                                // A fix with either coordinate exactly 0.0 counts as no location.
                                // For example, (0.0, 114.1) shows no_location_information_later,
                                // changes nothing, and still closes at the final dismiss.
                                if (coord.longitude != 0.0 && coord.latitude != 0.0) {
                                    if (!EntityState.getInstance().isFreeWayPoint) {
                                        missionProxy.clearRouteMission();
                                    }
                                    Entity.isPoint = false;
                                    //得到从飞机上得到的经纬度
                                    EntityState.getInstance().PointTakingMethod = 1;
                                    EntityState.getInstance().preservation_method = 1;
                                    editor.putString("type", "air");
                                    editor.commit();
                                    if (EntityState.getInstance().selection_type == 1) {
                                        //断电过来的
                                        EntityState.getInstance().isShowAllMarker = true;
                                        sedMessages();
                                        dismiss();
                                        // Returns so the shared dismiss below does not run a
                                        // second time on this path.
                                        return;
                                    } else {
                                        // This path has no dismiss of its own and relies on the
                                        // shared one below.
                                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LAND_NAME).putExtra("type", 1));
                                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CATEGORY_OF_MANAGEMENT));
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.no_location_information_later), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_location_information_later), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reached on every connected-mode path except the early return above:
                        // after the posts, after a no-location toast, or with no usable drone.
                        dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.select_device_error), Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    /**
     * EventBus keeps only the last sticky MessageEventBus, so SHOW_MARKE is posted after
     * DELETE_ALL_BOUNDARY_POINTS1: OptimizationFragment, which registers later, gets SHOW_MARKE.
     * ENTER_THE_WORKING_AREA and CATEGORY_OF_MANAGEMENT are only seen by current subscribers.
     */
    public void sedMessages() {
        // Non-sticky, and sent before the sticky pair, so it reaches only subscribers registered
        // at this moment.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_MARKE));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CATEGORY_OF_MANAGEMENT));
    }

}
