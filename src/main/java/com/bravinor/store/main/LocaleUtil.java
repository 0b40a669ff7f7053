/*
 * changeAppLanguage rewrites the locale in the given context's resource configuration, so later
 * resource lookups through it use the chosen language; restartApp relaunches the app's launcher
 * activity in a fresh task.
 */
package com.bravinor.store.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language of the app (setting languagevalue: 0 simplified Chinese, 1 traditional Chinese, 2 English,
 * 3 Korean, 4 Japanese) and the restart that applies settings read at start.
 */
public class LocaleUtil {

    public static void changeAppLanguage(Context context, int language) {
        Locale locale;
        // These codes are not the ones VoiceTTS takes; any value outside 1 to 4 gives simplified
        // Chinese.
        switch (language) {
            case 1:
                locale = Locale.TAIWAN;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            case 3:
                locale = Locale.KOREA;
                break;
            case 4:
                locale = Locale.JAPANESE;
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK drops the existing activities, so screens built in the old
            // language are not kept; with no launch intent nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
