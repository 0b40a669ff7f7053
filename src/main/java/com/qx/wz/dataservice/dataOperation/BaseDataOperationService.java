/*
 * Gives each subclass the WzDBHelper from getInstance at construction, and requires every subclass
 * to define quit for its own shutdown.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.qx.wz.dbservice.dbHelper.WzDBHelper;

/**
 * Shared part of the services that store data in wz.db for their uploaders.
 */
public abstract class BaseDataOperationService {

    protected WzDBHelper mWzDBHelper;

    public BaseDataOperationService(Context context) {
        mWzDBHelper = WzDBHelper.getInstance(context);
    }

    public abstract void quit();
}
