/*
 * Small helpers: checks for at least a given Android version, using Build.VERSION.SDK_INT, and
 * sharing a catalogue track as plain text.
 */
package com.naman14.timber.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dordador.sixedm.data.DataUtils;
import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.model.remote.Track;

public class TimberUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Offers the apps that take plain text, with the track's name and its stream link.
     */
    public static void shareTrack(Context context, long trackId) {
        // Taking a Context opens the catalogue if it is not open yet, which getStreamLink relies
        // on below. The shared text uses the track's first link, or has nothing after the dash
        // when there is none.
        Track track = SixEdmDB.getInstance(context).trackDao().getTrack(trackId);
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, track.getName() + " - " + DataUtils.getStreamLink(trackId, 0));
        context.startActivity(Intent.createChooser(shareIntent, "Share " + track.getName()));
    }
}
