/*
 * Plain bean of a row id and its stored value string, set and read with no validation or defaults.
 */
package com.qx.wz.serverconfig.emergency.number;

/**
 * Stored result of the emergency numbers config, one table of the nlp_config database.
 */
public class ConfigResultNumber {
    private long id;
    private String value;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
