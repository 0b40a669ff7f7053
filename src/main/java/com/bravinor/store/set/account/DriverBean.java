/*
 * Holds one driver application row parsed from the apply-list reply: eight String fields that are
 * set by the full constructor or by setters and read through matching getters.
 */
package com.bravinor.store.set.account;

public class DriverBean {
    /**
     * Each field name matches the JSON key that ApplyDriverList reads for it, e.g. driver_contacts
     * comes from the "driver_contacts" key.
     */
    private String driver_contacts;
    private String credential;
    private String driver_logo_path;
    private String id_card_front;
    private String driver_mobile;
    private String driver_username;
    private String updatetime;
    private String id_card_reverse;

    /**
     * Leaves every field null; the setters fill it afterwards.
     */
    public DriverBean() {

    }

    /**
     * Takes positional Strings in the same order that ApplyDriverList reads its keys; a swapped
     * pair compiles and stores values in the wrong fields.
     */
    public DriverBean(String driver_contacts, String credential, String driver_logo_path, String id_card_front, String driver_mobile, String driver_username, String updatetime, String id_card_reverse) {
        this.driver_contacts = driver_contacts;
        this.credential = credential;
        this.driver_logo_path = driver_logo_path;
        this.id_card_front = id_card_front;
        this.driver_mobile = driver_mobile;
        this.driver_username = driver_username;
        this.updatetime = updatetime;
        this.id_card_reverse = id_card_reverse;
    }

    /**
     * Prints every field in single quotes, and a null field appears as the text null, e.g.
     * driver_contacts='null'.
     */
    @Override
    public String toString() {
        return "DriverBean{" +
                "driver_contacts='" + driver_contacts + '\'' +
                ", credential='" + credential + '\'' +
                ", driver_logo_path='" + driver_logo_path + '\'' +
                ", id_card_front='" + id_card_front + '\'' +
                ", driver_mobile='" + driver_mobile + '\'' +
                ", driver_username='" + driver_username + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", id_card_reverse='" + id_card_reverse + '\'' +
                '}';
    }

    /**
     * The getters and setters are plain field access with no checks, so null and empty strings
     * pass through unchanged.
     */
    public String getDriver_contacts() {
        return driver_contacts;
    }

    public void setDriver_contacts(String driver_contacts) {
        this.driver_contacts = driver_contacts;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getDriver_logo_path() {
        return driver_logo_path;
    }

    public void setDriver_logo_path(String driver_logo_path) {
        this.driver_logo_path = driver_logo_path;
    }

    public String getId_card_front() {
        return id_card_front;
    }

    public void setId_card_front(String id_card_front) {
        this.id_card_front = id_card_front;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }

    public String getDriver_username() {
        return driver_username;
    }

    public void setDriver_username(String driver_username) {
        this.driver_username = driver_username;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getId_card_reverse() {
        return id_card_reverse;
    }

    public void setId_card_reverse(String id_card_reverse) {
        this.id_card_reverse = id_card_reverse;
    }
}
