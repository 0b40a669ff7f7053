/*
 * Holds one job record parsed from a job list reply, together with totals shared by the whole
 * reply and a selection flag that is not filled from JSON. The constructor throws JSONException
 * when a required key is missing or cannot be read as the requested type.
 */
package com.bravinor.store.lib.com;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JobInfoBean implements Serializable {
    public String jobName;

    public double wa;
    public double wd;
    public double pv;
    public double fd;
    public double pd;
    public double la;
    public double lo;
    public int jobState;
    public String finish_time;
    public String team_name;
    public String driver_name;
    public int duration;
    public String jobID;
    public String start_time;
    public String device_name;
    public String nameplate;
    public String location;
    public String company_name;
    public double totalWa;
    public double totalWd;
    public double totalPv;
    public double totalTime;
    public int count;

    /**
     * Selection flag, false on construction and changed only through setCheck or direct
     * assignment.
     */
    public boolean isCheck;
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public JobInfoBean(JSONObject json, double tools_wa, double tools_wd, double tools_pv, double tools_time, int total) throws JSONException {

        pv = json.getDouble("pv");
        jobState = json.getInt("jobState");
        la = json.getDouble("la");
        lo = json.getDouble("lo");
        // wa, wd and fd arrive as integers in hundredths and pd in tenths. For example, wa 1250
        // gives 12.5 and pd 35 gives 3.5. la, lo and pv are taken as given.
        wa = (double) json.getInt("wa") / 100;
        wd = (double) json.getInt("wd") / 100;
        fd = (double) json.getInt("fd") / 100;
        pd = (double) json.getInt("pd") / 10;
        totalPv = tools_pv;
        totalWa = tools_wa;
        totalWd = tools_wd;
        totalTime = tools_time;
        count = total;

        jobName = json.getString("jobName");
        // Drops the 6-character prefix, so "track_A01" becomes "A01".
        if (jobName.startsWith("track_")) {
            jobName = jobName.substring(6);
        }
        finish_time = json.getString("finish_time");
        team_name = json.getString("team_username");
        driver_name = json.getString("driver_name");
        jobID = json.getString("jobID");
        start_time = json.getString("start_time");
        device_name = json.getString("device_name");
        nameplate = json.getString("nameplate");
        location = json.getString("location");
        company_name = json.getString("company_username");
        String time = json.getString("duration");
        Log.e("ida","未格式化之前的时间" + pv);
        duration = 0;

        // An empty duration string leaves 0, while a non-numeric one throws NumberFormatException
        // out of the constructor.
        if (!TextUtils.isEmpty(time)) {
            duration = Integer.valueOf(time);
        }
    }

}
