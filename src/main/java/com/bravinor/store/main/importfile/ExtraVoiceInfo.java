/*
 * An immutable label and text value pair; only the value has a getter.
 */
package com.bravinor.store.main.importfile;

/**
 * One row read from the parameter sheet: its label and its value as text.
 */
public class ExtraVoiceInfo {
    private final String name;
    private final String data;

    public ExtraVoiceInfo(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
