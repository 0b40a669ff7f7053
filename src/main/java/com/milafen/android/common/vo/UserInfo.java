/*
 * Mutable bean of one stored user: id, name, password and MAC address are each set and read
 * through a plain getter and setter, with no checks. Fields keep Java defaults (id 0, strings
 * null) until their setters run.
 */
package com.milafen.android.common.vo;

/**
 * NTRIP user stored per app and device in the SDK database.
 */
public class UserInfo {

    private long id;
    private String userName;
    private String password;
    private String macAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
