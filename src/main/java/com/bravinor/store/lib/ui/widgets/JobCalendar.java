/*
 * Draws one month in eight equal rows: the title with arrows, the weekday names, then up to six
 * week rows that start on Sunday. month always holds the first day of the shown month, and the
 * weekday offset and the title tap's date rely on that. onTouchEvent maps taps back onto the same
 * grid and passes them to the listener. The arrows only notify the listener and do not move the
 * month: checkMonthChange moves it and clears the counts, and setJobCountData supplies new counts.
 */
package com.bravinor.store.lib.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One month as a grid of days, each day showing its job count. The title row has arrows to the
 * previous and next month; tapping a day selects it and reports it as "yyyy-M-d".
 */
public class JobCalendar extends View {

    public interface onClickListener {
        void onLeftRowClick(JobCalendar jobCalendar);

        void onRightRowClick(JobCalendar jobCalendar);

        void onDayClick(JobCalendar jobCalendar, int clickIndex, String dateStr, CalendarJobCount jobCount);

        void onTitleClick(JobCalendar jobCalendar, String dateStr, Date date);

        void onWeekClick(JobCalendar jobCalendar, int clickIndex, String dateStr);
    }

    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /** true: the left calendar of the pair, false: the right one. */
    public boolean type;
    /** Selected day of the shown month, 0 for none. */
    public int selectDay;
    /**
     * Lifts the month limit in checkMonthChange and changes the offsets used by setType.
     */
    private boolean isLease;
    private final Calendar month = Calendar.getInstance();
    /**
     * Searched linearly by countOf; if two entries share a day, only the first is used.
     */
    private final List<CalendarJobCount> counts = new ArrayList<>();
    private onClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JobCalendar(Context context) {
        this(context, null);
    }

    public JobCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    /** The right calendar shows this month and the left one the month before (lease: this and next). */
    public void setType(boolean type, boolean isLease) {
        this.type = type;
        this.isLease = isLease;
        month.setTime(new Date());
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Outside lease the left calendar gets -1 and the right 0; in lease the left gets 0 and
        // the right +1, added to the current month's first day.
        int offset = isLease ? (type ? 0 : 1) : (type ? -1 : 0);
        month.add(Calendar.MONTH, offset);
        invalidate();
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public void clearSelect() {
        selectDay = 0;
        invalidate();
    }

    /**
     * Moves the shown month by change months and returns its first day, or returns null and stays
     * when that would show a month past the allowed range (outside lease: the right calendar
     * stops at this month, the left one at the month before).
     */
    public Date checkMonthChange(int change) {
        Calendar next = (Calendar) month.clone();
        next.add(Calendar.MONTH, change);
        if (!isLease) {
            Calendar limit = Calendar.getInstance();
            limit.set(Calendar.DAY_OF_MONTH, 1);
            if (type) limit.add(Calendar.MONTH, -1);
            // Months are compared as year*12 + month so that year ends order correctly: month 11
            // of year 1 is 23 and month 0 of year 2 is 24.
            if (next.get(Calendar.YEAR) * 12 + next.get(Calendar.MONTH)
                    > limit.get(Calendar.YEAR) * 12 + limit.get(Calendar.MONTH)) {
                return null;
            }
        }
        // Only a successful move changes state. Clearing the counts keeps the old month's numbers
        // off the new one, while selectDay is kept, so the same day number stays highlighted.
        month.setTime(next.getTime());
        counts.clear();
        invalidate();
        return month.getTime();
    }

    /** Shows the month "yyyy-MM" with the given job counts. */
    public void setJobCountData(String monthStr, List<CalendarJobCount> list, boolean isLease) {
        this.isLease = isLease;
        try {
            // Parsing "yyyy-MM" gives the first day at midnight, which keeps the first-day
            // invariant; the counts and isLease are replaced even when parsing fails.
            month.setTime(new SimpleDateFormat("yyyy-MM", Locale.US).parse(monthStr));
        } catch (ParseException ignored) {
            // keep the month shown
        }
        counts.clear();
        if (list != null) counts.addAll(list);
        invalidate();
    }

    private int daysInMonth() {
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int firstWeekday() {
        // DAY_OF_WEEK is 1 for Sunday, so the first day's column runs from 0 for Sunday to 6 for
        // Saturday, in WEEK's order.
        return month.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private CalendarJobCount countOf(int day) {
        for (CalendarJobCount c : counts) {
            if (c.day == day) return c;
        }
        return null;
    }

    private String dateStr(int day) {
        // The month is 1-based and not zero-padded: day 5 of the third month gives "Y-3-5" with Y
        // the year.
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + day;
    }

    private float rowHeight() {
        // Six week rows are enough: a 31-day month starting on Saturday ends in cell 6 + 30 = 36,
        // week row 36/7 = 5, the last one.
        return getHeight() / 8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Defaults to 280dp square where the parent leaves the size open.
        setMeasuredDimension(resolveSize((int) (280 * d), widthMeasureSpec),
                resolveSize((int) (280 * d), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what lets the later up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) return super.onTouchEvent(event);
        float cw = getWidth() / 7f, rh = rowHeight();
        int row = (int) (event.getY() / rh);
        // A touch on the right edge gives x/cw = 7, so the column is clamped to 6.
        int col = Math.min(6, (int) (event.getX() / cw));
        if (row == 0) {
            if (col == 0) listener.onLeftRowClick(this);
            else if (col == 6) listener.onRightRowClick(this);
            else listener.onTitleClick(this, dateStr(1), month.getTime());
        } else if (row == 1) {
            listener.onWeekClick(this, col, dateStr(1));
        } else {
            // Inverse of onDraw's cell math: with firstWeekday 3, row 3 column 1 gives 7 + 1 - 3 +
            // 1 = 6, and day 6 is drawn in cell 3 + 5 = 8, row 8/7 + 2 = 3, column 1.
            int day = (row - 2) * 7 + col - firstWeekday() + 1;
            // Taps on empty leading or trailing cells, or below the grid, give days outside the
            // month and are ignored.
            if (day >= 1 && day <= daysInMonth()) {
                selectDay = day;
                invalidate();
                listener.onDayClick(this, day, dateStr(day), countOf(day));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, rh = rowHeight();
        paint.setTextSize(rh * 0.35f);
        paint.setColor(Color.BLACK);
        String title = new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime());
        canvas.drawText("<", cw / 2, rh * 0.6f, paint);
        canvas.drawText(">", getWidth() - cw / 2, rh * 0.6f, paint);
        canvas.drawText(title, (getWidth() - paint.measureText(title)) / 2, rh * 0.6f, paint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], i * cw + (cw - paint.measureText(WEEK[i])) / 2, rh * 1.6f, paint);
        }
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = firstWeekday() + day - 1;
            // cell/7 is the week row, moved down past the two header rows.
            float x = (cell % 7) * cw, y = (cell / 7 + 2) * rh;
            if (day == selectDay) {
                paint.setColor(Color.rgb(51, 153, 255));
                canvas.drawRect(x, y, x + cw, y + rh, paint);
            }
            paint.setColor(day == selectDay ? Color.WHITE : Color.BLACK);
            String s = String.valueOf(day);
            canvas.drawText(s, x + (cw - paint.measureText(s)) / 2, y + rh * 0.45f, paint);
            CalendarJobCount c = countOf(day);
            // Days with no entry or with zero jobs show no count.
            if (c != null && c.count > 0) {
                paint.setColor(Color.rgb(46, 160, 67));
                String n = String.valueOf(c.count);
                canvas.drawText(n, x + (cw - paint.measureText(n)) / 2, y + rh * 0.9f, paint);
            }
        }
    }
}
