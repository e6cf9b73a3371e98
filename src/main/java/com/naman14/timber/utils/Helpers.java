package com.naman14.timber.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Helpers {

    /**
     * The key of the theme that the user chose: "dark_theme" or, by default, "light_theme".
     */
    public static String getATEKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                ? "dark_theme" : "light_theme";
    }
}
