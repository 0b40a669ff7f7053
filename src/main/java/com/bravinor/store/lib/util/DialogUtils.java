/*
 * A single stateless static helper: it asks the given context for the window manager system
 * service and returns that manager's default display.
 */
package com.bravinor.store.lib.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Helpers shared by the dialogs.
 */
public class DialogUtils {

    /** The default display of the window manager, used to size dialogs to the screen. */
    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
