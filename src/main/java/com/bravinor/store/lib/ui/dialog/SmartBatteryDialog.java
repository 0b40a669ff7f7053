/*
 * Shows a floating battery panel with a total voltage, a time value, a temperature and up to 18
 * per-cell voltages, and lets the user switch between battery 1 and battery 2. newInstance packs
 * the arguments. onCreateDialog reads them, binds the views, wires the expand toggle and the two
 * battery rows, hides cell rows beyond the cell count and places the window near the top right.
 * After that the caller pushes readings through updateValue, which writes the views and caches
 * them for the selected battery; tapping a battery row saves the choice in ParamEntity and redraws
 * that battery's cache through setOldValue. The dismiss listener is called on both dismiss and
 * cancel, and it is carried across state saves.
 */
package com.bravinor.store.lib.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.Serializable;
import java.util.Locale;

public class SmartBatteryDialog extends StateDialogFragment {

    private TextView tvTotalVal;
    private TextView tvTime;
    private TextView tvTemperature;
    /**
     * Fixed 18 slots, filled in onCreateDialog; index i holds the value view of row (i+1)S, so
     * index 0 is 1S and index 17 is 18S.
     */
    private TextView[] tvVolValue = new TextView[18];
    /**
     * Cell count from the "size" argument, capped at 18; it bounds every loop over tvVolValue and
     * over the voltage arrays.
     */
    private int size;
    private LinearLayout ll_detaile,ll_selector;
    private String battery;
    private TextView tv_battery;
    private int batteryNum;
    private LinearLayout tv_detaile_1;
    private LinearLayout ll_all;
    /**
     * Whether ll_all is expanded behind the tv_detaile_1 toggle; it starts false, so the first tap
     * expands.
     */
    private boolean isOpen = false;
    private LinearLayout ll_battery1,ll_battery2;
    private TextView tv_battery1;
    private TextView tv_battery2;
    private ImageView iv_battery1;
    private ImageView iv_battery2;
    /**
     * Cached display strings per battery, where suffix _1 or _2 matches selector; each stays null
     * until updateValue runs while that battery is selected, and setOldValue treats a null total
     * as nothing cached.
     */
    private String OldTotalVal_1,OldTotalVal_2;
    private String OldTime_1,OldTime_2;
    private String OldTemperature_1,OldTemperature_2;
    private float[] OldVccArray_1,OldVccArray_2;
    Context mContext ;

    public final String TAG = this.getClass().getSimpleName();
    private ImageView tv_detaile;
    /**
     * Either 1 or 2; it picks which set of Old* caches updateValue fills and follows the battery
     * row the user last tapped.
     */
    private int selector;

    /**
     * May be null; dismiss and onCancel both check it before calling it.
     */
    SmartBatteryDialogListernerImp listernerImp;

    /**
     * Extends Serializable so onSaveState can put the listener into a Bundle under the key "imp".
     */
    public interface SmartBatteryDialogListernerImp extends Serializable {

        void onDismiss();

    }

    public void setListernerImp(SmartBatteryDialogListernerImp listernerImp) {
        this.listernerImp = listernerImp;
    }

    /**
     * onCreateDialog reads "size" (12 when absent), "num" and "battery" back from these arguments;
     * "title" is stored alongside them.
     */
    public static SmartBatteryDialog newInstance(String title, int batterySize, String ele, int batteryNum) {

        SmartBatteryDialog dialog = new SmartBatteryDialog();

        Bundle args = new Bundle();

        args.putString("title", title);

        args.putInt("size", batterySize);

        args.putInt("num", batteryNum);

        args.putString("battery", ele);

        dialog.setArguments(args);

        return dialog;

    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A cancelable dialog lets the back key and outside touches cancel it, which then reaches
        // onCancel.
        this.setCancelable(true);

    }

    @Override

    public void onStart() {

        super.onStart();

    }

