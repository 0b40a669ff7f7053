/*
 * Mutable holder for one account's fields, set only through setters; it has just the implicit
 * no-argument constructor.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * NTRIP account handed out by acquireDsk: caster user and password, the dsk/dss pair the NTRIP
 * login is signed with, and its expiry.
 */
public class NtripAccount {
    private long id;
    private String name;
    /**
     * password, dsk and dss are kept as plain Strings and returned by getters.
     */
    private String password;
    private String dsk;
    private String dss;
    /**
     * expireTime is a long and 0 until set; toExpire is a separate flag, and nothing here keeps it
     * in step with expireTime.
     */
    private long expireTime;
    private boolean toExpire;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDsk() { return dsk; }
    public void setDsk(String dsk) { this.dsk = dsk; }
    public String getDss() { return dss; }
    public void setDss(String dss) { this.dss = dss; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
    public boolean isToExpire() { return toExpire; }
    public void setToExpire(boolean toExpire) { this.toExpire = toExpire; }
}
