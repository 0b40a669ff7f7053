/*
 * Immutable pair holding both values exactly as passed, null included, with no setters and no
 * equals or hashCode.
 */
package com.bravinor.store.set.job;

/**
 * A device of the account as listed by the filter: its name and username.
 */
public class DeviceBean {
    private String name;
    private String username;

    public DeviceBean(String name, String username) {
        this.name = name;
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }
}
