package com.dorderix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dorderix.callblocker.screen.SettingsActivity;

import java.util.Locale;

/**
 * The languages that the app speaks, and the one the user chose.
 */
public class PaddyItemString {
    public static final String[] LANGUAGE_SUPPORTED = {"English", "Tiếng Việt"};
    public static final String[] LANGUAGE_SUPPORTED_ALIAS = {"en", "vi"};

    /**
     * Keeps the chosen language's alias in the preferences.
     */
    public static void changeLanguage(Context context, String alias) {
        context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString(SettingsActivity.LANGUAGE_CURRENT, alias).commit();
    }

    /**
     * Applies the kept language to the app's resources and returns the configuration applied, or
     * null when no language is kept.
     */
    public static Configuration setCurrentLanguage(Context context) {
        String alias = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(SettingsActivity.LANGUAGE_CURRENT, null);
        if (alias == null) {
            return null;
        }
        Locale locale = new Locale(alias);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return configuration;
    }

    /**
     * The alias of the language in use: the kept one, else the current locale's.
     */
    public static String getCurrentLanguage(Context context) {
        return context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(SettingsActivity.LANGUAGE_CURRENT,
                Locale.getDefault().getLanguage());
    }

    public static String gerLanguageFromLocale(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayLanguage();
    }
}
