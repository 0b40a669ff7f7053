/*
 * Switches the app's resource locale at runtime among simplified Chinese, traditional Chinese and
 * English. It edits the Configuration of a statically cached Resources and pushes it back with
 * updateConfiguration. init must run before changeLanguage, because changeLanguage uses mResources
 * without checking for null.
 */
package com.bravinor.store.lib.util.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class ChangeLanguageHelper {
    public static final int CHANGE_LANGUAGE_DEFAULT = 0x00;
    public static final int CHANGE_LANGUAGE_CHINA_TW = 0x01;
    public static final int CHANGE_LANGUAGE_ENGLISH = 0x02;

    private static Resources mResources;
    private static String mLanguage = "";


    private static Locale mDefaultLocale;

    public static void init(Context context) {
        mResources = context.getResources();
    }

    /**
     * A code that matches no case leaves the locale as it is, but the configuration is still
     * pushed back.
     */
    public static void changeLanguage(int language) {
        Configuration configuration = mResources.getConfiguration();
        DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
        switch (language) {
            case CHANGE_LANGUAGE_DEFAULT:
                // mDefaultLocale is assigned only here, when the default code is chosen.
                mDefaultLocale = Locale.SIMPLIFIED_CHINESE;
                configuration.locale = mDefaultLocale;
                // The layout direction is taken from the same locale, so the text direction
                // follows the language.
                configuration.setLayoutDirection(mDefaultLocale);
                break;
            case CHANGE_LANGUAGE_CHINA_TW:
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                configuration.setLayoutDirection(Locale.TRADITIONAL_CHINESE);
                break;
            case CHANGE_LANGUAGE_ENGLISH:
                configuration.locale = Locale.ENGLISH;
                configuration.setLayoutDirection(Locale.ENGLISH);
                break;
        }

        mResources.updateConfiguration(configuration, displayMetrics);
    }


}
