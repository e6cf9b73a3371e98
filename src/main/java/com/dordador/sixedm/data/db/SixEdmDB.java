package com.dordador.sixedm.data.db;

import android.content.Context;

import com.dordador.sixedm.data.db.model.remote.Track;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue, read once on first open from the shipped data file assets/catalogue.tsv: one
 * track a line, "id, name, category, image URL, stream links" separated by tabs, the links by
 * spaces; lines starting with '#' are left out.
 */
public class SixEdmDB {
    private static final String CATALOGUE_FILE = "catalogue.tsv";

    private static SixEdmDB instance;

    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final TrackDao trackDao = new TrackDao();

    private SixEdmDB(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CATALOGUE_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split("\t");
                long id = Long.parseLong(fields[0]);
                List<String> links = fields.length > 4 && !fields[4].trim().isEmpty()
                        ? Arrays.asList(fields[4].trim().split(" +")) : new ArrayList<String>();
                tracks.put(id, new Track(id, fields[1], fields[2], fields[3], links));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CATALOGUE_FILE, e);
        }
    }

    public static synchronized SixEdmDB getInstance(Context context) {
        if (instance == null) {
            instance = new SixEdmDB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The catalogue once a caller with a Context has opened it, else null.
     */
    public static synchronized SixEdmDB getInstance() {
        return instance;
    }

    public TrackDao trackDao() {
        return trackDao;
    }

    public class TrackDao {
        /**
         * A new list on each call, in the file's order, so callers may change it.
         */
        public List<Track> getAllTracks() {
            return new ArrayList<>(tracks.values());
        }

        /**
         * Null for an id that the catalogue does not hold.
         */
        public Track getTrack(long id) {
            return tracks.get(id);
        }
    }
}
