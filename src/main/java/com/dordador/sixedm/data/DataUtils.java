package com.dordador.sixedm.data;

import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.model.remote.Track;

import java.util.List;

public class DataUtils {

    /**
     * The numTry-th stream link (from 0) of the track, or "" when the catalogue is not open, the
     * track is unknown or it has no link of that number.
     */
    public static String getStreamLink(long trackId, int numTry) {
        SixEdmDB db = SixEdmDB.getInstance();
        Track track = db == null ? null : db.trackDao().getTrack(trackId);
        List<String> links = track == null ? null : track.getStreamLinks();
        return links != null && numTry < links.size() ? links.get(numTry) : "";
    }
}
