/*
 * Keeps the shuffle and repeat modes in the default shared preferences, through one instance that
 * is made lazily on the application context.
 */
package com.naman14.timber.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dordador.sixedm.player.MusicService;

public final class PreferencesUtility {
    private static final String SHUFFLE_MODE = "shuffle_mode";
    private static final String REPEAT_MODE = "repeat_mode";

    private static PreferencesUtility sInstance;

    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setModeShuffle(boolean shuffle) {
        // apply() writes to disk in the background; reads through these same preferences see the
        // new value at once.
        mPreferences.edit().putBoolean(SHUFFLE_MODE, shuffle).apply();
    }

    public boolean getModeShuffle() {
        // False until the user sets it.
        return mPreferences.getBoolean(SHUFFLE_MODE, false);
    }

    public void setModeRepeate(int mode) {
        mPreferences.edit().putInt(REPEAT_MODE, mode).apply();
    }

    /**
     * MusicService.MODE_PLAY_ONE until the user changes it.
     */
    public int getModeRepeate() {
        return mPreferences.getInt(REPEAT_MODE, MusicService.MODE_PLAY_ONE);
    }
}
