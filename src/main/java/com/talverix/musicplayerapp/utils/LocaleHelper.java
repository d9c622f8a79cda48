/*
 * Wraps a context in the language saved in the app's preferences, falling back to the device's
 * default language, so resources resolve in that language.
 */
package com.talverix.musicplayerapp.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Gives activities a context in the app's language: the stored choice, else the device's. */
public class LocaleHelper {
    private static final String LANGUAGE = "LANGUAGE";

    public static Context wrap(Context context) {
        String language = context.getSharedPreferences(Preferences.FILE, Context.MODE_PRIVATE)
                .getString(LANGUAGE, Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        // The current configuration is copied, so only the locale differs in the returned context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
