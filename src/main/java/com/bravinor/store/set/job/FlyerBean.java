/*
 * Immutable pair of display name and username stored as given, null included, with no setters and
 * no equals or hashCode.
 */
package com.bravinor.store.set.job;

/**
 * A flyer (pilot) of the account as listed by the filter: its name and username.
 */
public class FlyerBean {
    private String name;
    private String username;

    public FlyerBean(String name, String username) {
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
