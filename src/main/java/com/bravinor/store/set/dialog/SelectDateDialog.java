/*
 * Shows a dialog where the user picks a date range by clicking two days on a pair of month
 * calendars, by tapping a quarter or month button, or by confirming the current range. The chosen
 * days and the start and end times of day go to a SelectDateCallBack, and the dialog is then
 * dismissed. initParam must run before the dialog is shown, because onCreateDialog inflates the
 * layout with the activity it stores. The two-click selection is kept in flag, dayStart, dayEnd
 * and startTimestamps. Each calendar shows per-day job counts fetched per month with OkHttp;
 * months other than the current one are cached, and the results reach the calendars through
 * handler.
 */
package com.bravinor.store.set.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bravinor.store.R;
import com.bravinor.store.lib.ui.dialog.SelectDateCallBack;
import com.bravinor.store.lib.ui.widgets.CalendarJobCount;
import com.bravinor.store.lib.ui.widgets.JobCalendar;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the OK, Cancel and reset views wired in initView.
 */
public class SelectDateDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = SelectDateDialog.class.getName();
    private Calendar mainCalendar;
    /**
     * Dates in yyyy-MM-dd form; after a two-click pick, changeDay makes sure dayStart is not later
     * than dayEnd.
     */
    public String dayStart, dayEnd;
    private FragmentActivity context;
    private SelectDateCallBack selectDateCallBack;
    private TextView tvDateStart, tvDateEnd;
    /**
     * False means the next calendar click sets the start day, true means it sets the end day;
     * changeDay toggles it after each click and resetDay clears it.
     */
    public boolean flag;
    private Button btDateStart, btDateEnd;
    /**
     * Midnight millis of dayStart, set by setDay and changeDay and compared against clicked days
     * to decide whether to swap start and end.
     */
    private long startTimestamps;
    private String startTimeTitle, endTimeTitle;
    private String dateStartTitle, dateEndTitle;
    /**
     * Time-of-day bounds in 24-hour form, sent with each count request and returned to the
     * callback as HH:mm.
     */
    private int startMinute, startHour, endMinute, endHour;
    private View view;
    private JobCalendar jobCalendarLeft;
    private JobCalendar jobCalendarRight;

    public SelectDateDialog initParam(FragmentActivity context, SelectDateCallBack selectDateCallBack,
                                      String dayStart, String dayEnd, String startTime, String endTime) {
        this.context = context;
        this.selectDateCallBack = selectDateCallBack;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        // An empty time means the whole day, 00:00 to 23:59. Otherwise the text must be "H:mm"
        // with numeric parts: "08:30" gives hour 8 and minute 30, while text with no colon or with
        // non-digits throws.
        if (TextUtils.isEmpty(startTime)) {
            startHour = 0;
            startMinute = 0;
        } else {
            String[] startTimeArray = startTime.split(":");
            startHour = Integer.valueOf(startTimeArray[0]);
            startMinute = Integer.valueOf(startTimeArray[1]);
        }
        if (TextUtils.isEmpty(endTime)) {
            endHour = 23;
            endMinute = 59;
        } else {
            String[] endTimeArray = endTime.split(":");
            endHour = Integer.valueOf(endTimeArray[0]);
            endMinute = Integer.valueOf(endTimeArray[1]);
        }
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity stored by initParam, so context is still null if that method was not
        // called first.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        view = context.getLayoutInflater().inflate(R.layout.dialog_date_time_select, null);
        // mainCalendar has to exist before initView, because setDay inside it moves this calendar
        // to the end date.
        mainCalendar = Calendar.getInstance();
        builder.setView(view);
        initView();
        isLease = false;
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                Display d = DialogUtils.getDisplay(getActivity());
                DisplayMetrics dm = new DisplayMetrics();
                d.getRealMetrics(dm);
                int widthPixels = dm.widthPixels;
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog takes 90% of the real screen width (1080 px gives 972 px), and its
                // height fits the content.
                lp.width = (int) (widthPixels * 0.9);
                window.setLayout(lp.width, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void initView() {
        if (view == null) return;
        startTimeTitle = context.getString(R.string.time_start) + ":";
        endTimeTitle = context.getString(R.string.time_end) + ":";
        dateStartTitle = context.getString(R.string.date_start_colon) + "\n";
        dateEndTitle = context.getString(R.string.date_end_colon) + "\n";
        createDaySelectButtons();
        Button btOk = view.findViewById(R.id.bt_ok);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        tvDateStart = view.findViewById(R.id.tv_date_start);
        tvDateEnd = view.findViewById(R.id.tv_date_end);
        // setDay runs before initTextView prints dayStart and dayEnd, so empty dates already show
        // as today.
        setDay(dayStart, dayEnd);
        initTextView();

        TextView ivReset = view.findViewById(R.id.iv_reset_day);
        ivReset.setOnClickListener(this);

        jobCalendarLeft = view.findViewById(R.id.job_calendar_left);
        jobCalendarRight = view.findViewById(R.id.job_calendar_right);
        // isLease still holds its default false here, so both calendars are set up for the
        // non-lease mode.
        jobCalendarLeft.setType(true, isLease);
        jobCalendarRight.setType(false, isLease);
        JobCalendar.onClickListener listener = new JobCalendar.onClickListener() {
            @Override
            public void onLeftRowClick(JobCalendar jobCalendar) {
                monthChange(-1);
            }

            @Override
            public void onRightRowClick(JobCalendar jobCalendar) {
                monthChange(1);
            }

            @Override
            public void onDayClick(JobCalendar jobCalendar, int clickIndex, String dateStr, CalendarJobCount jobCount) {
                // dateStr is yyyy-MM-dd, and the month is reduced by one because Calendar months
                // count from zero.
                String[] dateArray = dateStr.split("-");
                changeDay(Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[1]) - 1, Integer.valueOf(dateArray[2]));
                (jobCalendar.type ? jobCalendarRight : jobCalendarLeft).clearSelect();
            }

            @Override
            public void onTitleClick(JobCalendar jobCalendar, String dateStr, Date date) {
            }

            @Override
            public void onWeekClick(JobCalendar jobCalendar, int clickIndex, String dateStr) {
            }
        };
        // The times parsed by initParam are kept as they are.
        initTime(false);
        jobCalendarLeft.setOnClickListener(listener);
        jobCalendarRight.setOnClickListener(listener);
        // A token of "0" counts as logged out: no counts are requested, and a login hint is shown
        // instead.
        if (!Entity.token.equals("0"))
            updateJobCount(mainCalendar);
        else
            Toast.makeText(context, getString(R.string.login_first), Toast.LENGTH_SHORT).show();    //请先登录！
    }

    final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Handles one calendar click as half of a two-click range pick. mainCalendar keeps the
     * midnight time that setDay gave it, so timestamps can be compared with startTimestamps and
     * with the end timestamp.
     */
    public void changeDay(int year, int month, int day) {
        mainCalendar.set(year, month, day);
        long timestamps = mainCalendar.getTimeInMillis();
        String curDate = DATE_FORMAT.format(timestamps);
        // Read before dayEnd is overwritten below, so the first-click branch compares the click
        // against the previous end day.
        long endTimestamp = getStringTimestamp(dayEnd);
        if (flag) {   //当前为结束日期
            tvDateEnd.setTextColor(Color.BLACK);            //字体颜色
            // An end day earlier than the start swaps the two. With the start on day 10, clicking
            // day 5 sets dayStart to day 5 and dayEnd to day 10, and the end label takes the old
            // start text cut after its title.
            if (timestamps < startTimestamps) {              //与原开始日期交换位置
                tvDateEnd.setText(dateEndTitle + tvDateStart.getText().toString().substring(dateStartTitle.length()));
                dayEnd = dayStart;
                startTimestamps = timestamps;
                dayStart = curDate;
            } else {
                tvDateEnd.setText(dateEndTitle + curDate);
                dayEnd = curDate;
            }
            // A finished range is reported at once and closes the dialog.
            setDateSelect();
        } else {          //      当前为开始日期
            tvDateStart.setTextColor(Color.BLACK);
            tvDateEnd.setTextColor(getResources().getColor(R.color.btnAnglePress));        //字体颜色
            startTimestamps = timestamps;
            // Both days become the clicked day below, so pressing OK now reports a one-day range.
            // The end label shows the clicked day only when it lies after the previous end;
            // otherwise it keeps showing the previous end.
            if (timestamps > endTimestamp) {
                tvDateStart.setText(dateStartTitle + curDate);
                tvDateEnd.setText(dateEndTitle + curDate);
            } else {
                tvDateStart.setText(dateStartTitle + curDate);
                tvDateEnd.setText(dateEndTitle + dayEnd);
            }
            dayEnd = curDate;
            dayStart = curDate;
            Toast.makeText(context, getString(R.string.next_date), Toast.LENGTH_SHORT).show();    //请选择下一个日期
        }
        flag = !flag;
    }

    /**
     * 月份改变
     * -1 向前
     * 1 向后
     */
    private void monthChange(int change) {
        // Both calendars must accept the move; if either returns null, neither selection nor
        // counts change.
        Date dateLeft = jobCalendarLeft.checkMonthChange(change);
        Date dateRight = jobCalendarRight.checkMonthChange(change);
        if (dateLeft == null || dateRight == null)
            return;
        int indexLeft = jobCalendarLeft.selectDay;
        int indexRight = jobCalendarRight.selectDay;
        // The selected index moves with the day across the calendars. Going forward, the right
        // calendar's index passes to the left and the right resets to 0; going back, the left's
        // index passes to the right and the left resets to 0.
        jobCalendarRight.selectDay = change > 0 ? 0 : indexLeft;
        jobCalendarLeft.selectDay = change > 0 ? indexRight : 0;
        Calendar calendar = Calendar.getInstance();
        // With isLease false the right calendar's new month drives the request, and getDateRange
        // derives the left month from it.
        calendar.setTime(isLease ? dateLeft : dateRight);
        updateJobCount(calendar);
    }

    private void updateJobCount(final Calendar calendar) {
        // The right side is requested at once and the left side 100 ms later, both with the same
        // calendar, which getDateRange turns into two different months.
        requestJobCountData(calendar, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestJobCountData(calendar, false);
            }
        }, isLease ? 0 : 100);
    }


    private void setDateSelect() {
        // Times are sent without titles: hour 8 and minute 5 give "08:05".
        String startTime = createTimeStr(false, true);
        String endTime = createTimeStr(false, false);
        selectDateCallBack.setDateSelect(dayStart, dayEnd, startTime, endTime);
        dismiss();
    }

    private boolean isLease;


    /**
     * 获取数据
     */
    private List<CalendarJobCount> leftDataList = new ArrayList<>();
    /**
     * The counts each calendar shows; they are refilled in place because handleMessage passes
     * these same lists to setJobCountData.
     */
    private List<CalendarJobCount> rightDataList = new ArrayList<>();
    /**
     * Cache from a "yyyy-MM" month key to a copy of that month's counts. The current month is
     * never stored, so it is fetched again on every request.
     */
    private Map<String, List<CalendarJobCount>> jobCountTempMap = new HashMap<>();

    private void requestJobCountData(final Calendar calendar, final boolean isRight) {
        final String month = getDateRange(calendar, isRight);
        final List<CalendarJobCount> list = isRight ? rightDataList : leftDataList;
        Calendar calendar_cur = Calendar.getInstance();
        // The current month as "yyyy-MM", the same shape getDateRange returns, so equals can
        // compare the two.
        String curMonth = formatDate(calendar_cur.get(Calendar.YEAR)) + "-" + formatDate(calendar_cur.get(Calendar.MONTH) + 1);
        if (isLease) {
            sendUpdateJobCountMsg(Message.obtain(), month, isRight);
        } else {
            final boolean isCur = month.equals(curMonth);
            // Only months other than the current one are served from the cache; a hit fills the
            // list and updates the calendar with no network call.
            if (!isCur) {
                //不是请求当前获取的月份则读取缓存。
                List<CalendarJobCount> temp = jobCountTempMap.get(month);
                if (temp != null) {
                    list.clear();
                    list.addAll(temp);
                    sendUpdateJobCountMsg(Message.obtain(), month, isRight);
                    return;
                }
            }
            // dateRange is the first day of the month. time uses unpadded numbers such as
            // 8:5-23:59, unlike the HH:mm strings given to the callback.
            RequestBody requestBody = new FormBody.Builder()
                    .add("token", Entity.token)
                    .add("dateRange", month + "-01")
                    .add("queryField", "fly")
                    .add("queryName", "")
                    .add("duration", "0")
                    .add("wa", "0")
                    .add("time", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute)
                    .build();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(Entity.urlCloudRoot + "menology/count").build();
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newCall(request).enqueue(new Callback() {
                // A failed call leaves the lists, the cache and the calendars as they were.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultStr = response.body().string();
                    try {
                        JSONObject resultJson = new JSONObject(resultStr);
                        // Only code 0 changes anything; other codes and JSON errors keep the
                        // previous counts.
                        int code = resultJson.getInt("code");
                        if (code == 0) {
                            JSONArray jsonArray = resultJson.getJSONArray("value");
                            int length = jsonArray.length();
                            final List<CalendarJobCount> parsed = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // The third "-" part of each item's time becomes the day number,
                                // so a time of yyyy-MM-07 gives day 7.
                                parsed.add(new CalendarJobCount(Integer.valueOf(json.getString("time").split("-")[2]), json.getInt("count")));
                            }
                            // OkHttp runs this callback on a background thread, so the shared
                            // lists and the cache are only changed inside this post to handler's
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.clear();
                                    list.addAll(parsed);
                                    if (!isCur) {
                                        //不是当前月份则添加到缓存
                                        List<CalendarJobCount> temp = new ArrayList<>(list);
                                        jobCountTempMap.put(month, temp);
                                    }
                                    sendUpdateJobCountMsg(Message.obtain(), month, isRight);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0)
                jobCalendarRight.setJobCountData((String) msg.obj, rightDataList, isLease);
            else
                jobCalendarLeft.setJobCountData((String) msg.obj, leftDataList, isLease);
            super.handleMessage(msg);
        }
    };

    private void sendUpdateJobCountMsg(Message msg, String monthStr, boolean isRight) {
        // handleMessage does not read what; only arg1 and obj steer it.
        msg.what = 200;
        msg.arg1 = isRight ? 0 : 1;
        msg.obj = monthStr;
        handler.sendMessage(msg);
    }

    /**
     * Returns "yyyy-MM". With isLease false the right side gets the calendar's own month and the
     * left side gets the month before, wrapping the year: month 1 of year Y gives month 12 of Y-1.
     * With isLease true the left side keeps the month and the right side gets the month after.
     */
    private String getDateRange(Calendar calendar, boolean isRight) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (isLease) {
            if (isRight) {
                if (month == 12) {
                    year++;
                    month = 1;
                } else
                    month++;
            }
        } else {
            if (isRight) {

            } else {
                if (month == 1) {
                    year--;
                    month = 12;
                } else
                    month--;
            }
        }
        return formatDate(year) + "-" + formatDate(month);
    }

    private String formatDate(int param) {
        // Pads to two digits, so 3 becomes "03".
        return String.format(Locale.CHINA, "%02d", param);
    }

    @Override
    public void onClick(View v) {
        // OK reports whatever range is current; after a single click, that is the one day picked.
        if (v.getId() == R.id.bt_ok) {
            setDateSelect();
        }
        if (v.getId() == R.id.bt_cancel) {
            dismiss();
        }
        if (v.getId() == R.id.iv_reset_day) {
            resetDay();
        }
    }

    public void resetDay() {
        // Sets both days to today and clears flag, so the next click picks a start day again.
        String dateStart = DATE_FORMAT.format(new Date());
        setDay(dateStart, dateStart);
        flag = false;
        initTextView();
    }

    public void setDay(String dateStart, String dateEnd) {
        // Empty dates default to today. A string that fails to parse is only logged, and
        // startTimestamps and mainCalendar keep their old values.
        if (TextUtils.isEmpty(dateStart))
            dateStart = DATE_FORMAT.format(new Date());
        if (TextUtils.isEmpty(dateEnd))
            dateEnd = DATE_FORMAT.format(new Date());
        this.dayStart = dateStart;
        this.dayEnd = dateEnd;
        Date date;
        try {
            date = DATE_FORMAT.parse(dayStart);
            startTimestamps = date.getTime();
            date = DATE_FORMAT.parse(dayEnd);
            // mainCalendar points at the end date, so the first count request shows the end date's
            // month on the right calendar.
            mainCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //开始时间,默认为当天凌晨.结束时间为当天23.59
    private void initTime(boolean isClear) {
        // Only the true case changes anything.
        if (isClear) {
            startMinute = 0;
            startHour = 0;
            endHour = 23;
            endMinute = 59;
        }
    }

    //选择时间，一天中时间段的选择
    private void showTimePickerDialog(final boolean isStart) {
        // Keeps the start before the end when the start changes. A later start hour sets the end
        // hour to the start hour plus one. In the same hour, a start of 10:59 against an end of
        // 10:30 makes the end 10:60, which rolls over to 11:00.
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                if (isStart) {
                    startHour = hour;
                    startMinute = minute;
                    if (startHour > endHour) {
                        endHour = startHour + 1;
                    } else if (startHour == endHour) {
                        if (startMinute >= endMinute) {
                            endMinute = startMinute + 1;
                            if (endMinute == 60) {
                                endHour++;
                                endMinute = 0;
                            }
                        }
                    }
                } else {
                    // An end of 00:00 is ignored while the start is also 00:00, since there is no
                    // earlier start to move to.
                    if (hour == 0 && minute == 0 && startHour == 0 && startMinute == 0)
                        return;
                    endHour = hour;
                    endMinute = minute;
                    // An end before the start pulls the start back: an earlier end hour sets the
                    // start hour to the end hour minus one, and in the same hour a start minute at
                    // or after the end minute becomes the end minute minus one.
                    if (startHour > endHour) {
                        startHour = endHour - 1;
                    } else if (startHour == endHour) {
                        if (startMinute >= endMinute) {
                            startMinute = endMinute - 1;
                        }
                    }
                }
            }
        }, isStart ? 0 : 23, isStart ? 0 : 59, true);
        dialog.show();
    }

    private String createTimeStr(boolean isShowTitle, boolean isStart) {
        // With a title, the text is the start or end title followed by the time, e.g. "08:05".
        return (isShowTitle ? (isStart ? startTimeTitle : endTimeTitle) : "") + formatDate(isStart ? startHour : endHour) + ":" + formatDate(isStart ? startMinute : endMinute);
    }

    private void initTextView() {
        tvDateStart.setText(dateStartTitle + dayStart);
        // The start label gets btnAnglePress and the end label black; after a first click,
        // changeDay gives the end label btnAnglePress instead.
        tvDateStart.setTextColor(getResources().getColor(R.color.btnAnglePress));
        tvDateEnd.setText(dateEndTitle + dayEnd);
        tvDateEnd.setTextColor(Color.BLACK);
    }

    //将设置的日期转为时间戳
    public Long getStringTimestamp(String data) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long date = null;
        try {
            date = sdf.parse(data).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void createDaySelectButtons() {
        View.OnClickListener quarterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = mainCalendar.get(Calendar.YEAR);
                // Each tag is {count, index}. Count 4 marks a quarter, which spans months index*3
                // to index*3+2: index 1 gives -04-01 to -06-30. Count 12 marks a single month. The
                // year comes from mainCalendar, and the pick is reported at once and closes the
                // dialog.
                int[] tag = (int[]) v.getTag();
                String[][] monthDays = getMonthDayArray(year);
                if (tag[0] == 4) {
                    dayStart = year + monthDays[tag[1] * 3][0];
                    dayEnd = year + monthDays[tag[1] * 3 + 2][1];
                } else {
                    dayStart = year + monthDays[tag[1]][0];
                    dayEnd = year + monthDays[tag[1]][1];
                }
                setDateSelect();
            }
        };
        // Weight 1 gives each button an equal share of its row, with 1 px margins on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.setMarginEnd(1);
        params.setMarginStart(1);
        LinearLayout ll_quarter = view.findViewById(R.id.ll_job_calendar_quarter);
        // Quarter buttons use text size 14 and month buttons size 10; each string array must hold
        // at least as many entries as the count passed.
        createTextView(4, getResources().getStringArray(R.array.quarter_array), params, ll_quarter, 14, quarterListener);
        LinearLayout ll_month = view.findViewById(R.id.ll_job_calendar_month);
        String[] monthArray = getResources().getStringArray(R.array.month_array);
        String[] temp = new String[12];
        String monthTitle = getString(R.string.title_month);
        for (int i = 0; i < 12; i++) {
            temp[i] = (i + 1) + (i < 9 ? "\t" : "") + monthTitle;
        }
        createTextView(12, monthArray, params, ll_month, 10, quarterListener);
    }

    public String[][] getMonthDayArray(int year) {
        // February gets 29 days whenever the year divides by 4.
        return new String[][]{{"-01-01", "-01-31"}, {"-02-01", year % 4 == 0 ? "-02-29" : "-02-28"}, {"-03-01", "-03-31"},
                {"-04-01", "-04-30"}, {"-05-01", "-05-31"}, {"-06-01", "-06-30"},
                {"-07-01", "-07-31"}, {"-08-01", "-08-31"}, {"-09-01", "-09-30"},
                {"-10-01", "-10-31"}, {"-11-01", "-11-30"}, {"-12-01", "-12-31"}};
    }

    private void createTextView(int count, String[] textArray, LinearLayout.LayoutParams params, LinearLayout parent, int fontSize, View.OnClickListener listener) {
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(textArray[i]);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(5, 0, 5, 0);
            textView.setTextSize(fontSize);
            // The tag stores the group size and position that quarterListener reads back to tell
            // quarters from months.
            textView.setTag(new int[]{count, i});
            textView.setOnClickListener(listener);
            parent.addView(textView, params);
        }
    }

}
