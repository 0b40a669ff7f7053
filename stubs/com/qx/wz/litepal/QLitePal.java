// Stands in for the SDK's shaded LitePal ORM (not served): keeps which database is in use; no tables are made.
package com.qx.wz.litepal;

import android.content.Context;

public class QLitePal {

    private static Context sContext;
    private static QLitePalDB sDb;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void use(QLitePalDB db) {
        sDb = db;
    }

    public static QLitePalDB getDatabase() {
        return sDb;
    }
}
