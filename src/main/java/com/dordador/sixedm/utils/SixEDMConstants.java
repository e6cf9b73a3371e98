/*
 * Shared constants: two negative playlist IDs for top and recent tracks, plus a 30-item limit.
 */
package com.dordador.sixedm.utils;

public class SixEDMConstants {
    public static final long TOP_TRACK_PLAYLIST_ID = -1;
    public static final long RECENT_TRACK_PLAYLIST_ID = -2;
    public static final int MAX_ITEM_AUTO_PLAYLIST = 30 ;
}
