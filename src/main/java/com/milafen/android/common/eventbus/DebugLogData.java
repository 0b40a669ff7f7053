/*
 * Buffers debug log lines for display. onEvent takes each non-empty debug event that passes the
 * two substring filters, stamps it with its time and appends it to a pending list, merging an
 * immediate repeat into the previous line. frush applies any changed filters to both lists, then
 * moves pending lines into the visible list, trimming old ones so the total stays near MAX_SIZE.
 * getSize and getData read the visible list. All list access happens under the single instance's
 * monitor.
 */
package com.milafen.android.common.eventbus;

import android.text.TextUtils;

import com.qx.wz.external.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DebugLogData {
    private static final String TAG = "DebugLogData";

    /**
     * Shared formatter, used only inside onEvent's lock; its trailing space separates the time
     * from what follows.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss ", Locale.CHINA);

    private static DebugLogData defaultInstance;

    private List<String> dataList = new ArrayList<>();
    /**
     * Lines received since the last frush; onEvent drops its oldest 200 once it reaches 800,
     * leaving 600.
     */
    private List<String> newList = new ArrayList<>();
    private String filterString1;
    private String filterString2;
    /**
     * Raw text of the last message appended to newList, used to spot an immediate repeat; null
     * means nothing can match.
     */
    private String preMessage;

    private static int MAX_SIZE = 800;
    private static int REDUCE_SIZE = 200;

    public static DebugLogData getDefault() {
        if (defaultInstance == null) {
            synchronized (DebugLogData.class) {
                if (defaultInstance == null) {
                    defaultInstance = new DebugLogData();
                }
            }
        }
        return defaultInstance;
    }

    private DebugLogData() {
    }

    public String getFilterString1() {
        return filterString1;
    }

    public String getFilterString2() {
        return filterString2;
    }

    public int getSize() {
        synchronized (this) {
            return dataList.size();
        }
    }

    public String getData(int position) {
        synchronized (this) {
            if (position < 0 || position >= dataList.size()) {
                // Out-of-range positions yield an empty string instead of throwing.
                return "";
            }
            return dataList.get(position);
        }
    }

    private List<String> filter(List<String> list, final String filterString1, final String filterString2) {
        List<String> tmpList = new ArrayList<>();
        for (String item : list) {
            // An item passes when both filters are empty or it contains a non-empty filter.
            if ((TextUtils.isEmpty(filterString1) && TextUtils.isEmpty(filterString2))
                    || (!TextUtils.isEmpty(filterString1) && item.contains(filterString1))
                    || (!TextUtils.isEmpty(filterString2) && item.contains(filterString2))) {
                tmpList.add(item);
            }
        }
        return tmpList;
    }

    public void frush(String filterString1, String filterString2) {
        synchronized (this) {
            // Both filters must be non-null; after trimming, whitespace-only filters count as
            // empty and match everything.
            filterString1 = filterString1.trim();
            filterString2 = filterString2.trim();
            if (!filterString1.equals(this.filterString1) || !filterString2.equals(this.filterString2)) {
                // Re-filtering drops non-matching lines for good, so loosening or clearing the
                // filters later does not restore them.
                dataList = filter(dataList, filterString1, filterString2);
                newList = filter(newList, filterString1, filterString2);
                this.filterString1 = filterString1;
                this.filterString2 = filterString2;
            }
            if (newList.size() > 0) {
                // A pending batch of 600 or more lines replaces the whole visible list, with a
                // "..." marker before it.
                if (newList.size() >= MAX_SIZE - REDUCE_SIZE) {
                    dataList.clear();
                    dataList.add("...");
                } else {
                    // Counts the oldest visible lines to drop; e.g. 700 visible and 150 pending
                    // give 700 - (800 - 150) = 50, leaving "...", 650 old lines and 150 new.
                    int needCount = dataList.size() - (MAX_SIZE - newList.size());
                    if (needCount > 0) {
                        List<String> list = dataList.subList(needCount, dataList.size());
                        dataList = new ArrayList<>();
                        dataList.add("...");
                        dataList.addAll(list);
                    }
                }
                dataList.addAll(newList);
                newList.clear();
                // Keeps the next identical message from merging into a line that has already left
                // newList.
                preMessage = null;
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getType() == MessageEvent.TYPE_DEBUG) {
            String message = event.getMessage();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if ((TextUtils.isEmpty(filterString1) && TextUtils.isEmpty(filterString2))
                    || (!TextUtils.isEmpty(filterString1) && message.contains(filterString1))
                    || (!TextUtils.isEmpty(filterString2) && message.contains(filterString2))) {
                synchronized (defaultInstance) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(sdf.format(new Date(event.getTime())));
                    // A repeat prepends only the new time: last line "10:00:01 : hello" plus the
                    // same message at 10:00:05 becomes "10:00:05  10:00:01 : hello".
                    if (preMessage != null && preMessage.equals(message)) {
                        // 如果跟前一条数据相同，则把本次时间加到前一行的行首
                        sb.append(" ").append(newList.get(newList.size() - 1));
                        newList.remove(newList.size() - 1);
                        newList.add(sb.toString());
                    } else {
                        // 如果跟前一条数据不相同，则写入新的一行
                        sb.append(": " + message);
                        newList.add(sb.toString());
                        preMessage = message;
                    }
                    if (newList.size() >= MAX_SIZE) {
                        // Copying the sublist detaches the kept 600 lines from the old list.
                        newList = new ArrayList<>(newList.subList(REDUCE_SIZE, newList.size()));
                    }
                }
            }
        }
    }

}
