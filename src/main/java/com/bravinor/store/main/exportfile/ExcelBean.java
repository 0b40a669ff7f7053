/*
 * An immutable label and value pair; writeObjListToExcel puts the name in column 0 and the data in
 * column 1.
 */
package com.bravinor.store.main.exportfile;

/**
 * One row of the parameter sheet: the parameter's label and its value.
 */
public class ExcelBean {
    private final String name;
    private final String data;

    public ExcelBean(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
