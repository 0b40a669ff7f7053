// Stand-in for the MiveLin BDSView SDK's log helper (com.mivelin.util.LOG).
package com.mivelin.util;

import android.util.Log;

public class LOG {

    public static void V(String tag, String msg) {
        Log.v(tag, msg);
    }
}
