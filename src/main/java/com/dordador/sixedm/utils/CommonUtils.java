package com.dordador.sixedm.utils;

import com.dordador.sixedm.data.db.model.remote.Track;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * The tracks' ids in the same order, in a new list that the caller may grow.
     */
    public static List<Long> toIds(List<Track> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getId());
        }
        return ids;
    }
}
