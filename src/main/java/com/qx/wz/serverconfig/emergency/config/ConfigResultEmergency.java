/*
 * Plain bean of a row id and its stored value string, read and written through getters and setters
 * with no checks.
 */
package com.qx.wz.serverconfig.emergency.config;

/**
 * Stored result of the emergency settings config, one table of the nlp_config database.
 */
public class ConfigResultEmergency {
    private long id;
    private String value;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
