package com.naman14.timber.utils;

import android.content.Context;
import android.content.Intent;

import com.dordador.sixedm.activities.MainActivity;

public class NavigationUtils {

    /**
     * Opens the launcher screen, where the quick controls show the playing track.
     */
    public static Intent getNowPlayingIntent(Context context) {
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
