/*
 * Holds one NTRIP account record as a mutable bean: each field has a plain getter and setter with
 * no checks, conversion or derived values, and toString renders every field into one string.
 * Nothing ties the fields together, so a caller that fills the object must set each one itself,
 * and unset fields keep the Java defaults of 0, null or false. The boolean toExpire is read
 * through an is-getter and every other field through a get-getter.
 */
package com.qx.wz.common.bean;

/**
 *  ntrip账号信息
 */

public class NtripAccount {

    /**
     * Stored as a raw long with no unit enforced here; it stays 0 until setExpireTime is called,
     * and nothing in this class compares it with toExpire or the gmt fields.
     */
    private long expireTime;
    private long gmtModified;
    private String dss;
    private String password;
    private String related;
    private int id;
    private long areaAutolapTime;
    /**
     * Kept as a String rather than a boolean, so any text is accepted; the same holds for
     * allowTransfer and dskStatus, and no value is parsed or checked.
     */
    private String allowRelated;
    private String deviceType;
    private String ntripAccount;
    private long gmtActivated;
    private String sn;
    private long gmtCreate;
    /**
     * Counts such as areaCount and areaTimesModified are only stored; no method here increments
     * them or keeps them non-negative.
     */
    private int areaCount;
    private String dskStatus;
    private int areaTimesModified;
    private String serviceType;
    private String allowTransfer;
    /**
     * Years, months and days are kept as three separate ints and are never normalised or combined,
     * so, for example, months set to 14 stays 14 rather than becoming 1 year and 2 months.
     */
    private int months;
    private int days;
    private int popUserId;
    private String dsk;
    private int years;
    private String sik;
    /**
     * Defaults to false; its getter is isToExpire, following the JavaBeans boolean naming, and its
     * value is independent of expireTime because nothing here derives it.
     */
    private boolean toExpire;


    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Setters overwrite the field unconditionally, so any value is accepted, including zero or
     * negatives, and the previous value is lost.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getDss() {
        return dss;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAreaAutolapTime() {
        return areaAutolapTime;
    }

    public void setAreaAutolapTime(long areaAutolapTime) {
        this.areaAutolapTime = areaAutolapTime;
    }

    public String getAllowRelated() {
        return allowRelated;
    }

    public void setAllowRelated(String allowRelated) {
        this.allowRelated = allowRelated;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNtripAccount() {
        return ntripAccount;
    }

    public void setNtripAccount(String ntripAccount) {
        this.ntripAccount = ntripAccount;
    }

    public long getGmtActivated() {
        return gmtActivated;
    }

    public void setGmtActivated(long gmtActivated) {
        this.gmtActivated = gmtActivated;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getAreaCount() {
        return areaCount;
    }

    public void setAreaCount(int areaCount) {
        this.areaCount = areaCount;
    }

    public String getDskStatus() {
        return dskStatus;
    }

    public void setDskStatus(String dskStatus) {
        this.dskStatus = dskStatus;
    }

    public int getAreaTimesModified() {
        return areaTimesModified;
    }

    public void setAreaTimesModified(int areaTimesModified) {
        this.areaTimesModified = areaTimesModified;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAllowTransfer() {
        return allowTransfer;
    }

    public void setAllowTransfer(String allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPopUserId() {
        return popUserId;
    }

    public void setPopUserId(int popUserId) {
        this.popUserId = popUserId;
    }

    public String getDsk() {
        return dsk;
    }

    public void setDsk(String dsk) {
        this.dsk = dsk;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public String getSik() {
        return sik;
    }

    public void setSik(String sik) {
        this.sik = sik;
    }

    public boolean isToExpire() {
        return toExpire;
    }

    public void setToExpire(boolean toExpire) {
        this.toExpire = toExpire;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation in field declaration order. String fields are
        // wrapped in single quotes, and a null one prints as 'null', for example dss='null'.
        // Numeric and boolean fields print bare, for example id=0.
        return "NtripAccount{" +
                "expireTime=" + expireTime +
                ", gmtModified=" + gmtModified +
                ", dss='" + dss + '\'' +
                ", password='" + password + '\'' +
                ", related='" + related + '\'' +
                ", id=" + id +
                ", areaAutolapTime=" + areaAutolapTime +
                ", allowRelated='" + allowRelated + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", ntripAccount='" + ntripAccount + '\'' +
                ", gmtActivated=" + gmtActivated +
                ", sn='" + sn + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", areaCount=" + areaCount +
                ", dskStatus='" + dskStatus + '\'' +
                ", areaTimesModified=" + areaTimesModified +
                ", serviceType='" + serviceType + '\'' +
                ", allowTransfer='" + allowTransfer + '\'' +
                ", months=" + months +
                ", days=" + days +
                ", popUserId=" + popUserId +
                ", dsk='" + dsk + '\'' +
                ", years=" + years +
                ", sik='" + sik + '\'' +
                ", toExpire=" + toExpire +
                '}';
    }
}
