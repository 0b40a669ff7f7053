/*
 * Edits five spraying parameters in one dialog and writes them to the connected drone as a single
 * batch. Starting values come from the ParamEntity singleton and the planner prefs. Each numeric
 * field opens a SlidePopupWindow within a range and writes the chosen value back with two
 * decimals. The speed range is not fixed: recommendSpeed derives it from the per-mu amount, the
 * stored pain value and the flow-rate limits, it is recomputed whenever the amount changes, and
 * the speed text is clamped into it. Confirming parses every field back to a float and hands the
 * list to writeParameters.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.paramutils.SlidePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AmountOfMuDialog extends DialogFragment {

    /**
     * Fixed slider bounds for amount, height and distance; the speed bounds below are non-final
     * because they follow the current amount.
     */
    private final float MAXAmount = 6;
    private final float MINAmount = 0;
    private final float MAXHeight = 10;
    private final float MINHeight = 0;
    private final float MAXDistance = 15;
    private final float MINDistance = 0;
    /**
     * Changed by the initial clamp and by the amount popup; the speed popup uses whatever range is
     * current when it opens.
     */
    private float MAXSpeed = 10;
    private float MINSpeed = 0;

    ParamEntity paramEntity;

    TextView etAmount;
    TextView etHeight;
    TextView etDistance;
    TextView etSpeed;

    Button bt_cancel;
    Button bt_sure;
    Spinner spTerrain;
    Spinner spTurn;

    public static AmountOfMuDialog newInstance() {
        AmountOfMuDialog fmt = new AmountOfMuDialog();
        Bundle args = new Bundle();
        fmt.setArguments(args);
        return fmt;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must be set before buildDialog, because generateContentView reads it for every initial
        // field value.
        paramEntity = ParamEntity.getInstance(getActivity());
        AlertDialog.Builder builder = buildDialog(savedInstanceState);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Window width is 70% of the default display width, e.g. 1080 px gives 756.
            dialog.getWindow().setLayout((int)(0.7*dm.widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());
    }

    protected View generateContentView() {
        DroidPlannerPrefs prefs = new DroidPlannerPrefs(getActivity().getApplicationContext());
        View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_amount_mu_content, null);
        etAmount = alertDialogView.findViewById(R.id.et_amount);
        // These parses run once, when the view is built; a stored value that is not a number
        // throws NumberFormatException here. The flow limits default to 1.5 and 0.7 when the prefs
        // have no entry.
        final float sprayFlowMu = Float.parseFloat(paramEntity.get_SPRAY_FLOW_MU());
        final float pain = Float.parseFloat(prefs.getPain());
        final float fMax = Float.parseFloat(prefs.getString("FLOW_SPE_MAX", "1.5"));
        final float fMin = Float.parseFloat(prefs.getString("FLOW_SPE_MIN", "0.7"));

        etAmount.setText(String.valueOf(sprayFlowMu));
        etAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each popup starts from the field's current text, so that text must stay
                // parseable; every write uses Locale.US so the decimal separator is a dot.
                SlidePopupWindow popupWindow = new SlidePopupWindow(getContext(), Float.parseFloat(etAmount.getText().toString()), MAXAmount, MINAmount);
                popupWindow.setDismissImp(new SlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                        etAmount.setText(String.format(Locale.US,"%.2f",progress));
                        // A non-zero amount gives new speed bounds, e.g. amount 2 with pain 10 and
                        // the default limits gives 0.7/1.8 ≈ 0.39 to 1.5/1.8 ≈ 0.83. A current
                        // speed of 1.00 would then be lowered to 0.83, and a speed already inside
                        // the range is left as it is.
                        if (progress != 0) {
                            MINSpeed = ((float) recommendSpeed(fMin, pain, progress));
                            MAXSpeed = ((float) recommendSpeed(fMax, pain, progress));
                            // etSpeed is assigned further down in this method; reading it here
                            // works because this listener runs only on a click, after the method
                            // has returned.
                            float currentSpeed = Float.parseFloat(etSpeed.getText().toString());
                            if (MINSpeed > currentSpeed) {
                                etSpeed.setText(String.format(Locale.US,"%.2f",MINSpeed));
                            } else if (MAXSpeed < currentSpeed) {
                                etSpeed.setText(String.format(Locale.US,"%.2f",MAXSpeed));
                            }
                        } else {
                            // A zero amount collapses the speed range to 0..0 and forces the speed
                            // to 0, matching what recommendSpeed returns for a zero amount.
                            MINSpeed = (0);
                            MAXSpeed = (0);
                            etSpeed.setText("0");
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(etAmount);
            }
        });
        etDistance = alertDialogView.findViewById(R.id.et_translation_distance);
        // Distance is shown exactly as stored, without the two-decimal formatting applied to the
        // other fields.
        String dis = paramEntity.get_AB_LINE_FD_DIST();
        etDistance.setText(dis);
        etDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlidePopupWindow popupWindow = new SlidePopupWindow(getContext(), Float.parseFloat(etDistance.getText().toString()), MAXDistance, MINDistance);
                popupWindow.setDismissImp(new SlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                        etDistance.setText(String.format(Locale.US,"%.2f",progress));
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(etDistance);
            }
        });
        etHeight = alertDialogView.findViewById(R.id.et_working_height);
        // The stored terrain altitude is divided by 100 for display and multiplied by 100 again on
        // confirm, e.g. 250 shows as 2.50.
        float hei = Float.valueOf(paramEntity.get_AUTO_TERRAIN_ALT()) / 100;
        etHeight.setText(String.format(Locale.US,"%.2f",hei));
        etHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlidePopupWindow popupWindow = new SlidePopupWindow(getContext(), Float.parseFloat(etHeight.getText().toString()), MAXHeight, MINHeight);
                popupWindow.setDismissImp(new SlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                        etHeight.setText(String.format(Locale.US,"%.2f",progress));
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(etHeight);
            }
        });
        etSpeed = (TextView) alertDialogView.findViewById(R.id.et_speed);
        float speed = Float.valueOf(paramEntity.get_AB_LINE_SPEED()) / 100;
        // The initial speed is the stored value divided by 100 and then clamped into the range
        // derived from the stored amount, e.g. stored 500 with bounds 0.39..0.83 shows 0.83.
        if (sprayFlowMu != 0) {
            MINSpeed = ((float) recommendSpeed(fMin, pain, sprayFlowMu));
            MAXSpeed = ((float) recommendSpeed(fMax, pain, sprayFlowMu));
            if (MINSpeed > speed) {
                etSpeed.setText(String.format(Locale.US,"%.2f",MINSpeed));
            } else if (MAXSpeed < speed) {
                etSpeed.setText(String.format(Locale.US,"%.2f",MAXSpeed));
            } else {
                etSpeed.setText(String.format(Locale.US,"%.2f",speed));
            }
        } else {
            MINSpeed = (0);
            MAXSpeed = (0);
            etSpeed.setText("0");
        }
        etSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlidePopupWindow popupWindow = new SlidePopupWindow(getContext(), Float.parseFloat(etSpeed.getText().toString()), MAXSpeed, MINSpeed);
                popupWindow.setDismissImp(new SlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                        etSpeed.setText(String.format(Locale.US,"%.2f",progress));
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                popupWindow.showAsDropDown(etSpeed);
            }
        });

        // The spinner index is written on confirm as the CIRCLE_CORNER value: position 0 for the
        // first label, 1 for the second.
        List<String> list = new ArrayList<>();
        list.add("定点转弯");
        list.add("协调转弯");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_layout, list);
        adapter.setDropDownViewResource(R.layout.item_spinner_layout);
        spTurn = (Spinner) alertDialogView.findViewById(R.id.sp_turn);
        spTurn.setAdapter(adapter);

        // Null or empty selects index 0. Otherwise the stored text must be exactly 0.0 or 1.0; any
        // other text leaves the spinner at its default selection.
        if (paramEntity.get_CIRCLE_CORNER() == null || paramEntity.get_CIRCLE_CORNER().equals("")) {
            spTurn.setSelection(0);
        } else {
            if (paramEntity.get_CIRCLE_CORNER().equals("0.0")) {
                spTurn.setSelection(0);
            } else if (paramEntity.get_CIRCLE_CORNER().equals("1.0")) {
                spTurn.setSelection(1);
            }
        }

        bt_cancel = (Button) alertDialogView.findViewById(R.id.bt_cancel);
        bt_sure = (Button) alertDialogView.findViewById(R.id.bt_sure);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speed and height are multiplied by 100 to undo the display scaling, while amount
                // and distance are sent as shown.
                List<Parameter> parameterList = new ArrayList<>(1);
                parameterList.add(new Parameter("CIRCLE_CORNER", spTurn.getSelectedItemPosition(), 9));

                parameterList.add(new Parameter("SPRAY_FLOW_MU", Float.parseFloat(etAmount.getText().toString()), 9));
                parameterList.add(new Parameter("AUTO_TERRAIN_ALT", Float.parseFloat(etHeight.getText().toString())*100, 9));
                parameterList.add(new Parameter("AB_LINE_FD_DIST", Float.parseFloat(etDistance.getText().toString()), 9));
                parameterList.add(new Parameter("AB_LINE_SPEED", Float.parseFloat(etSpeed.getText().toString())*100, 9));
                Parameters parameters = new Parameters(parameterList);
                writeParameters(parameters);
            }
        });

        return alertDialogView;
    }

    /**
     * The host activity must be a DroidPlannerActivity. The dialog closes only after a successful
     * write. On a failed write or with no connection it stays open with its edited values and
     * shows a toast, so the user can retry.
     */
    private void writeParameters(Parameters parameters) {

        Drone drone = ((DroidPlannerActivity) getActivity()).getDrone();
        Log.e("AmountOfMuDialog",drone+"写入参数");
        if (drone.isConnected()) {
            boolean state = drone.writeParameters(parameters);
            if (!state) {
                Toast.makeText(getContext(), R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
            }else{
                dismiss();
                Toast.makeText(getContext(), getContext().getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 推荐飞行速度
     *
     * @param flowSpeed  流速
     * @param pain       农药
     * @param amountOfMu 亩量
     */
    private double recommendSpeed(float flowSpeed, float pain, float amountOfMu) {
        // Any zero input returns 0 without dividing. Otherwise speed = flow / (0.09 × pain ×
        // amount), e.g. 1.5 / (0.09 × 10 × 2) = 1.5 / 1.8 ≈ 0.83.
        if (flowSpeed == 0 || pain == 0 || amountOfMu == 0) {
            return 0;
        }
        return flowSpeed / ((0.09 * pain) * amountOfMu);
    }

}
