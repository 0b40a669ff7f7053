/*
 * Turns a list of row descriptions into the rows of a settings screen, and runs the firmware check
 * and download flow that some of those rows start. Each map in mData picks the row's layout
 * through "viewType" and carries its display keys. The entry at the same index in mDataObject
 * holds the row's editable value. Row listeners write the new value back into mDataObject and then
 * call onDataChangedImp with the row position, so the host reads the value through getDataFloat.
 * Some rows skip the value list: they read and write ParamEntity preferences directly or post
 * EventBus messages. The version buttons set firmwareversion and gcs_type, then call
 * setFirmwareVersion, which may lead to getAppVersion, an upgrade dialog, downloadFirmware and,
 * for the 4G module, sendVersion with its retry timer.
 */
package com.bravinor.store.set.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.FirmwareManager;
import com.bravinor.store.lib.mavlink.common.msg_command_long;
import com.bravinor.store.lib.mavlink.common.msg_id_firmware_update_cmd;
import com.bravinor.store.lib.ui.button.SwitchButton;
import com.bravinor.store.lib.ui.button.SwitchButtonView;
import com.bravinor.store.lib.ui.editview.EditOneTextView;
import com.bravinor.store.lib.ui.editview.EditStringTextView;
import com.bravinor.store.lib.ui.editview.EditTwoTextView;
import com.bravinor.store.lib.ui.editview.TimeTextView;
import com.bravinor.store.lib.ui.popup.TextPopupWindow;
import com.bravinor.store.lib.ui.seekbar.SeekBarSetView;
import com.bravinor.store.lib.ui.spinner.SpinnerSetView;
import com.bravinor.store.lib.ui.spinner.SpinnerSetView3;
import com.bravinor.store.lib.ui.spinner.SpinnerView;
import com.bravinor.store.lib.ui.spinner.SpinnerView3;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.LocaleUtil;
import com.bravinor.store.set.dialog.DownloadDialog;
import com.bravinor.store.set.dialog.FirmwareUpgradeDialog;
import com.bravinor.store.set.systems.SystemContract;
import com.bravinor.store.set.upgrade.DownloadManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView适配器 设置界面数据解析展示
 */

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One map per row. "viewType" must be a boxed Integer equal to one of the constants below. The
     * other keys each branch of onBindViewHolder reads (title, min, max, isInt, dataList and so
     * on) must be present with the exact types it casts to, or binding throws.
     */
    private List<Map<String, Object>> mData;
    /**
     * Holds row values by the same index as mData. Most rows hold a Float. EDITTEXTTWO,
     * EDITTEXTONE_ONE, EDIT_SPINNER and TWOSPINNER rows hold a float[] of at least two entries.
     * Listeners overwrite entries or change those arrays in place, and getDataFloat returns this
     * same list.
     */
    private List<Object> mDataObject;
    /**
     * Progress dialog for the aircraft firmware download. upgradeFirmwareDialog replaces it on
     * each call, and the download callbacks update and dismiss it. It stays null until the first
     * aircraft download, which is why those callbacks check it.
     */
    ProgressDialog dialog = null;

    /**
     * View-type codes that row maps store under "viewType". onCreateViewHolder turns each code
     * into a layout and holder class, and onBindViewHolder dispatches on the holder class, not on
     * the code. SEEKBAR and SEEKBAR2 inflate the same layout but bind differently.
     */
    public static final int SWITCHBUTTON = 1;
    public static final int EDITTEXTONE = 2;
    public static final int EDITTEXTTWO = 3;
    public static final int SPINNERVIEW = 4;
    public static final int SEEKBAR = 5;
    public static final int EDIT_TEXTVIEW_1 = 6;
    public static final int EDIT_TEXTVIEW_2 = 7;
    public static final int EDIT_SPINNER = 8;
    public static final int TEXT_BUTTON = 9;
    public static final int TEXT_BUTTON_VERTICAL = 10;
    public static final int CAL_SEEKBAR = 11;
    public static final int ALL_TEXT = 12;
    public static final int COMPASS_STATE = 13;
    public static final int MODIFY_VOLTAGE_LAYOUT = 14;
    public static final int INSTRUCTION_HELP_VIEW = 15;
    public static final int ALL_PARAMS_ENTER = 16;
    public static final int BUTTON = 17;
    public static final int TEXTONE = 18;
    public static final int TWOSPINNER = 19;
    public static final int EDITTEXTONE_ONE = 20;
    public static final int IMAGE = 21;
    public static final int SEEKBAR2 = 22;
    public static final int EDIT_TEXTVIEW_3 = 23;
    public static final int SELECT_CONNECT_TYPE = 24;
    public static final int SELECT_PARAMETER_DERIVATION = 25;
    public static final int EDIT_TEXTVIEW_5 = 26;
    public static final int EDIT_TEXTVIEW_6 = 27;
    public static final int SPINNERVIEW2 = 28;
    public static final int EDIT_TEXTVIEW_4 = 29;

    EditOneViewHolder editOneViewHolder1;
    SpinnerViewHolder spinnerViewHolder1;
    private Context mContext;
    private SystemContract.Presenter mPresenter;
    /**
     * Callbacks the host installs through the setters below. Every use of onDataChangedImp is
     * null-checked. onMapTypeChanged, onModifyVoltage and onStringDataChanged are called without a
     * check, so they must be set before TWOSPINNER, MODIFY_VOLTAGE_LAYOUT or ALL_PARAMS_ENTER rows
     * receive input.
     */
    public OnDataChangedImp onDataChangedImp;
    public OnMapTypeChanged onMapTypeChanged;
    public OnModifyVoltage onModifyVoltage;
    public OnStringDataChanged onStringDataChanged;
    /**
     * Holds the most recently inflated row view; it is used only inside onCreateViewHolder.
     */
    View view;
    /**
     * Last item picked in the second spinner of a TWOSPINNER row. It is shared by the whole
     * adapter and copied into the row's value array when the first spinner moves to a non-zero
     * item.
     */
    int maptype = 0;
    /**
     * These point at the "Type" preferences file, whose "isOpen" key holds "1" or "0" for the
     * control-sensitivity switch. Every switch-row bind reassigns them, so a password dialog
     * commits through whatever editor the latest bind created.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The "isOpen" value read at the latest switch-row bind. A value of "0" makes turning the
     * control-sensitivity switch on ask for a password first. It is a snapshot, so the
     * REFRESH_PARAMETERS extra carries the value from before the change.
     */
    private String num;
    /**
     * Passed as the upgrade type by showMandatoryUpgrade. In this class it is only ever set to 0,
     * so that path always takes the 4G branch of downloadFirmware.
     */
    int type = 0;
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the adapter.
     * Network callbacks post their UI work through it, so the adapter has to be created on the
     * main thread.
     */
    private Handler handler = new Handler();

    /**
     * Keeps both list references as given. The lists must be the same length, and setContext must
     * be called before the first bind, because every branch of onBindViewHolder uses mContext.
     */
    public RecycleViewAdapter(List<Map<String, Object>> data, List<Object> dataObject) {
        super();
        mData = data;
        mDataObject = dataObject;
    }

    /**
     * Unboxes the row's "viewType". A missing key or a non-Integer value throws here, before any
     * holder exists.
     */
    @Override
    public int getItemViewType(int position) {
        return (int) mData.get(position).get("viewType");
    }

    /**
     * Inflates with a null parent, so the root layout parameters from each XML file are not
     * applied to the row. A code that no case lists gets null back, so every code a row map uses
     * must have a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SWITCHBUTTON:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_switch_button_layout, null);
                return new SwitchViewHolder(view);
            case EDITTEXTONE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_edit_one_layout, null);
                return new EditOneViewHolder(view);
            case EDITTEXTONE_ONE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_edit_one_one_layout, null);
                return new EditOneOneViewHolder(view);
            case EDITTEXTTWO:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_edit_two_layout, null);
                return new EditTwoViewHolder(view);
            case TEXTONE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_text_one_layout, null);
                return new TextTimeViewHolder(view);
            case SPINNERVIEW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_spinner_layout, null);
                return new SpinnerViewHolder(view);
            case SEEKBAR:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_seekbar_layout, null);
                return new SeekBarViewHolder(view);
            case EDIT_TEXTVIEW_1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_1, null);
                return new TextViewViewHolder1(view);
            case EDIT_TEXTVIEW_2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_2, null);
                return new TextViewViewHolder2(view);
            case EDIT_TEXTVIEW_3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_3, null);
                return new TextViewViewHolder3(view);
            case EDIT_TEXTVIEW_4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_4, null);
                return new TextViewViewHolder4(view);
            case EDIT_TEXTVIEW_5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_5, null);
                return new TextViewViewHolder5(view);
            case EDIT_TEXTVIEW_6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_system_child_6, null);
                return new TextViewViewHolder6(view);
            case EDIT_SPINNER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_safety_battery_1, null);
                return new EditSpinnerViewHolder(view);
            case TEXT_BUTTON:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_calibration_child_1, null);
                return new TextButtonViewHolder(view);
            case TEXT_BUTTON_VERTICAL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_calibration_child_3, null);
                return new TextButtonVerticalViewHolder(view);
            case CAL_SEEKBAR:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_calibration_seekbar_layout, null);
                return new CalSeekBarViewHolder(view);
            case ALL_TEXT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_calbrattion_compass_child_1, null);
                return new AllTextViewHolder(view);
            case COMPASS_STATE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_calbration_compass_child_2, null);
                return new CompassViewHolder(view);
            case MODIFY_VOLTAGE_LAYOUT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_voltage_modify_button_layout, null);
                return new ModifyVotageViewHolder(view);
            case ALL_PARAMS_ENTER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_all_params_butto_layout, null);
                return new AllParamsViewHolder(view);
            case INSTRUCTION_HELP_VIEW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_instruction, null);
                return new InstructionViewHolder(view);
            case BUTTON:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_some_button_layout, null);
                return new ButtonViewHolder(view);
            case TWOSPINNER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_two_spinner_layout, null);
                return new TwoSpinnerViewHolder(view);
            case SEEKBAR2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_seekbar_layout, null);
                return new SeekBarViewHolder2(view);
            case SELECT_CONNECT_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_connect_type, null);
                return new CheckBoxViewHolder(view);
            case SELECT_PARAMETER_DERIVATION:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_parameter_derivation, null);
                return new ParameterDeriVationHolder(view);
            case SPINNERVIEW2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_child_spinner_layout2, null);
                return new SpinnerViewHolder2(view);
        }
        return null;
    }

    /**
     * The context must be an Activity for the dialogs, and a DroidPlannerActivity for the
     * battery-voltage and 4G-version rows, because those casts are unchecked.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Finds the holder's class and fills its views from the row map and mDataObject.get(position).
     * Each branch installs new listeners that capture this position. A recycled holder therefore
     * writes to the row it was last bound to, and RecyclerView rebinds it whenever
     * notifyDataSetChanged is called.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Map map = mData.get(position);
        if (holder instanceof SwitchViewHolder) {
            final SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            // A switch row needs its Float value. With an empty value list the row is left unbound
            // and gets no listener.
            if (mDataObject.size() == 0) {
                return;
            }
            // Only a stored 1 counts as on; 0 or any other value shows the switch off.
            isOpen = ((Float) mDataObject.get(position)) == 1;
            // The radar and flight-state switches copy their value into ParamEntity on every bind,
            // not only when toggled. The stored flag therefore follows the value list each time
            // the row is drawn.
            if (mContext.getString(R.string.preferences_rarrier_radar).equals(map.get("title"))) {
                ParamEntity.getInstance(mContext).set_IS_OPEN(isOpen);
            } else if (mContext.getString(R.string.safety_flight_state).equals(map.get("title"))) {
                ParamEntity.getInstance(mContext).set_IS_OPEN_fly(isOpen);
            }
            viewHolder.switchButtonView.initValue((String) map.get("title"), ((Float) mDataObject.get(position)) == 1 ? true : false);
            /**
             * 内部用户和元老用户的转换
             */
            final EditText editText = new EditText(mContext);
            // Reloads the "isOpen" flag here, so num reflects any change an earlier dialog
            // committed before notifyDataSetChanged rebound the list.
            preferences = mContext.getSharedPreferences("Type", Activity.MODE_PRIVATE);
            editor = preferences.edit();
            num = preferences.getString("isOpen", "");
            final String title = (String) map.get("title");
            // These flags record that the list contains the automatic-line-mode row and the
            // AB-line row. Once set they are never cleared, and the toggle handler uses them to
            // decide whether to turn the other row off.
            if (title.equals(mContext.getString(R.string.preferences_automatic_line_mode))) {//航线设置模式
                isExit1 = true;
            } else if (title.equals(mContext.getString(R.string.preferences_ab_line_type))) {//ab 线调整
                isExit2 = true;
            }
            if (title.equals(mContext.getString(R.string.preferences_ab_line_type))) {
                boolean prop = ((Float) mDataObject.get(position)) == 1 ? true : false;
                choose = prop ? 1 : 0;
            }

            // When the stored file-check flag is "0", the row shows off whatever its list value
            // says. get_FILE_CHECK must not return null, or the equals call throws.
            String file_check = ParamEntity.getInstance(mContext).get_FILE_CHECK();
            if (title.equals(mContext.getString(R.string.file_check))) {
                if (file_check.equals("0")) {
                    viewHolder.switchButtonView.initValue((String) map.get("title"), false);
                }
            }
            // Replaces any listener a recycled holder kept, so only the current row's title and
            // position react to toggles.
            viewHolder.switchButtonView.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // The radar and flight-state switches save their state, notify other screens,
                    // and redraw the whole list. The redraw rebinds this row from the value list,
                    // which is updated a few lines further down.
                    if (title.equals(mContext.getString(R.string.preferences_rarrier_radar))) {
                        ParamEntity.getInstance(mContext).set_IS_OPEN(isChecked);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RELOAD_DATA));
                        notifyDataSetChanged();
                    } else if (title.equals(mContext.getString(R.string.safety_flight_state))) {
                        ParamEntity.getInstance(mContext).set_IS_OPEN_fly(isChecked);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RELOAD_DATA_FLY));
                        notifyDataSetChanged();
                    }

                    // Stores 1f or 0f for every titled switch. A failure here is only logged, and
                    // the title-specific handling below still runs.
                    try {
                        mDataObject.set(position, isChecked ? 1f : 0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The AB-line row and the automatic-line-mode row exclude each other. Turning
                    // AB-line on forces index 1 to 0f, but only if the other row was ever bound.
                    // This assumes the automatic-line-mode row sits at index 1.
                    if (title.equals(mContext.getString(R.string.preferences_ab_line_type))) {
                        choose = isChecked ? 1 : 0;
                        if (choose == 1) {
                            if (isExit1) {
                                mDataObject.set(1, 0f);
                            }
                            viewHolder.switchButtonView.initValue((String) map.get("title"), ((Float) mDataObject.get(position)) == 1 ? true : false);
                            notifyDataSetChanged();
                        }
                    }
                    // The mirror of the AB-line case: turning automatic-line-mode on clears index
                    // 0, which is assumed to hold the AB-line row. For example, with AB-line on at
                    // index 0, turning this row on stores 0f at index 0 and the redraw shows
                    // AB-line off.
                    if (title.equals(mContext.getString(R.string.preferences_automatic_line_mode))) {
                        choose = isChecked ? 1 : 0;
                        if (choose == 1) {
                            if (isExit2) {
                                mDataObject.set(0, 0f);
                            }
                            viewHolder.switchButtonView.initValue((String) map.get("title"), ((Float) mDataObject.get(position)) == 1 ? true : false);
                            notifyDataSetChanged();
                        }
                    } else if (title.equals(mContext.getString(R.string.preferences_whether_open_radar))) {
                        if (isChecked) {
                            ParamEntity.getInstance(mContext).set_radar_sensitivity(1);
                        } else {
                            ParamEntity.getInstance(mContext).set_radar_sensitivity(2);
                        }
                    } else if (title.equals(mContext.getString(R.string.file_check))) {
                        if (isChecked) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_SET_SWITCH));
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHECK_JOB_FILE));
                        } else {
                            ParamEntity.getInstance(mContext).set_FILE_CHECK("0");
                        }
                    } else if (title.equals(mContext.getString(R.string.kml))) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_SET_SWITCH));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARSE_KML));
                    } else if (title.equals(mContext.getString(R.string.coordinate_switch))) {
                        if (isChecked) {
                            ParamEntity.getInstance(mContext).setCoordType(1);
                        } else {
                            ParamEntity.getInstance(mContext).setCoordType(0);
                        }
                    } else if (title.equals(mContext.getString(R.string.system_control_sensitivity))) {
                        if (num.equals("0")) {
                            if (isChecked) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                        .setTitle(mContext.getString(R.string.input_password)).setView(editText)
                                        .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A matching entry stores "1" and broadcasts the
                                                // internal mode. A wrong entry turns the switch back
                                                // off and shows an error.
                                                if (editText.getText().toString().equals("12345678")) {
                                                    editor.putString("isOpen", "1");
                                                    editor.commit();
                                                    notifyDataSetChanged();
                                                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.INTERNAL_AND_USER).putExtra(MessageEventBusType.NUM, "1"));
                                                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESH_PARAMETERS).putExtra("num", num).putExtra("position", 0));
                                                } else {
                                                    viewHolder.switchButtonView.initValue((String) map.get("title"), false);
                                                    Toast.makeText(mContext, mContext.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                viewHolder.switchButtonView.initValue((String) map.get("title"), false);
                                                notifyDataSetChanged();
                                            }
                                        });
                                // Not cancelable, so the dialog only closes through one of its two
                                // buttons. Either way the switch is committed or turned back off
                                // and the list is redrawn.
                                builder.setCancelable(false);
                                builder.create().show();

                            }
                        } else {
                            // Commits "0" at once and resets type. The broadcast carries the num
                            // snapshot taken at bind time, not the new value.
                            editor.putString("isOpen", "0");
                            type = 0;
                            editor.commit();
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.INTERNAL_AND_USER).putExtra(MessageEventBusType.NUM, "0"));
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESH_PARAMETERS).putExtra("num", num).putExtra("position", 0));
                        }
                    } else if (title.equals(mContext.getString(R.string.aircraft_position_lock))) {
                        if (isChecked) {
                            ParamEntity.getInstance(mContext).set_IS_OPEN_FOLLOW("1");
                        } else {
                            ParamEntity.getInstance(mContext).set_IS_OPEN_FOLLOW("0");
                        }
                    }

                    // Runs for every switch row, after any title-specific handling. The host reads
                    // the new value from getDataFloat at this position.
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }

            });

        } else if (holder instanceof EditOneViewHolder) {//编辑框与单位
            final EditOneViewHolder viewHolder = (EditOneViewHolder) holder;
            viewHolder.editOneTextView.initMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            boolean isInt = (boolean) map.get("isInt");
            boolean isUnit = (boolean) map.get("isUnit");
            String unitString = (String) map.get("unitString");
            if (isUnit) {
                viewHolder.editOneTextView.setTvEndString(unitString);
            }
            // "initEditView" set to false shows an empty field instead of the stored value. A
            // missing key means the value is shown.
            boolean id = true;
            if (map.get("initEditView") != null) {
                id = (boolean) map.get("initEditView");
            }
            Log.i("id", id + "=========");
            if (id) {
                // Whole-number rows truncate, not round: a stored 12.9f shows as "12". Decimal
                // rows round to two places: 12.345f shows as "12.35". Locale.US keeps the decimal
                // point as "." in every locale.
                viewHolder.editOneTextView.initValue((String) map.get("title"),
                        isInt ? String.format(Locale.US, "%d", (int) ((float) mDataObject.get(position))) : String.format(Locale.US, "%.2f", (float) mDataObject.get(position)));
            } else {
                viewHolder.editOneTextView.initValue((String) map.get("title"), "");
            }
            // "enable" both locks the field and changes its background. When the key is absent,
            // the view keeps whatever state it had, which on a recycled holder is the previous
            // row's.
            if (map.get("enable") != null) {
                viewHolder.editOneTextView.setETStartEnable((boolean) map.get("enable"));
                viewHolder.editOneTextView.setEditBackground(mContext, (boolean) map.get("enable"));
            }
            // The value written back is the Float the edit view reports; this code does not check
            // it against min or max.
            viewHolder.editOneTextView.setOnEditTextChangedImp(new EditOneTextView.OnEditTextChangedImp() {
                @Override
                public void editTextChanged(Float changedValue) {
                    mDataObject.set(position, changedValue);
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });

        } else if (holder instanceof EditOneOneViewHolder) {//两个只读编辑框
            final float[] data = (float[]) mDataObject.get(position);
            final EditOneOneViewHolder viewHolder = (EditOneOneViewHolder) holder;
            boolean isInt = (boolean) map.get("isInt");
            viewHolder.editOneTextView.setETStartEnable(false);
            viewHolder.editTwoTextView.setETStartEnable(false);
            viewHolder.editOneTextView.setEditBackground(mContext, false);
            viewHolder.editTwoTextView.setEditBackground(mContext, false);

            viewHolder.editOneTextView.initValue((String) map.get("title1"),
                    isInt ? String.format(Locale.US, "%d", (int) data[0]) : String.format(Locale.US, "%.2f", data[0]));
            viewHolder.editTwoTextView.initValue((String) map.get("title2"),
                    isInt ? String.format(Locale.US, "%d", (int) data[1]) : String.format(Locale.US, "%.2f", data[1]));
        } else if (holder instanceof EditTwoViewHolder) {
            EditTwoViewHolder viewHolder = (EditTwoViewHolder) holder;
            viewHolder.editTwoTextView.initStartMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            viewHolder.editTwoTextView.initEndMinMax((float) map.get("min2"), (float) map.get("max2"), (boolean) map.get("isInt2"));
            boolean isInt = (boolean) map.get("isInt");
            boolean isInt2 = (boolean) map.get("isInt2");
            final float[] floatList = (float[]) mDataObject.get(position);
            viewHolder.editTwoTextView.initValue((String) map.get("title"),
                    isInt ? String.format(Locale.US, "%d", (int) (floatList[0])) :
                            String.format(Locale.US, "%.2f", (floatList[0])),
                    isInt2 ? String.format(Locale.US, "%d", (int) (floatList[1])) :
                            String.format(Locale.US, "%.2f", (floatList[1]))
            );
            viewHolder.editTwoTextView.setOnEditTextChangedImp(new EditTwoTextView.OnEditTextChangedImp() {
                @Override
                public void editTextStartChanged(Float changedValue) {//start有变化
                    // Only the array slot changes. The host sees the new pair through the position
                    // it is told about.
                    floatList[0] = changedValue;
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }

                @Override
                public void editTextEndChanged(Float changedValue) {//end有变化
                    floatList[1] = changedValue;
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof TextTimeViewHolder) {
            TextTimeViewHolder viewHolder = (TextTimeViewHolder) holder;
            int time = (int) ((float) mDataObject.get(position));
            int min = time / 60;
            int sec = time % 60;
            viewHolder.timeTextView.initValue((String) map.get("title"), String.format(Locale.US, "%02d:%02d", min, sec));

        } else if (holder instanceof SpinnerViewHolder) {
            SpinnerViewHolder viewHolder = (SpinnerViewHolder) holder;
            if (map.get("title").equals(mContext.getString(R.string.Broadcast_frequency))) {
                int times = ParamEntity.getInstance(mContext).get_SpeakTimes();
                switch (times) {
                    case 5:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 0);
                        break;
                    case 10:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 1);

                        break;
                    case 15:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 2);
                        break;
                    case 20:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 3);
                        break;
                }

            } else {
                // All other rows use their Float value as the selected index, truncated toward
                // zero. An empty value list leaves the spinner uninitialised.
                if (mDataObject.size() != 0) {
                    viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), (int) ((float) mDataObject.get(position)));
                }
            }
            viewHolder.spinnerView.setSpinnerViewChangedImp(new SpinnerView.OnItemChangedImp() {
                @Override
                public void itemChanged(final int position0) {
                    // A battery-voltage change needs a connected aircraft that is not flying, plus
                    // a confirmation. Only a confirmed change stores the index, redraws the
                    // flight, and reboots the flight controller one second later.
                    if (map.get("title").equals(mContext.getString(R.string.battery_voltage_setting))) {
                        if (((DroidPlannerActivity) mContext).getDrone().isConnected()) {
                            if (EntityState.getInstance().myDrone.getState().isFlying()) {
                                // While flying, the dialog is only a warning: both buttons do
                                // nothing, so neither the stored value nor the battery setting
                                // changes.
                                DownloadDialog dialog = new DownloadDialog((Activity) mContext, mContext.getString(R.string.remind), mContext.getString(R.string.modify_battery_voltage));
                                dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                                    @Override
                                    public void onClickLinstener() {

                                    }

                                    @Override
                                    public void onCancleListener() {

                                    }
                                });
                                dialog.show();

                            } else {
                                DownloadDialog dialog = new DownloadDialog((Activity) mContext, mContext.getString(R.string.remind), mContext.getString(R.string.switching_battery_voltage));
                                dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                                    @Override
                                    public void onClickLinstener() {
                                        // Item index to cell count: 0 is 6, 1 is 12, 2 is 13, 3 is
                                        // 14, 4 is 16 and 5 is 18. An index outside 0 to 5 still
                                        // gets stored below, but the cell count stays unchanged.
                                        if (position0 == 0) {
                                            Log.e("dev_a", "6s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("6.0");
                                        } else if (position0 == 1) {
                                            Log.e("dev_a", "12s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("12.0");
                                        } else if (position0 == 2) {
                                            Log.e("dev_a", "13s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("13.0");
                                        } else if (position0 == 3) {
                                            Log.e("dev_a", "14s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("14.0");
                                        } else if (position0 == 4) {
                                            Log.e("dev_a", "16s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("16.0");
                                        } else if (position0 == 5) {
                                            Log.e("dev_a", "18s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("18.0");
                                        }
                                        mDataObject.set(position, (float) position0);
                                        if (onDataChangedImp != null) {
                                            onDataChangedImp.onDataChanged(position);
                                        }
                                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.AGAIN_DRAWING_FLIGHT));
                                        // A one-shot Timer. Cancelling it inside run ends its
                                        // worker thread after the single reboot, and
                                        // sendRestartCommand runs on that worker thread, not the
                                        // main thread.
                                        final Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            public void run() {
                                                sendRestartCommand();
                                                timer.cancel();
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onCancleListener() {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // Not connected: the toast is the only effect, and the stored index
                            // keeps its old value.
                            Toast.makeText(mContext, mContext.getString(R.string.msg_connect_first), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Returns so the shared store at the end of this listener is skipped. A
                        // battery-voltage index is stored only inside the confirm callback above.
                        return;
                    } else if (map.get("title").equals(mContext.getString(R.string.Broadcast_frequency))) {
                        mDataObject.set(position, (float) position0);
                        if (onDataChangedImp != null) {
                            onDataChangedImp.onDataChanged(position);
                            if (position0 == 0) {
                                ParamEntity.getInstance(mContext).set_speakTimes(5);
                            } else if (position0 == 1) {
                                ParamEntity.getInstance(mContext).set_speakTimes(10);
                            } else if (position0 == 2) {
                                ParamEntity.getInstance(mContext).set_speakTimes(15);
                            } else if (position0 == 3) {
                                ParamEntity.getInstance(mContext).set_speakTimes(20);
                            }

                        }
                    }
                    // Used for every title except battery voltage: the picked index is stored as a
                    // Float, then reported.
                    mDataObject.set(position, (float) position0);
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof SpinnerViewHolder2) {
            final SpinnerViewHolder2 viewHolder = (SpinnerViewHolder2) holder;
            if (map.get("title").equals(mContext.getString(R.string.Broadcast_frequency))) {
                int times = ParamEntity.getInstance(mContext).get_SpeakTimes();
                switch (times) {
                    case 5:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 0);
                        break;
                    case 10:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 1);

                        break;
                    case 15:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 2);
                        break;
                    case 20:
                        viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), 3);
                        break;
                }

            } else if (map.get("title").equals(mContext.getString(R.string.video_view_value))) {
                viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), (int) ((float) mDataObject.get(position)));
            } else if (map.get("title").equals(mContext.getString(R.string.device_type))) {
                viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), ParamEntity.getInstance(mContext).get_select_device());
            } else if (map.get("title").equals(mContext.getString(R.string.system_choose_map))) {
                viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), ParamEntity.getInstance(mContext).get_MAP());
            } else if (mDataObject.size() != 0) {
                viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), (int) ((float) mDataObject.get(position)));
            }
            viewHolder.spinnerView.setSpinnerViewChangedImp(new SpinnerView3.OnItemChangedImp() {
                @Override
                public void itemChanged(final int pos) {
                    // Saves the interval for index 0 to 3, the same mapping as the other spinner
                    // style. The interval is written only when a listener is set.
                    if (map.get("title").equals(mContext.getString(R.string.Broadcast_frequency))) {
                        mDataObject.set(position, (float) pos);
                        if (onDataChangedImp != null) {
                            if (pos == 0) {
                                ParamEntity.getInstance(mContext).set_speakTimes(5);
                            } else if (pos == 1) {
                                ParamEntity.getInstance(mContext).set_speakTimes(10);
                            } else if (pos == 2) {
                                ParamEntity.getInstance(mContext).set_speakTimes(15);
                            } else if (pos == 3) {
                                ParamEntity.getInstance(mContext).set_speakTimes(20);
                            }
                            // reported once stored: the change (SPEACH_CHANGE) reschedules the spoken status at it
                            onDataChangedImp.onDataChanged(position);
                        }
                    } else if (map.get("title").equals(mContext.getString(R.string.battery_voltage_setting))) {
                        if (((DroidPlannerActivity) mContext).getDrone().isConnected()) {
                            if (EntityState.getInstance().myDrone.getState().isFlying()) {
                                DownloadDialog dialog = new DownloadDialog((Activity) mContext, mContext.getString(R.string.remind), mContext.getString(R.string.modify_battery_voltage));
                                dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                                    @Override
                                    public void onClickLinstener() {

                                    }

                                    @Override
                                    public void onCancleListener() {

                                    }
                                });
                                dialog.show();

                            } else {
                                DownloadDialog dialog = new DownloadDialog((Activity) mContext, mContext.getString(R.string.remind), mContext.getString(R.string.switching_battery_voltage));
                                dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                                    @Override
                                    public void onClickLinstener() {
                                        if (pos == 0) {
                                            Log.e("dev_a", "6s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("6.0");
                                        } else if (pos == 1) {
                                            Log.e("dev_a", "12s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("12.0");
                                        } else if (pos == 2) {
                                            Log.e("dev_a", "13s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("13.0");
                                        } else if (pos == 3) {
                                            Log.e("dev_a", "14s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("14.0");
                                        } else if (pos == 4) {
                                            Log.e("dev_a", "16s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("16.0");
                                        } else if (pos == 5) {
                                            Log.e("dev_a", "18s");
                                            ParamEntity.getInstance(mContext).set_BATT_CELLNUM("18.0");
                                        }
                                        mDataObject.set(position, (float) pos);
                                        if (onDataChangedImp != null) {
                                            onDataChangedImp.onDataChanged(position);
                                        }
                                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.AGAIN_DRAWING_FLIGHT));
                                        final Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            public void run() {
                                                sendRestartCommand();
                                                timer.cancel();
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onCancleListener() {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.msg_connect_first), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // Moving device type to any item other than 0 needs confirmation.
                        // Cancelling redraws the list, so the spinner shows the old stored index
                        // again. Choosing item 0 is stored at once.
                        if (map.get("title").equals(mContext.getString(R.string.device_type))) {
                            if (pos != 0) {
                                DownloadDialog dialog = new DownloadDialog((Activity) mContext, mContext.getString(R.string.remind), mContext.getString(R.string.switching_equipment));
                                dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                                    @Override
                                    public void onClickLinstener() {
                                        mDataObject.set(position, (float) pos);
                                        if (onDataChangedImp != null) {
                                            onDataChangedImp.onDataChanged(position);
                                        }

                                    }

                                    @Override
                                    public void onCancleListener() {
                                        notifyDataSetChanged();
                                    }
                                });
                                dialog.show();
                            } else {
                                mDataObject.set(position, (float) pos);
                                if (onDataChangedImp != null) {
                                    onDataChangedImp.onDataChanged(position);
                                }
                            }
                        } else if (map.get("title").equals(mContext.getString(R.string.system_choose_map))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getString(R.string.is_restart))
                                    .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            ParamEntity.getInstance(mContext).set_MAP(pos);
                                            // This Handler is created inside a dialog click, which
                                            // runs on the main thread, so the restart is posted to
                                            // the main looper.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LocaleUtil.restartApp(mContext.getApplicationContext());
                                                }
                                            }, 500);

                                        }
                                    }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            mDataObject.set(position, (float) pos);
                            if (onDataChangedImp != null) {
                                onDataChangedImp.onDataChanged(position);
                            }
                        }
                    }
                }
            });
        } else if (holder instanceof TwoSpinnerViewHolder) {
            final TwoSpinnerViewHolder viewHolder = (TwoSpinnerViewHolder) holder;
            final float[] values = (float[]) mDataObject.get(position);
            viewHolder.spinnerSetView.initValue((String) map.get("title"), (String[]) map.get("dataList"), (int) values[0]);
            viewHolder.spinnerView.setOnItemChangedImp(new SpinnerView.OnItemChangedImp() {
                @Override
                public void itemChanged(int position) {
                    // This parameter hides the row position. The picked index goes into the shared
                    // maptype field and to onMapTypeChanged; it is not stored in the value list.
                    maptype = position;
                    onMapTypeChanged.onMaptypeChanged(position);
                }
            });
            viewHolder.spinnerSetView.setSpinnerViewChangedImp(new SpinnerView.OnItemChangedImp() {
                @Override
                public void itemChanged(int position1) {
                    // Picking item 0 shows the end spinner and stores {0, 0}. Any other item hides
                    // it and stores {item, maptype}. For example, picking 2 after the end spinner
                    // was set to 1 stores {2, 1}. A new array replaces the old one here.
                    if (position1 == 0) {
                        viewHolder.spinnerView.setVisibility(View.VISIBLE);
                        mDataObject.set(position, new float[]{position1, 0});
                    } else {
                        viewHolder.spinnerView.setVisibility(View.GONE);
                        mDataObject.set(position, new float[]{position1, maptype});
                    }
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
            viewHolder.spinnerView.initData(Arrays.asList((String[]) map.get("dataList2")), (int) (values[1]));
            // "display" must be a Boolean. When true it hides the end spinner at bind time,
            // whatever values[0] holds.
            if ((boolean) map.get("display")) {
                viewHolder.spinnerView.setVisibility(View.GONE);
            } else {
                viewHolder.spinnerView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof SeekBarViewHolder) {
            SeekBarViewHolder viewHolder = (SeekBarViewHolder) holder;
            viewHolder.setView.initTitle((String) map.get("title"));
            viewHolder.setView.initMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            viewHolder.setView.setValue((float) mDataObject.get(position));
            viewHolder.setView.setOnProgressChangedImp(new SeekBarSetView.OnProgressChangedImp() {
                @Override
                public void onProgressChanged(float value) {
                    try {
                        mDataObject.set(position, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
            preferences = mContext.getSharedPreferences("Type", Activity.MODE_PRIVATE);
        } else if (holder instanceof SeekBarViewHolder2) {
            SeekBarViewHolder2 viewHolder = (SeekBarViewHolder2) holder;
            viewHolder.setView.initTitle((String) map.get("title"));
            viewHolder.setView.initMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            viewHolder.setView.setValue((float) mDataObject.get(position));
            viewHolder.setView.radioGroupShow();

            if (ParamEntity.getInstance(mContext).get_radar_sensitivity() == 2) {
                viewHolder.setView.setVisibility(View.GONE);
            } else {
                viewHolder.setView.setVisibility(View.VISIBLE);
            }
            viewHolder.setView.setOnProgressChangedImp(new SeekBarSetView.OnProgressChangedImp() {
                @Override
                public void onProgressChanged(float value) {
                    mDataObject.set(position, value);
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof TextViewViewHolder1) {//系统内软件版本 固件版本 和app版本
            TextViewViewHolder1 viewHolder = (TextViewViewHolder1) holder;
            viewHolder.txtVersion.setText((String) map.get("title"));
            viewHolder.txtVersionResult.setText((String) map.get("values"));
            String btValue = (String) map.get("btValue");
            if (btValue != null && !btValue.equals("")) {
                viewHolder.checkUpgrade.setText(btValue);
            }
            viewHolder.checkUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((String) map.get("title")).equals(mContext.getString(R.string.system_land_version))) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAIN_UPDATE_APP));
                    } else {
                        if (onDataChangedImp != null) {
                            onDataChangedImp.onDataChanged(position);
                        }
                    }

                }
            });
        } else if (holder instanceof TextViewViewHolder2) {//单位不同的信息展示
            TextViewViewHolder2 viewHolder = (TextViewViewHolder2) holder;
            viewHolder.txtVersion.setText((String) map.get("title"));
            if (map.containsKey("time")) {
                String values = (String) map.get("values");
                if (!values.equals("")) {
                    viewHolder.txtVersionResult.setText(secToTime(Float.valueOf(values)));
                } else {
                    viewHolder.txtVersionResult.setText("");
                }
            } else {
                viewHolder.txtVersionResult.setText((String) map.get("valueSerial"));
            }
        } else if (holder instanceof TextViewViewHolder3) {//飞控固件版本
            TextViewViewHolder3 viewHolder = (TextViewViewHolder3) holder;
            viewHolder.txtVersion.setText((String) map.get("title"));
            viewHolder.txtVersionResult.setText((String) map.get("values"));
            viewHolder.btnVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firmwareversion = "firmware_boying";
                    gcs_type = "boying";
                    setFirmwareVersion(UrlConstants.firmwareVersion, 1);
                }
            });
        } else if (holder instanceof TextViewViewHolder4) {//4G模块软件版本或者固件版本
            TextViewViewHolder4 viewHolder = (TextViewViewHolder4) holder;
            viewHolder.txtVersion.setText((String) map.get("title"));
            viewHolder.txtVersionResult.setText((String) map.get("versionValue"));
            String btValue = (String) map.get("btValue");
            if (btValue != null && !btValue.equals("")) {
                viewHolder.btnVersion.setText(btValue);
            }
            viewHolder.btnVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((DroidPlannerActivity) mContext).getDrone().isConnected()) {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_connect_first), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        firmwareversion = "firmware_boying";
                        gcs_type = "boying";
                        setFirmwareVersion(UrlConstants.gprsFirmwareVersion, 0);
                    }

                }
            });
        } else if (holder instanceof TextViewViewHolder5) {//设备信息
            TextViewViewHolder5 viewHolder = (TextViewViewHolder5) holder;
            viewHolder.tv_left2.setText((String) map.get("title"));
            if (viewHolder.tv_left2.getText().toString().equals("DeviceType")) {//设备类型
                viewHolder.tv_right2.setText(EntityState.getInstance().dvType);
            } else if (viewHolder.tv_left2.getText().toString().equals("DeviceId")) {//设备id
                viewHolder.tv_right2.setText(EntityState.getInstance().dvId);
            }
        } else if (holder instanceof TextViewViewHolder6) {//账户激活
            final TextViewViewHolder6 viewHolder = (TextViewViewHolder6) holder;
            viewHolder.tv_title.setText((String) map.get("title"));
            viewHolder.btnActivate.setText(mContext.getString(R.string.activate));
            final String qxActtime = ParamEntity.getInstance(mContext).getGPRS_QXACTTIME();
            //判断4G模块是否连接上
            if (EntityState.getInstance().isConnect4G) {
                viewHolder.btnActivate.setBackgroundResource(R.drawable.bg_button);
                if (qxActtime.equals("0") || qxActtime.equals("0.0")) {//地面站没收到0 --->未接收到标志  飞机没激活的话上报 这个
                    viewHolder.tv_message.setText("");
                    viewHolder.btnActivate.setEnabled(true);
                    Log.e("dev_b", "获取到没有激活");
                } else if (qxActtime.equals("1") || qxActtime.equals("1.0") || qxActtime.equals("")) {//地面站收到1 --->未获取到时间   本地地面站app没有收到信息
                    viewHolder.btnActivate.setBackgroundResource(R.drawable.bg_button_3);
                    viewHolder.tv_message.setText("");
                    viewHolder.btnActivate.setEnabled(true);
                    Log.d("dev_b", "未获取到时间");
                } else {//地面站显示剩余时间  通过接收的时间和手机的时间来算出差值并显示剩余天数
                    //飞行器已经激活
                    viewHolder.btnActivate.setBackgroundResource(R.drawable.bg_button_3);
                    viewHolder.btnActivate.setText(R.string.already_activate);
                    viewHolder.btnActivate.setEnabled(false);
                    Date date = new Date(System.currentTimeMillis());
                    if (qxActtime.equals("") || qxActtime.equals("1.0") || qxActtime.equals("0.0")) {
                        viewHolder.tv_message.setText("");
                    } else {
                        // BigDecimal parses the stored text, and longValue drops any fraction.
                        // Text that is not a number throws NumberFormatException here.
                        BigDecimal bigDecimal = new BigDecimal(qxActtime);
                        // Days left is 365 minus the whole days since activation. For example, an
                        // activation 362.5 days ago gives 365 - 362 = 3, which shows "3天" and, on
                        // the first check only, a toast about the service ending soon. At 365 days
                        // or more the row shows "0天".
                        if (365 - differentDaysByMillisecond( date.getTime(), bigDecimal.longValue() * 1000) > 0) {
                            if ((365 - differentDaysByMillisecond( date.getTime(), bigDecimal.longValue() * 1000) < 5) && EntityState.getInstance().isFirstCheckQxTime) {//地面站判断剩余天数小于5天提示图传用户服务即将到期
                                Toast.makeText(mContext, mContext.getString(R.string.service_less), Toast.LENGTH_SHORT).show();
                                // Clearing the shared flag limits the expiry toast to one per run,
                                // even though every rebind repeats the calculation.
                                EntityState.getInstance().isFirstCheckQxTime = false;
                            }
                            viewHolder.tv_message.setText((365 - differentDaysByMillisecond( date.getTime(), bigDecimal.longValue() * 1000)) + "天");
                        } else {
                            viewHolder.tv_message.setText("0天");


                        }
                        Log.e("dev_b", "已激活及剩余时间");
                    }

                }

            } else {
                viewHolder.btnActivate.setBackgroundResource(R.drawable.bg_button_3);
                viewHolder.btnActivate.setEnabled(true);
                viewHolder.tv_message.setText("");
                Log.e("dev_b", "没有连接到4G模块");
            }

            // The click uses the qxActtime captured at bind time. A value saved after the last
            // bind is not seen until the list is rebound.
            viewHolder.btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EntityState.getInstance().isConnect4G) {
                        if (qxActtime.equals("1") || qxActtime.equals("1.0") || qxActtime.equals("")) {
                            Toast.makeText(mContext, mContext.getString(R.string.no_access_qx), Toast.LENGTH_SHORT).show();
                        } else {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTIVATEANACCOUNT));
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_4g_module), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (holder instanceof EditSpinnerViewHolder) {//编辑框加下拉框
            final EditSpinnerViewHolder viewHolder = (EditSpinnerViewHolder) holder;
            viewHolder.editOneTextView.initMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            boolean isInt = (boolean) map.get("isInt");
            final float[] data = (float[]) mDataObject.get(position);
            viewHolder.editOneTextView.initValue((String) map.get("title"),
                    isInt ? String.format(Locale.US, "%d", (int) data[0]) : String.format(Locale.US, "%.2f", data[0]));
            viewHolder.editOneTextView.setOnEditTextChangedImp(new EditOneTextView.OnEditTextChangedImp() {
                @Override
                public void editTextChanged(Float changedValue) {
                    data[0] = changedValue;
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
            viewHolder.spinnerSetView.initValue("", (String[]) map.get("dataList"), (int) data[1]);
            viewHolder.spinnerSetView.setSpinnerViewChangedImp(new SpinnerView3.OnItemChangedImp() {
                @Override
                public void itemChanged(int pos) {
                    data[1] = pos;
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof TextButtonViewHolder) {
            TextButtonViewHolder viewHolder = (TextButtonViewHolder) holder;
            viewHolder.txt.setText((String) map.get("title"));
            viewHolder.btn.setText((String) map.get("btValue"));
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof TextButtonVerticalViewHolder) {
            TextButtonVerticalViewHolder viewHolder = (TextButtonVerticalViewHolder) holder;
            viewHolder.txt.setText((String) map.get("title"));
            viewHolder.btn.setText((String) map.get("btValue"));
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            viewHolder.btSome.setText((String) map.get("btValue"));
            viewHolder.btSome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
        } else if (holder instanceof CalSeekBarViewHolder) {
            CalSeekBarViewHolder viewHolder = (CalSeekBarViewHolder) holder;
            viewHolder.txt.setText((String) map.get("title"));
            viewHolder.setView.setProgress((int) (float) mDataObject.get(position));
            viewHolder.txt1.setText((int) (float) mDataObject.get(position) + "%");
        } else if (holder instanceof AllTextViewHolder) {

        } else if (holder instanceof CompassViewHolder) {
            CompassViewHolder viewHolder = (CompassViewHolder) holder;
            viewHolder.txtCompass.setText((String) map.get("title"));
            viewHolder.editX.setText((String) map.get("valuex"));
            viewHolder.editY.setText((String) map.get("valuey"));
            viewHolder.editZ.setText((String) map.get("valuez"));
            viewHolder.editState.setText((String) map.get("valuestate"));
        } else if (holder instanceof ModifyVotageViewHolder) {
            final ModifyVotageViewHolder viewHolder = (ModifyVotageViewHolder) holder;
            viewHolder.editOneTextView.initMinMax((float) map.get("min"), (float) map.get("max"), (boolean) map.get("isInt"));
            boolean isInt = (boolean) map.get("isInt");
            boolean id = true;
            if (map.get("initEditView") != null) {
                id = (boolean) map.get("initEditView");
            }
            viewHolder.editOneTextView.initValue((String) map.get("title"), Entity.voltageValue + "");
            if (map.get("enable") != null) {
                viewHolder.editOneTextView.setETStartEnable((boolean) map.get("enable"));
            }
            viewHolder.editOneTextView.setOnEditTextChangedImp(new EditOneTextView.OnEditTextChangedImp() {
                @Override
                public void editTextChanged(Float changedValue) {
                    mDataObject.set(position, changedValue);
                    Entity.voltageValue = changedValue;
                }
            });
            viewHolder.modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onModifyVoltage.modifyVoltageValue(Entity.voltageValue);
                }
            });
        } else if (holder instanceof AllParamsViewHolder) {
            final AllParamsViewHolder viewHolder = (AllParamsViewHolder) holder;
            viewHolder.editOneTextView.initValue((String) map.get("title"), (String) map.get("value"));
            viewHolder.enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStringDataChanged.stringDataChanged(viewHolder.editOneTextView.getETStartValue());
                }
            });
        } else if (holder instanceof InstructionViewHolder) {
            final InstructionViewHolder viewHolder = (InstructionViewHolder) holder;
            viewHolder.spinnerView.initValue((String) map.get("title"), (String[]) map.get("dataList"), (int) ((float) mDataObject.get(position)));
            viewHolder.spinnerView.setSpinnerViewChangedImp(new SpinnerView3.OnItemChangedImp() {
                @Override
                public void itemChanged(final int position1) {
                    mDataObject.set(position, (float) position1);
                    if (onDataChangedImp != null) {
                        onDataChangedImp.onDataChanged(position);
                    }
                }
            });
            viewHolder.helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextPopupWindow helpWindow = new TextPopupWindow(mContext, mContext.getString(R.string.hint_instruction));
                    helpWindow.showAsDropDown(view, 0, -600);
                }
            });
        } else if (holder instanceof CheckBoxViewHolder) {
            final CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) holder;
            checkBoxViewHolder.tv_title.setText((String) map.get("title"));
            if (ParamEntity.getInstance(mContext).get_CONNECTTYPE().equals("1")) {
                checkBoxViewHolder.cb_blue.setChecked(false);
                checkBoxViewHolder.cb_usb.setChecked(true);
                checkBoxViewHolder.cb_h16.setChecked(false);
                checkBoxViewHolder.cb_h12.setChecked(false);
            } else if (ParamEntity.getInstance(mContext).get_CONNECTTYPE().equals("0")) {
                checkBoxViewHolder.cb_blue.setChecked(true);
                checkBoxViewHolder.cb_usb.setChecked(false);
                checkBoxViewHolder.cb_h16.setChecked(false);
                checkBoxViewHolder.cb_h12.setChecked(false);
            } else if (ParamEntity.getInstance(mContext).get_CONNECTTYPE().equals("4")) {
                checkBoxViewHolder.cb_blue.setChecked(false);
                checkBoxViewHolder.cb_usb.setChecked(false);
                checkBoxViewHolder.cb_h16.setChecked(false);
                checkBoxViewHolder.cb_h12.setChecked(true);
            } else {
                checkBoxViewHolder.cb_blue.setChecked(false);
                checkBoxViewHolder.cb_usb.setChecked(false);
                checkBoxViewHolder.cb_h16.setChecked(true);
                checkBoxViewHolder.cb_h12.setChecked(false);
            }
            // Each button clears the other three by hand. The clear calls reach the other
            // listeners with false, and they ignore it, so only the newly checked option saves the
            // type, updates EntityState and posts VIDEO_VIEW_SWITCH.
            checkBoxViewHolder.cb_blue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_blue.setChecked(true);
                        checkBoxViewHolder.cb_usb.setChecked(false);
                        checkBoxViewHolder.cb_h16.setChecked(false);
                        checkBoxViewHolder.cb_h12.setChecked(false);
                        ParamEntity.getInstance(mContext).set_CONNECTTYPE("0");
                        EntityState.getInstance().connectType = 0;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                    }
                }
            });
            checkBoxViewHolder.cb_usb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_blue.setChecked(false);
                        checkBoxViewHolder.cb_usb.setChecked(true);
                        checkBoxViewHolder.cb_h16.setChecked(false);
                        checkBoxViewHolder.cb_h12.setChecked(false);
                        ParamEntity.getInstance(mContext).set_CONNECTTYPE("1");
                        EntityState.getInstance().connectType = 1;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                    }
                }
            });
            checkBoxViewHolder.cb_h16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_blue.setChecked(false);
                        checkBoxViewHolder.cb_usb.setChecked(false);
                        checkBoxViewHolder.cb_h16.setChecked(true);
                        checkBoxViewHolder.cb_h12.setChecked(false);
                        ParamEntity.getInstance(mContext).set_CONNECTTYPE("2");
                        EntityState.getInstance().connectType = 2;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                    }

                }
            });
            checkBoxViewHolder.cb_h12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_blue.setChecked(false);
                        checkBoxViewHolder.cb_usb.setChecked(false);
                        checkBoxViewHolder.cb_h16.setChecked(false);
                        checkBoxViewHolder.cb_h12.setChecked(true);
                        ParamEntity.getInstance(mContext).set_CONNECTTYPE("4");
                        EntityState.getInstance().connectType = 4;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH));
                    }

                }
            });

        } else if (holder instanceof ParameterDeriVationHolder) {
            final ParameterDeriVationHolder checkBoxViewHolder = (ParameterDeriVationHolder) holder;
            checkBoxViewHolder.tv_title.setText((String) map.get("title"));
            if (ParamEntity.getInstance(mContext).get_EXPORT_AND_IMPORT().equals("1")) {

                checkBoxViewHolder.cb_export.setChecked(true);
                checkBoxViewHolder.cb_import.setChecked(false);
            } else {
                checkBoxViewHolder.cb_export.setChecked(false);
                checkBoxViewHolder.cb_import.setChecked(true);
            }
            checkBoxViewHolder.cb_export.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_export.setChecked(true);
                        checkBoxViewHolder.cb_import.setChecked(false);
                        ParamEntity.getInstance(mContext).set_EXPORT_AND_IMPORT("1");
                    }
                }
            });
            checkBoxViewHolder.cb_import.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxViewHolder.cb_export.setChecked(false);
                        checkBoxViewHolder.cb_import.setChecked(true);
                        ParamEntity.getInstance(mContext).set_EXPORT_AND_IMPORT("0");
                    }
                }
            });
            // Acts on whichever box is checked when the button is pressed. With connect_Mode 0 it
            // only shows a toast; otherwise it posts EXPORT_DATA or IMPORT_DATA.
            checkBoxViewHolder.bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBoxViewHolder.cb_export.isChecked()) {
                        if (EntityState.getInstance().connect_Mode == 0) {
                            Toast.makeText(mContext, mContext.getString(R.string.connect_uav), Toast.LENGTH_SHORT).show();
                        } else {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EXPORT_DATA));
                        }
                    } else {
                        if (EntityState.getInstance().connect_Mode == 0) {
                            Toast.makeText(mContext, mContext.getString(R.string.connect_uav), Toast.LENGTH_SHORT).show();
                        } else {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IMPORT_DATA));
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops the fraction, then splits into hours, minutes and seconds, padding each to two digits.
     * For example, 3725.9 becomes 3725, that is 1 hour, 2 minutes and 5 seconds, giving
     * "01:02:05". Hours of 100 or more print all their digits.
     */
    public static String secToTime(float time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int temp = (int) time;
        hour = temp / 3600;
        minute = (temp - hour * 3600) / 60;
        second = (temp - hour * 3600) % 60;
        timeStr = (hour < 10 ? "0" + hour : String.valueOf(hour)) +
                ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) +
                ":" + (second < 10 ? "0" + second : String.valueOf(second));
        return timeStr;

    }

    /**
     * Set by switch binds when the automatic-line-mode and AB-line rows are present, and read by
     * the toggle handler to decide whether to clear index 1 or 0.
     */
    boolean isExit1 = false;
    boolean isExit2 = false;
    /**
     * Holds the value of the switch row bound most recently, whichever row that was.
     */
    boolean isOpen;
    /**
     * Holds the AB-line choice as 1 or 0 once an AB-line or automatic-line-mode row has been bound
     * or toggled.
     */
    private float choose = -1;//-1是数据还未给

    @Override
    public int getItemCount() {
        // The row count comes from mData alone, so mDataObject must have at least this many
        // entries for value-reading rows.
        return mData.size();
    }

    /**
     * Returns the live value list, not a copy. Hosts read the new value from it after
     * onDataChanged.
     */
    public List<Object> getDataFloat() {
        return mDataObject;
    }

    public static interface OnModifyVoltage {
        void modifyVoltageValue(float modifyValue);
    }

    public static interface OnStringDataChanged {
        void stringDataChanged(String data);
    }

    public static interface OnMapTypeChanged {
        void onMaptypeChanged(int maptype);
    }

    /**
     * Carries only the row position. A receiver finds what changed through getDataFloat and its
     * own knowledge of which row sits at that index.
     */
    public static interface OnDataChangedImp {
        void onDataChanged(int position);
    }

    public void setOnDataChangedImp(OnDataChangedImp onDataChangedImp) {
        this.onDataChangedImp = onDataChangedImp;
    }

    public void setOnMapTypeChanged(OnMapTypeChanged onMapTypeChanged) {
        this.onMapTypeChanged = onMapTypeChanged;
    }

    public void setOnModifyVoltage(OnModifyVoltage onModifyVoltage) {
        this.onModifyVoltage = onModifyVoltage;
    }

    public void setOnStringDataChangedImp(OnStringDataChanged onStringDataChanged) {
        this.onStringDataChanged = onStringDataChanged;
    }

    /**
     * Every holder looks up its views once by id. The layout chosen for its view type in
     * onCreateViewHolder must contain those ids with matching classes, or the casts fail.
     */
    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        SwitchButtonView switchButtonView;

        SwitchViewHolder(View view) {
            super(view);
            switchButtonView = (SwitchButtonView) view.findViewById(R.id.sbt_item_child);
        }
    }

    public class EditOneViewHolder extends RecyclerView.ViewHolder {
        public EditOneTextView editOneTextView;

        EditOneViewHolder(View view) {
            super(view);
            editOneTextView = (EditOneTextView) view.findViewById(R.id.edone_item_child);
        }
    }

    private class EditOneOneViewHolder extends RecyclerView.ViewHolder {
        EditOneTextView editOneTextView;
        EditOneTextView editTwoTextView;

        EditOneOneViewHolder(View view) {
            super(view);
            editOneTextView = (EditOneTextView) view.findViewById(R.id.edone_item_child);
            editTwoTextView = (EditOneTextView) view.findViewById(R.id.edtwo_item_child);
        }
    }

    private class EditTwoViewHolder extends RecyclerView.ViewHolder {
        EditTwoTextView editTwoTextView;

        EditTwoViewHolder(View view) {
            super(view);
            editTwoTextView = (EditTwoTextView) view.findViewById(R.id.edtwo_item_child);

        }
    }

    private class TextTimeViewHolder extends RecyclerView.ViewHolder {
        TimeTextView timeTextView;

        TextTimeViewHolder(View view) {
            super(view);
            timeTextView = (TimeTextView) view.findViewById(R.id.time_item_child);
        }
    }

    /**
     * Uses SpinnerSetView3, whose listener type is SpinnerView3.OnItemChangedImp.
     * SpinnerViewHolder below uses SpinnerSetView with SpinnerView.OnItemChangedImp.
     */
    private class SpinnerViewHolder2 extends RecyclerView.ViewHolder {
        SpinnerSetView3 spinnerView;

        SpinnerViewHolder2(View view) {
            super(view);
            spinnerView = (SpinnerSetView3) view.findViewById(R.id.sp_item_child);
        }
    }

    private class SpinnerViewHolder extends RecyclerView.ViewHolder {
        SpinnerSetView spinnerView;

        SpinnerViewHolder(View view) {
            super(view);
            spinnerView = (SpinnerSetView) view.findViewById(R.id.sp_item_child);
        }
    }

    /**
     * The main spinner drives the value array; the plain end spinner shows or hides depending on
     * the main selection.
     */
    private class TwoSpinnerViewHolder extends RecyclerView.ViewHolder {
        SpinnerSetView spinnerSetView;
        SpinnerView spinnerView;

        TwoSpinnerViewHolder(View view) {
            super(view);
            spinnerSetView = (SpinnerSetView) view.findViewById(R.id.sp_item_child_two);
            spinnerView = (SpinnerView) view.findViewById(R.id.sp_spinner_end_two);

        }
    }

    private class SeekBarViewHolder extends RecyclerView.ViewHolder {
        SeekBarSetView setView;

        SeekBarViewHolder(View view) {
            super(view);
            setView = (SeekBarSetView) view.findViewById(R.id.sb_item_child);
        }
    }

    private class SeekBarViewHolder2 extends RecyclerView.ViewHolder {
        private SeekBarSetView setView;

        SeekBarViewHolder2(View view) {
            super(view);
            setView = (SeekBarSetView) view.findViewById(R.id.sb_item_child);
        }
    }

    /**
     * Holders 1, 4 and 6 look up the same three ids, and holders 2 and 3 share their text ids. The
     * layouts for those view types must therefore define these ids.
     */
    public static class TextViewViewHolder1 extends RecyclerView.ViewHolder {
        private TextView txtVersion;
        private TextView txtVersionResult;
        private Button checkUpgrade;

        public TextViewViewHolder1(View view) {
            super(view);
            txtVersion = (TextView) view.findViewById(R.id.system_version_txt);
            txtVersionResult = (TextView) view.findViewById(R.id.system_version_txt_result);
            checkUpgrade = (Button) view.findViewById(R.id.system_check_version);
        }
    }

    public static class TextViewViewHolder2 extends RecyclerView.ViewHolder {
        private TextView txtVersion;
        private TextView txtVersionResult;

        public TextViewViewHolder2(View view) {
            super(view);
            txtVersion = (TextView) view.findViewById(R.id.system_gujian_txt);
            txtVersionResult = (TextView) view.findViewById(R.id.system_gujian_txt_result);
        }
    }

    public static class TextViewViewHolder3 extends RecyclerView.ViewHolder {
        private TextView txtVersion;
        private TextView txtVersionResult;
        private Button btnVersion;

        public TextViewViewHolder3(View view) {
            super(view);
            txtVersion = (TextView) view.findViewById(R.id.system_gujian_txt);
            txtVersionResult = (TextView) view.findViewById(R.id.system_gujian_txt_result);
            btnVersion = (Button) view.findViewById(R.id.system_check_version);
        }
    }

    public static class TextViewViewHolder4 extends RecyclerView.ViewHolder {
        private TextView txtVersion;
        private TextView txtVersionResult;
        private Button btnVersion;

        public TextViewViewHolder4(View view) {
            super(view);
            txtVersion = (TextView) view.findViewById(R.id.system_version_txt);
            txtVersionResult = (TextView) view.findViewById(R.id.system_version_txt_result);
            btnVersion = (Button) view.findViewById(R.id.system_check_version);
        }
    }

    public static class TextViewViewHolder5 extends RecyclerView.ViewHolder {
        private TextView tv_left2;
        private TextView tv_right2;

        public TextViewViewHolder5(View view) {
            super(view);
            tv_left2 = (TextView) view.findViewById(R.id.tv_left2);
            tv_right2 = (TextView) view.findViewById(R.id.tv_right2);
        }
    }

    public static class TextViewViewHolder6 extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_message;
        private Button btnActivate;

        public TextViewViewHolder6(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.system_version_txt);
            tv_message = (TextView) view.findViewById(R.id.system_version_txt_result);
            btnActivate = (Button) view.findViewById(R.id.system_check_version);
        }
    }

    public static class EditSpinnerViewHolder extends RecyclerView.ViewHolder {
        private EditOneTextView editOneTextView;
        private SpinnerSetView3 spinnerSetView;

        public EditSpinnerViewHolder(View view) {
            super(view);
            editOneTextView = (EditOneTextView) view.findViewById(R.id.safety_normal_voltage);
            spinnerSetView = (SpinnerSetView3) view.findViewById(R.id.safety_normal_spinner);
        }
    }

    public static class TextButtonViewHolder extends RecyclerView.ViewHolder {
        private TextView txt;
        private Button btn;

        public TextButtonViewHolder(View view) {
            super(view);
            txt = (TextView) view.findViewById(R.id.calibration_txt);
            btn = (Button) view.findViewById(R.id.bt_calibration);
        }
    }

    public static class TextButtonVerticalViewHolder extends RecyclerView.ViewHolder {
        private TextView txt;
        private Button btn;

        public TextButtonVerticalViewHolder(View view) {
            super(view);
            txt = (TextView) view.findViewById(R.id.item_calibration_txt);
            btn = (Button) view.findViewById(R.id.bt_calibration);
        }
    }

    /**
     * The bar is a ProgressBar, so this row only displays progress and takes no input.
     */
    private class CalSeekBarViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        TextView txt1;
        ProgressBar setView;

        CalSeekBarViewHolder(View view) {
            super(view);
            txt = (TextView) view.findViewById(R.id.item_cal_seek_txt);
            txt1 = (TextView) view.findViewById(R.id.item_cal_seek_txt1);
            setView = (ProgressBar) view.findViewById(R.id.item_cal_seek_view);
        }
    }

    private class AllTextViewHolder extends RecyclerView.ViewHolder {
        AllTextViewHolder(View view) {
            super(view);
        }
    }

    private class CompassViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCompass;
        private EditText editX;
        private EditText editY;
        private EditText editZ;
        private EditText editState;

        CompassViewHolder(View itemView) {
            super(itemView);
            txtCompass = (TextView) itemView.findViewById(R.id.txt_compass);
            editX = (EditText) itemView.findViewById(R.id.compass_edit_x);
            editY = (EditText) itemView.findViewById(R.id.compass_edit_y);
            editZ = (EditText) itemView.findViewById(R.id.compass_edit_z);
            editState = (EditText) itemView.findViewById(R.id.compass_edit_state);
        }
    }

    private class ModifyVotageViewHolder extends RecyclerView.ViewHolder {
        private EditOneTextView editOneTextView;
        private Button modifyBtn;

        public ModifyVotageViewHolder(View itemView) {
            super(itemView);
            editOneTextView = (EditOneTextView) itemView.findViewById(R.id.edone_item_child);
            modifyBtn = (Button) itemView.findViewById(R.id.bt_modify);
        }
    }

    private class AllParamsViewHolder extends RecyclerView.ViewHolder {
        private Button enterBtn;
        private EditStringTextView editOneTextView;

        public AllParamsViewHolder(View itemView) {
            super(itemView);
            editOneTextView = (EditStringTextView) itemView.findViewById(R.id.edone_item_child);

            enterBtn = (Button) itemView.findViewById(R.id.bt_modify);

        }
    }

    private class InstructionViewHolder extends RecyclerView.ViewHolder {
        SpinnerSetView3 spinnerView;
        ImageView helpIcon;

        public InstructionViewHolder(View itemView) {
            super(itemView);
            spinnerView = (SpinnerSetView3) itemView.findViewById(R.id.sp_item_child_instruction);
            helpIcon = (ImageView) itemView.findViewById(R.id.help_icon_image);
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button btSome;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            btSome = (Button) itemView.findViewById(R.id.bt_some);
        }
    }

    /**
     * Holds four RadioButtons, which the link-type row keeps exclusive by hand.
     */
    private class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private RadioButton cb_blue;
        private RadioButton cb_usb;
        private RadioButton cb_h16;
        private RadioButton cb_h12;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            cb_blue = (RadioButton) itemView.findViewById(R.id.cb_blue);
            cb_usb = (RadioButton) itemView.findViewById(R.id.cb_usb);
            cb_h16 = (RadioButton) itemView.findViewById(R.id.cb_h16);
            cb_h12 = (RadioButton) itemView.findViewById(R.id.cb_h12);
        }
    }

    private class ParameterDeriVationHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private CheckBox cb_export;
        private CheckBox cb_import;
        private Button bt_sure;

        public ParameterDeriVationHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            cb_export = (CheckBox) itemView.findViewById(R.id.cb_export);
            cb_import = (CheckBox) itemView.findViewById(R.id.cb_import);
            bt_sure = (Button) itemView.findViewById(R.id.bt_sure);
        }
    }


    /**
     * Asks the server whether an upgrade package exists, sending gcs_type. HTTP 201 means no
     * version and 200 means a JSON body to parse. An inner code of 0 with a non-empty
     * "public_remark" opens the upgrade dialog, and confirming starts downloadFirmware with the
     * same type. Callbacks switch to the UI thread through the Activity.
     */
    public void getAppVersion(String addressurl, final int type) {
        String value = null;
        if (type == 0) {
            value = gcs_type;
        } else {
            value = gcs_type;
        }
        DownloadManager.getInstance().sendPost(addressurl, "gcs_type", value, new DownloadManager.OnResultListener() {
            @Override
            public void onSuccess(final String responseData, final int code) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseData != null) {
                            Log.e("dev_b", "解析数据:" + responseData);
                            if (code == 201) {
                                Toast.makeText(mContext, "未找到版本信息", Toast.LENGTH_SHORT).show();
                            } else if (code == 200) {
                                try {
                                    JSONObject jObj = new JSONObject(responseData);
                                    // From here on, code means the JSON field, not the HTTP status
                                    // it hides. For example, a 200 reply whose body has code 1
                                    // shows nothing.
                                    int code = jObj.getInt("code");
                                    JSONObject jObjValue = jObj.getJSONObject("value");
                                    if (jObjValue != null) {
                                        if (code == 0) {
                                            // getString throws JSONException for any missing key,
                                            // so a reply lacking even one of these four fields
                                            // ends in the catch below without a dialog.
                                            String publicDownloadUri = jObjValue.getString("public_download_uri");
                                            final String public_remark = jObjValue.getString("public_remark");
                                            String bravinor_gcs_version = jObjValue.getString("bravinor_gcs_version");
                                            String app_type = jObjValue.getString("app_type");
                                            if (public_remark == null) {
                                                return;
                                            }
                                            if (public_remark.equals("")) {
                                                Toast.makeText(mContext, "没有升级的固件", Toast.LENGTH_SHORT).show();
                                            } else {
                                                FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog((Activity) mContext, FirmwareManager.version, public_remark, R.style.myupgrade, type);
                                                dialog.setMyClickListener(new FirmwareUpgradeDialog.MyClickListener() {
                                                    @Override
                                                    public void onClickLinstener() {
                                                        // Only the 4G path posts the progress event; the
                                                        // aircraft path shows its own progress dialog inside
                                                        // downloadFirmware.
                                                        if (type == 0) {
                                                            EventBus.getDefault().post(new MessageEventBus("update_showProgress").putExtra("type", 1));
                                                        }
                                                        downloadFirmware(firmwareversion, type);
                                                    }

                                                    @Override
                                                    public void onCancleListener() {

                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {

                            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Request parameters shared across the upgrade chain. The version buttons set them,
     * setFirmwareVersion sends firmwareversion, getAppVersion sends gcs_type, and the download
     * uses firmwareversion again.
     */
    private String firmwareversion = null;
    private String gcs_type = null;

    /**
     * Asks the server for the latest firmware version and stores it in the static
     * FirmwareManager.version, which the dialogs and sendVersion read later. A reply needs HTTP
     * 200 and an inner code of 0. The decision then runs on the handler's thread.
     */
    public void setFirmwareVersion(String addressurl, final int type) {
        DownloadManager.getInstance().sendPost(addressurl, "firmwareversion", firmwareversion, new DownloadManager.OnResultListener() {
            @Override
            public void onSuccess(final String responseData, int code) {
                if (code == 200 && responseData != null) {
                    try {
                        JSONObject jObject = new JSONObject(responseData);
                        int code1 = jObject.getInt("code");
                        if (code1 == 0) {
                            FirmwareManager.version = jObject.getString("value");
                            if (FirmwareManager.version != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Aircraft path: only an exact string match with the
                                        // connected firmware version counts as up to date, so
                                        // "3.1" and "3.10" differ. Any difference goes on to the
                                        // package lookup.
                                        if (type == 1) {//飞机
                                            if (FirmwareManager.version.equals(EntityState.getInstance().firmwareVersion)) {
                                                Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                            } else {
                                                getAppVersion(UrlConstants.gcsApp, 1);
                                            }
                                        } else {
                                            String gprsversionload = ParamEntity.getInstance(mContext).getGPRS_VERLOAD();
                                            String gprsversion = ParamEntity.getInstance(mContext).getGPRS_VER();
                                            if (EntityState.getInstance().isConnect4G) {//4G模块是否连接
                                                // A 4G module that reports version "0" or "0.0" gets
                                                // the mandatory upgrade dialog, whether or not the
                                                // 4G link is up.
                                                if (gprsversion.equals("0") || gprsversion.equals("0.0")) {
                                                    showMandatoryUpgrade();//强制升级
                                                } else {
                                                    // Numbers are compared as floats. Server "3.2" with
                                                    // loaded "3.1" and current "3.1" leads to the
                                                    // package lookup, while server "3.1" counts as up to
                                                    // date. Text that is not a number throws
                                                    // NumberFormatException here.
                                                    if (Float.parseFloat(FirmwareManager.version) > Float.parseFloat(gprsversionload) && Float.parseFloat(FirmwareManager.version) != Float.parseFloat(gprsversion)) {//服务器有更新版本
                                                        getAppVersion(UrlConstants.gprsGcsApp, 0);
                                                    } else {
                                                        Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                if (gprsversion.equals("0") || gprsversion.equals("0.0")) {
                                                    showMandatoryUpgrade();//强制升级
                                                } else {
                                                    Toast.makeText(mContext, mContext.getString(R.string.no_4g_module), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // HTTP status other than 200, or a null body, ends the check with a toast; an
                    // inner code other than 0 ends it silently.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "接口数据异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                            Log.e("dev_b", "message:" + message);
                        }
                    }
                });
            }
        });
    }

    /**
     * The forced-upgrade dialog for a 4G module with no version. Confirming posts the progress
     * event and downloads with the type field, which this class only ever sets to 0.
     */
    public void showMandatoryUpgrade() {
        FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog((Activity) mContext, FirmwareManager.version, mContext.getString(R.string.message_4g_update), R.style.myupgrade,type);
        dialog.setMyClickListener(new FirmwareUpgradeDialog.MyClickListener() {
            @Override
            public void onClickLinstener() {
                EventBus.getDefault().post(new MessageEventBus("update_showProgress").putExtra("type", 1));
                downloadFirmware(firmwareversion, type);
            }

            @Override
            public void onCancleListener() {

            }
        });
        dialog.show();
    }

    /**
     * Type 1 downloads the aircraft firmware with a progress dialog and, on success, posts
     * UPGRADE_THE_FIRMWARE2. Any other type downloads the 4G package and then sends its version to
     * the aircraft through sendVersion. Both save to the external storage root under fixed file
     * names.
     */
    public void downloadFirmware(String firmwareversion, int type) {//type为标志位  1为飞机升级  其他为4G模块升级
        if (type == 1) {//飞机升级
            upgradeFirmwareDialog(mContext.getString(R.string.firmware_download), mContext.getString(R.string.downloading));
            DownloadManager.getInstance()
                    .download(UrlConstants.downloadFirmware, firmwareversion,
                            Environment.getExternalStorageDirectory().getAbsolutePath(),
                            "PALADIN.bravinor", new DownloadManager.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(final File file) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(
                                                    mContext,
                                                    mContext.getString(R.string.download_successful)
                                                            + ":" + file.getName(), Toast.LENGTH_SHORT)
                                                    .show();
                                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPGRADE_THE_FIRMWARE2));
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {
                                    // Progress goes to the dialog on a 0 to 100 scale set by
                                    // upgradeFirmwareDialog. If the user cancelled the dialog, the
                                    // download keeps going and these calls update a hidden dialog.
                                    if (dialog != null) {
                                        dialog.setProgress(progress);
                                    }
                                }

                                @Override
                                public void onDownloadFailed(final Exception e) {
                                    // Failure closes the progress dialog and shows the exception
                                    // message. Nothing is retried.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(mContext, "下载失败。。。" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
        } else {//4G固件升级
            DownloadManager.getInstance()
                    .downloadGprs(UrlConstants.downloadGprsFirmware, firmwareversion, Environment.getExternalStorageDirectory().getAbsolutePath(), "BravinorGPRS.bravinor",
                            new DownloadManager.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, mContext.getString(R.string.download_successful) + ",准备升级", Toast.LENGTH_SHORT).show();
                                            // Starts the version handshake only after the file is
                                            // on disk, so the aircraft is told about a package
                                            // that already exists.
                                            sendVersion();
                                        }
                                    });
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(final Exception e) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "下载失败。。。" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
        }
    }

    // 升级固件的进度条
    public void upgradeFirmwareDialog(String title, String message) {

        // Overwrites the shared dialog field, so the download callbacks always act on the newest
        // progress dialog. It can be cancelled by touch, which only hides it; the download is not
        // tied to the dialog.
        dialog = new ProgressDialog(mContext, R.style.myProgressDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMax(100);
        dialog.show();
    }

    /**
     * @param newDate 新日期
     * @param oldDate 旧日期
     * @return 相差天数
     */
    public static int differentDaysByMillisecond(long newDate, long oldDate) {
        int days = (int) ((newDate - oldDate) / (1000 * 60 * 60 * 24));
        return days;
    }

    /**
     * 重启飞机
     */
    public void sendRestartCommand() {
        Log.e("dev_a", "重启飞控");
        msg_command_long msg = new msg_command_long();
        msg.target_system = EntityState.getInstance().myDrone.getSysid();
        msg.target_component = EntityState.getInstance().myDrone.getCompid();
        msg.command = 246;// MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN
        msg.param1 = 1;//0: Do nothing for autopilot, 1: Reboot autopilot, 2: Shutdown autopilot, 3: Reboot onboard computer, 4: Shutdown onboard computer
        msg.param2 = 0;
        msg.param3 = 0;
        msg.param4 = 0;
        msg.param5 = 0;
        msg.param6 = 0;
        msg.param7 = 0;
        msg.confirmation = 0;
        EntityState.getInstance().myDrone.getMavClient().sendMavPacket(msg.pack());
    }

    /**
     * Sends the 4G firmware version to the aircraft and arms a 1500 ms timeout in the static
     * Entity.myTimer. Each timeout increments Entity.timeoutNum and resends, which arms a new
     * timer. The third timeout posts SEND_TIMEOUT and resets the count: the sends at 0, 1.5 and 3
     * s are followed by SEND_TIMEOUT at 4.5 s.
     */
    public void sendVersion() {
        int versionInt = 0;
        // armed before the send: the ack, handled on the link's thread, may come back before the next line
        Entity.myTimer = new Timer();
        Entity.myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A run that finds Entity.myTimer null stops without counting or resending, so
                // clearing that field elsewhere ends the retries.
                if (Entity.myTimer == null) {
                    return;
                }
                Entity.timeoutNum++;
                if (Entity.timeoutNum > 2) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                    Entity.timeoutNum = 0;
                } else {
                    Log.e("dev_b", "发送版本号超时");
                    sendVersion();
                }
            }
        }, 1500);
        if (EntityState.getInstance().myDrone != null) {
            msg_id_firmware_update_cmd msg = new msg_id_firmware_update_cmd();
            msg.sysid = EntityState.getInstance().myDrone.getSysid();
            msg.compid = EntityState.getInstance().myDrone.getCompid();
            // Byte 0 selects the set-version message and byte 1 the GPRS target. Bytes 2 and 3
            // hold the first two bytes from intToByteArray of the version truncated to a whole
            // number: "3.7" is sent as 3.
            msg.data[0] = FirmwareManager.FIRMWARE_UPDATE_MSGID_SET_VERISON;
            msg.data[1] = FirmwareManager.GPRS;
            // With an empty version string, bytes 2 and 3 are left as the message created them.
            if (!FirmwareManager.version.equals("")) {
                versionInt = (int) Float.parseFloat(FirmwareManager.version);
                byte[] bytes = FirmwareManager.intToByteArray(versionInt);
                msg.data[2] = bytes[0];
                msg.data[3] = bytes[1];
            }
            Log.e("dev_b", "发送版本指令执行:" + byte2hex(msg.data));
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(msg.pack());
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, each preceded by a space: {0x0A, 0xFF} becomes
     * " 0a ff". The 0xFF mask stops negative bytes from widening, so -1 prints "ff" instead of
     * "ffffffff".
     */
    public static String byte2hex(byte[] buffer) {
        String h = "";
        for (int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h += " " + temp;
        }
        return h;
    }
}