    /**
     * The Context.getColor calls below need API level 23, and Context.getDrawable needs 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // mContext is set only here; the click listeners, updateValue and setOldValue all use it,
        // so they rely on this method having run.
        mContext = getActivity();

        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.

                LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view is handed to the CustomDialog builder as its
        // content further down.
        @SuppressLint("InflateParams")

        View view = inflater.inflate(R.layout.dialog_smart_battery_layout, null);

        ll_battery1 = (LinearLayout) view.findViewById(R.id.ll_battery1);
        ll_battery2 = (LinearLayout) view.findViewById(R.id.ll_battery2);
        ll_detaile = (LinearLayout) view.findViewById(R.id.ll_detaile);
        ll_selector = (LinearLayout) view.findViewById(R.id.ll_selector);
        iv_battery1 = (ImageView) view.findViewById(R.id.iv_battery1);
        iv_battery2 = (ImageView) view.findViewById(R.id.iv_battery2);
        tv_battery1 = (TextView) view.findViewById(R.id.tv_battery1);
        tv_battery2 = (TextView) view.findViewById(R.id.tv_battery2);
        tv_battery = (TextView) view.findViewById(R.id.tv_battery);

        tv_detaile = (ImageView) view.findViewById(R.id.tv_detaile);
        tv_detaile_1 = (LinearLayout) view.findViewById(R.id.tv_detaile_1);

        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);

        ll_all.setVisibility(View.GONE);

        // Each tap flips isOpen, then shows or hides ll_all and swaps the arrow icon between up
        // and down to match.
        tv_detaile_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isOpen){
                    ll_all.setVisibility(View.VISIBLE);
                    tv_detaile.setBackground(mContext.getResources().getDrawable(R.drawable.ic_ui_up));
                    isOpen = true;
                }else {
                    ll_all.setVisibility(View.GONE);
                    tv_detaile.setBackground(mContext.getResources().getDrawable(R.drawable.ic_ui_down));
                    isOpen = false;
                }
            }
        });

        battery = getArguments().getString("battery");

        batteryNum = getArguments().getInt("num");

        // A batteryNum of 0 shows the full cell list straight away, with no detail header or selector to
        // expand it. Any other value starts collapsed behind the tv_detaile_1 toggle.
        if (batteryNum == 0){
            ll_all.setVisibility(View.VISIBLE);
            ll_detaile.setVisibility(View.GONE);
            ll_selector.setVisibility(View.GONE);
        }else{
            ll_all.setVisibility(View.GONE);
            ll_detaile.setVisibility(View.VISIBLE);
        }
        // The label is built from the string resource, then batteryNum, then the battery string. For
        // example, with batteryNum 2 and battery "80%" it reads "<electricity_show>2: 80%".
        tv_battery.setText(mContext.getString(R.string.electricity_show) + batteryNum + ": " + battery);

        // Initial selection comes from the stored BATTERY_NUMBER: exactly "1" selects battery 1,
        // and any other value selects battery 2.
        if (ParamEntity.getInstance(mContext).get_BATTERY_NUMBER().equals("1")) {
            iv_battery1.setBackground(mContext.getDrawable(R.drawable.battery_check));
            iv_battery2.setBackground(mContext.getDrawable(R.drawable.battery_not_check));
            tv_battery1.setTextColor(mContext.getColor(R.color.btnAngleNormal));
            tv_battery2.setTextColor(mContext.getColor(R.color.dark_grey));
            selector = 1;
        } else {
            iv_battery1.setBackground(mContext.getDrawable(R.drawable.battery_not_check));
            iv_battery2.setBackground(mContext.getDrawable(R.drawable.battery_check));
            tv_battery1.setTextColor(mContext.getColor(R.color.dark_grey));
            tv_battery2.setTextColor(mContext.getColor(R.color.btnAngleNormal));
            selector = 2;
        }

        // Selecting battery 1 stores "1" and sets selector, so later updateValue calls fill the _1
        // cache. It then redraws the _1 values; if none are cached yet, the numbers on screen stay
        // as they are.
        ll_battery1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_battery1.setBackground(mContext.getDrawable(R.drawable.battery_check));
                iv_battery2.setBackground(mContext.getDrawable(R.drawable.battery_not_check));
                tv_battery1.setTextColor(mContext.getColor(R.color.btnAngleNormal));
                tv_battery2.setTextColor(mContext.getColor(R.color.dark_grey));
                ParamEntity.getInstance(mContext).set_BATTERY_NUMBER("1");
                selector = 1;
                setOldValue(OldTotalVal_1,OldTime_1,OldTemperature_1,OldVccArray_1);
            }
        });

        // Same as the battery 1 row, but it stores "2", sets selector to 2 and redraws the _2
        // cache.
        ll_battery2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_battery1.setBackground(mContext.getDrawable(R.drawable.battery_not_check));
                iv_battery2.setBackground(mContext.getDrawable(R.drawable.battery_check));
                tv_battery1.setTextColor(mContext.getColor(R.color.dark_grey));
                tv_battery2.setTextColor(mContext.getColor(R.color.btnAngleNormal));
                ParamEntity.getInstance(mContext).set_BATTERY_NUMBER("2");
                selector = 2;
                setOldValue(OldTotalVal_2,OldTime_2,OldTemperature_2,OldVccArray_2);
            }
        });


        // The titles read "1S" to "18S"; Locale.US keeps the digits ASCII whatever the device
        // locale is.
        TextView tvVoltage1Title = view.findViewById(R.id.tv_voltage1_title_dialog);

        tvVoltage1Title.setText(String.format(Locale.US, "%d",1) + "S");

        TextView tvVoltage2Title = view.findViewById(R.id.tv_voltage2_title_dialog);

        tvVoltage2Title.setText(String.format(Locale.US, "%d",2) + "S");

        TextView tvVoltage3Title = view.findViewById(R.id.tv_voltage3_title_dialog);

        tvVoltage3Title.setText(String.format(Locale.US, "%d",3) + "S");

        TextView tvVoltage4Title = view.findViewById(R.id.tv_voltage4_title_dialog);

        tvVoltage4Title.setText(String.format(Locale.US, "%d",4) + "S");

        TextView tvVoltage5Title = view.findViewById(R.id.tv_voltage5_title_dialog);

        tvVoltage5Title.setText(String.format(Locale.US, "%d",5) + "S");

        TextView tvVoltage6Title = view.findViewById(R.id.tv_voltage6_title_dialog);

        tvVoltage6Title.setText(String.format(Locale.US, "%d",6) + "S");

        TextView tvVoltage7Title = view.findViewById(R.id.tv_voltage7_title_dialog);

        tvVoltage7Title.setText(String.format(Locale.US, "%d",7) + "S");

        TextView tvVoltage8Title = view.findViewById(R.id.tv_voltage8_title_dialog);

        tvVoltage8Title.setText(String.format(Locale.US, "%d",8) + "S");

        TextView tvVoltage9Title = view.findViewById(R.id.tv_voltage9_title_dialog);

        tvVoltage9Title.setText(String.format(Locale.US, "%d",9) + "S");

        TextView tvVoltage10Title = view.findViewById(R.id.tv_voltage10_title_dialog);

        tvVoltage10Title.setText(String.format(Locale.US, "%d",10) + "S");

        TextView tvVoltage11Title = view.findViewById(R.id.tv_voltage11_title_dialog);

        tvVoltage11Title.setText(String.format(Locale.US, "%d",11) + "S");

        TextView tvVoltage12Title = view.findViewById(R.id.tv_voltage12_title_dialog);

        tvVoltage12Title.setText(String.format(Locale.US, "%d",12) + "S");

        TextView tvVoltage13Title = view.findViewById(R.id.tv_voltage13_title_dialog);

        tvVoltage13Title.setText(String.format(Locale.US, "%d",13) + "S");

        TextView tvVoltage14Title = view.findViewById(R.id.tv_voltage14_title_dialog);

        tvVoltage14Title.setText(String.format(Locale.US, "%d",14) + "S");

        TextView tvVoltage15Title = view.findViewById(R.id.tv_voltage15_title_dialog);

        tvVoltage15Title.setText(String.format(Locale.US, "%d",15) + "S");

        TextView tvVoltage16Title = view.findViewById(R.id.tv_voltage16_title_dialog);

        tvVoltage16Title.setText(String.format(Locale.US, "%d",16) + "S");

        TextView tvVoltage17Title = view.findViewById(R.id.tv_voltage17_title_dialog);

        tvVoltage17Title.setText(String.format(Locale.US, "%d",17) + "S");

        TextView tvVoltage18Title = view.findViewById(R.id.tv_voltage18_title_dialog);

        tvVoltage18Title.setText(String.format(Locale.US, "%d",18) + "S");


        tvVolValue[0] = view.findViewById(R.id.tv_voltage1_value_dialog);

        tvVolValue[1] = view.findViewById(R.id.tv_voltage2_value_dialog);


        tvVolValue[2] = view.findViewById(R.id.tv_voltage3_value_dialog);

        tvVolValue[3] = view.findViewById(R.id.tv_voltage4_value_dialog);

        tvVolValue[4] = view.findViewById(R.id.tv_voltage5_value_dialog);


        tvVolValue[5] = view.findViewById(R.id.tv_voltage6_value_dialog);

        tvVolValue[6] = view.findViewById(R.id.tv_voltage7_value_dialog);

        tvVolValue[7] = view.findViewById(R.id.tv_voltage8_value_dialog);


        tvVolValue[8] = view.findViewById(R.id.tv_voltage9_value_dialog);

        tvVolValue[9] = view.findViewById(R.id.tv_voltage10_value_dialog);

        tvVolValue[10] = view.findViewById(R.id.tv_voltage11_value_dialog);


        tvVolValue[11] = view.findViewById(R.id.tv_voltage12_value_dialog);

        tvVolValue[12] = view.findViewById(R.id.tv_voltage13_value_dialog);

        tvVolValue[13] = view.findViewById(R.id.tv_voltage14_value_dialog);


        tvVolValue[14] = view.findViewById(R.id.tv_voltage15_value_dialog);

        tvVolValue[15] = view.findViewById(R.id.tv_voltage16_value_dialog);

        tvVolValue[16] = view.findViewById(R.id.tv_voltage17_value_dialog);

        tvVolValue[17] = view.findViewById(R.id.tv_voltage18_value_dialog);



        tvTotalVal = view.findViewById(R.id.tv_voltage_dialog);

        tvTime = view.findViewById(R.id.tv_time_dialog);

        tvTemperature = view.findViewById(R.id.tv_temperature_dialog);

        // The argument defaults to 12, and anything above 18 is capped so that index loops never
        // pass the 18-slot tvVolValue array.
        size = getArguments().getInt("size", 12);

        if (size > 18) {

            size = 18;

        }
        // Hide the cell rows beyond the battery's cell count
        switch (size) {

            // With 12 cells, rows 13S to 18S (value indices 12 to 17) are removed from the layout.
            case 12:

                tvVoltage13Title.setVisibility(View.GONE);

                tvVolValue[12].setVisibility(View.GONE);

                tvVoltage14Title.setVisibility(View.GONE);

                tvVolValue[13].setVisibility(View.GONE);

                tvVoltage15Title.setVisibility(View.GONE);

                tvVolValue[14].setVisibility(View.GONE);

                tvVoltage16Title.setVisibility(View.GONE);

                tvVolValue[15].setVisibility(View.GONE);

                tvVoltage17Title.setVisibility(View.GONE);

                tvVolValue[16].setVisibility(View.GONE);

                tvVoltage18Title.setVisibility(View.GONE);

                tvVolValue[17].setVisibility(View.GONE);

                break;

            // With 13 cells, rows 14S to 18S are made INVISIBLE rather than GONE, so they stay
            // blank but keep their space in the layout.
            case 13:

                tvVoltage14Title.setVisibility(View.INVISIBLE);

                tvVolValue[13].setVisibility(View.INVISIBLE);

                tvVoltage15Title.setVisibility(View.INVISIBLE);

                tvVolValue[14].setVisibility(View.INVISIBLE);

                tvVoltage16Title.setVisibility(View.INVISIBLE);

                tvVolValue[15].setVisibility(View.INVISIBLE);

                tvVoltage17Title.setVisibility(View.INVISIBLE);

                tvVolValue[16].setVisibility(View.INVISIBLE);

                tvVoltage18Title.setVisibility(View.INVISIBLE);

                tvVolValue[17].setVisibility(View.INVISIBLE);

                break;

            // With 14 cells, rows 15S to 18S (indices 14 to 17) are removed.
            case 14:

                tvVoltage15Title.setVisibility(View.GONE);

                tvVolValue[14].setVisibility(View.GONE);

                tvVoltage16Title.setVisibility(View.GONE);

                tvVolValue[15].setVisibility(View.GONE);

                tvVoltage17Title.setVisibility(View.GONE);

                tvVolValue[16].setVisibility(View.GONE);

                tvVoltage18Title.setVisibility(View.GONE);

                tvVolValue[17].setVisibility(View.GONE);

                break;

            // With 16 cells, only rows 17S and 18S (indices 16 and 17) are removed.
            case 16:

                tvVoltage17Title.setVisibility(View.GONE);

                tvVolValue[16].setVisibility(View.GONE);

                tvVoltage18Title.setVisibility(View.GONE);

                tvVolValue[17].setVisibility(View.GONE);

                break;

            // Any other count removes every row from index size up to 17. For example, size 15
            // hides 16S to 18S (indices 15 to 17), size 18 hides none, and 0 or a negative size
            // hides all of them through the Math.max floor.
            default:

                // Built in the same order as tvVolValue, so titles[i] and tvVolValue[i] always
                // belong to the same row.
                TextView[] titles = {tvVoltage1Title, tvVoltage2Title, tvVoltage3Title, tvVoltage4Title,
                        tvVoltage5Title, tvVoltage6Title, tvVoltage7Title, tvVoltage8Title, tvVoltage9Title,
                        tvVoltage10Title, tvVoltage11Title, tvVoltage12Title, tvVoltage13Title, tvVoltage14Title,
                        tvVoltage15Title, tvVoltage16Title, tvVoltage17Title, tvVoltage18Title};

                for (int i = Math.max(size, 0); i < 18; i++) {

                    titles[i].setVisibility(View.GONE);

                    tvVolValue[i].setVisibility(View.GONE);

                }

                break;

        }

        Dialog dialog = new CustomDialog.Builder(mContext).setContentView(view).create();

        Window window = dialog.getWindow();

        // If the dialog has no window, the sizing is skipped and the dialog is returned as built.
        if (window != null) {

            // White like the battery layout, so the builder's empty message row above it is not see-through.
            window.setBackgroundDrawableResource(R.color.White);

            // Real metrics include the system bars, so width is the full physical screen width,
            // not just the app area.
            Display display = DialogUtils.getDisplay(mContext);

            DisplayMetrics dm = new DisplayMetrics();

            display.getRealMetrics(dm);

            int width = dm.widthPixels;

            WindowManager.LayoutParams params = window.getAttributes();

            // dip2px gives 35 dp in pixels; at density 2.0 that is 70.
            int heigth = dip2px(mContext, 35);

            // With TOP|RIGHT gravity, x is measured inward from the right edge and y down from the
            // top. The 250 here is raw pixels, not dp.
            params.x = 250;

            params.y = heigth;

            // The window takes 42% of the screen width; on a 1920 px wide screen that is (int)
            // 806.4 = 806. Height wraps the content through setLayout below.
            params.width = (int) (width * 0.42);

            // A dim amount of zero leaves the screen behind the dialog undimmed.
            params.dimAmount = 0f;

            dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

            dialog.getWindow().setLayout(params.width, FrameLayout.LayoutParams.WRAP_CONTENT);

        }
        return dialog;

    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel for positive values. For example,
     * 35 dp at density 2.75 gives 96.25 + 0.5 = 96.75, which truncates to 96.
     */
    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * metrics.density + 0.5f);
    }

    @Override

    public void onSaveState(Bundle savingState) {

        // The listener is saved only when one is set, so a restore can find no "imp" entry.
        if (listernerImp != null) {

            savingState.putSerializable("imp", listernerImp);

        }

    }

    @Override

    public void onRestoreState(Bundle savedRestoringState) {

        // The listener is replaced only when one was saved, so a listener set through
        // setListernerImp is not cleared by a bundle without an "imp" entry.
        if (savedRestoringState != null) {

            SmartBatteryDialogListernerImp obj = (SmartBatteryDialogListernerImp) savedRestoringState.getSerializable("imp");

            if (obj != null) {

                listernerImp = obj;

            }

        }

    }

    @Override

    public void dismiss() {

        // The dialog is dismissed first, and only then is the listener told.
        super.dismiss();

        if (listernerImp != null) {

            listernerImp.onDismiss();

        }

    }

    @Override

    public void onCancel(@NonNull DialogInterface dialog) {

        // Back key and outside touches close the dialog without going through dismiss().
        super.onCancel(dialog);

        if (listernerImp != null) {

            listernerImp.onDismiss();

        }

    }
    /**
     * Does nothing until onCreateDialog has bound tvTotalVal. Num 0 hides the detail header and
     * the selector; any other Num shows both, and it rewrites the battery label only when battery
     * is non-null. vccArray must hold at least size values. Totals and cell voltages get two
     * decimals, so 3.7f shows as "3.70"; temperature gets one, so 25.26f shows as "25.3".
     */
    public void updateValue(float totalVal, int time, float temperature, float[] vccArray,String battery,int Num){

        if (tvTotalVal != null) {
            if (Num == 0){
                ll_detaile.setVisibility(View.GONE);
                ll_selector.setVisibility(View.GONE);
            }else{
                ll_detaile.setVisibility(View.VISIBLE);
                ll_selector.setVisibility(View.VISIBLE);
                if (battery != null){
                    tv_battery.setText(mContext.getString(R.string.electricity_show) + Num + ": " + battery);
                }
            }

            tvTotalVal.setText(String.format(Locale.US, "%.02f", totalVal));
            tvTime.setText(String.format(Locale.US, "%d", time));
            tvTemperature.setText(String.format(Locale.US, "%.01f", temperature));
            // Reads vccArray[0] to vccArray[size - 1] only; any extra entries are ignored.
            for (int i = 0; i < size; i++) {
                tvVolValue[i].setText(String.format(Locale.US, "%.02f", vccArray[i]));
            }

            // Remember the last values per selected battery so they can be shown again on switch
            if (selector == 1){
                OldTotalVal_1 = String.format(Locale.US, "%.02f", totalVal);
                OldTemperature_1 = String.format(Locale.US, "%.01f", temperature);
                OldTime_1 = String.format(Locale.US, "%d", time);
                // This keeps the caller's array itself, as Java assigns references, so changes the
                // caller later makes to it show up when battery 1 is redrawn.
                OldVccArray_1 = vccArray;
            }else {
                OldTotalVal_2 = String.format(Locale.US, "%.02f", totalVal);
                OldTemperature_2 = String.format(Locale.US, "%.01f", temperature);
                OldTime_2 = String.format(Locale.US, "%d", time);
                OldVccArray_2 = vccArray;

            }
        }
    }

    /**
     * Redraws one battery's cached readings. A null total means updateValue never ran for that
     * battery, so the screen is left untouched. Total, time and temperature are already formatted
     * strings; only the cell voltages are formatted here, again reading size entries from
     * OldvccArray.
     */
    public void setOldValue(String OldtotalVal, String Oldtime, String Oldtemperature, float[] OldvccArray){
        if (OldtotalVal!= null) {
            tvTotalVal.setText(OldtotalVal);
            tvTime.setText(Oldtime);
            tvTemperature.setText(Oldtemperature);
            for (int i = 0; i < size; i++) {
                tvVolValue[i].setText(String.format(Locale.US, "%.02f", OldvccArray[i]));
            }
        }

    }
}
