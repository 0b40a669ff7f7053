/*
 * A read-only holder: its values are set once in the constructor and only getters are exposed.
 */
package com.bravinor.store.set.account;

/**
 * One company or team application row; the fields match the JSON keys read in ApplyDeviceDialog and
 * ApplyDriverList (mobile, updatetime, contacts, username, type).
 */
public class CompanyBean {
    private String mobile;
    private String updatetime;
    private String contacts;
    private String username;
    private String type;

    /**
     * All five arguments are strings, so swapping two of them compiles silently. Callers must keep
     * the order mobile, updatetime, contacts, username, type.
     */
    public CompanyBean(String mobile, String updatetime, String contacts, String username, String type) {
        this.mobile = mobile;
        this.updatetime = updatetime;
        this.contacts = contacts;
        this.username = username;
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getContacts() {
        return contacts;
    }

    public String getUsername() {
        return username;
    }

    public String getType() {
        return type;
    }
}
