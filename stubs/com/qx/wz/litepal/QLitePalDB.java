// Stands in for the SDK's shaded LitePal ORM (not served): a database name, version and mapped classes.
package com.qx.wz.litepal;

import java.util.ArrayList;
import java.util.List;

public class QLitePalDB {

    private final String dbName;
    private final int version;
    private final List<String> classNames = new ArrayList<>();

    public QLitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    public void addClassName(String className) {
        classNames.add(className);
    }
}
