/*
 * A read-only holder for one device row: the seven values are fixed by the constructor and exposed
 * only through getters, whose names follow the field names as written.
 */
package com.bravinor.store.set.account;

/**
 * One device (flight controller) application row: time, address, serial, company name, mobile, id and
 * company username, in the order ApplyDeviceDialog passes them.
 */
public class FCBean {
    private String createtime;
    private String address;
    private String fc_sn;
    private String company_name;
    private String mobile;
    private String id;
    private String company_username;

    /**
     * With seven string arguments in a row, a swapped pair compiles without complaint. Position
     * alone decides which getter returns which value; for example, the third argument is what
     * getFc_sn returns.
     */
    public FCBean(String createtime, String address, String fc_sn, String company_name, String mobile, String id, String company_username) {
        this.createtime = createtime;
        this.address = address;
        this.fc_sn = fc_sn;
        this.company_name = company_name;
        this.mobile = mobile;
        this.id = id;
        this.company_username = company_username;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getAddress() {
        return address;
    }

    public String getFc_sn() {
        return fc_sn;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getId() {
        return id;
    }

    public String getCompany_username() {
        return company_username;
    }
}
