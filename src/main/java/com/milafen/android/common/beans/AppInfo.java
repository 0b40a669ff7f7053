/*
 * Plain bean with one getter and setter per field and no checks; setters store values as given,
 * null included.
 */
package com.milafen.android.common.beans;

/**
 * Facts about the app and phone, sent as JSON inside the track record.
 */
public class AppInfo {
    /**
     * PublicLib.getVersionCode gives 0 when the package info can't be read.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appPackageName;
    /**
     * PublicLib.getPhoneNum and getIMEI return empty strings, so these hold "" when filled from
     * them.
     */
    private String phoneNumber;
    private String imei;
    private String operator;
    private String phoneType;
    private String cellIdList;
    private String extras;

    public int getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(int appVersionCode) { this.appVersionCode = appVersionCode; }
    public String getAppVersionName() { return appVersionName; }
    public void setAppVersionName(String appVersionName) { this.appVersionName = appVersionName; }
    public String getAppPackageName() { return appPackageName; }
    public void setAppPackageName(String appPackageName) { this.appPackageName = appPackageName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getPhoneType() { return phoneType; }
    public void setPhoneType(String phoneType) { this.phoneType = phoneType; }
    public String getCellIdList() { return cellIdList; }
    public void setCellIdList(String cellIdList) { this.cellIdList = cellIdList; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
}
