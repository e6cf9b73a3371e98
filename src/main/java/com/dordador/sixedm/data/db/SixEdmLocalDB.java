/*
 * Keeps play records and user playlists in one SQLite file opened through SQLiteOpenHelper and
 * shared as a process-wide singleton. Three tables are created on first open. The inner DAO
 * classes hold the queries and use the helper's databases directly, and each query closes its
 * cursor before returning. Tracks are stored only by catalogue id, with no join here, so callers
 * look the ids up in SixEdmDB. Playlists and their items come back in the order of their
 * autoincrement ids, which is the order they were created.
 */
package com.dordador.sixedm.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordador.sixedm.data.db.model.local.LocalTrack;
import com.dordador.sixedm.data.db.model.local.Playlist;
import com.dordador.sixedm.data.db.model.local.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app keeps on the device: the play record of each track and the user's playlists.
 */
public class SixEdmLocalDB extends SQLiteOpenHelper {
    /**
     * Built from the application context, so the helper does not hold on to an Activity.
     */
    private static SixEdmLocalDB instance;

    private final LocalTrackDao localTrackDao = new LocalTrackDao();
    private final PlaylistDao playlistDao = new PlaylistDao();
    private final PlaylistItemDao playlistItemDao = new PlaylistItemDao();

    private SixEdmLocalDB(Context context) {
        // Version 1; onCreate runs only when the database file does not exist yet.
        super(context, "six_edm_local.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot each create a helper.
     */
    public static synchronized SixEdmLocalDB getInstance(Context context) {
        if (instance == null) {
            instance = new SixEdmLocalDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // track_id is the primary key, so each track has at most one row: the first play must use
        // insertLocalTrack and later plays updateLocalTrack.
        db.execSQL("CREATE TABLE local_track (track_id INTEGER PRIMARY KEY, last_play_time INTEGER, num_play INTEGER)");
        // AUTOINCREMENT never reuses an id, so ordering by id gives creation order even after
        // deletions.
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // Nothing stops the same track from appearing twice in a playlist; each add stores a new
        // row.
        db.execSQL("CREATE TABLE playlist_item (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, track_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far.
    }

    public LocalTrackDao localTrackDao() {
        return localTrackDao;
    }

    public PlaylistDao playlistDao() {
        return playlistDao;
    }

    public PlaylistItemDao playlistItemDao() {
        return playlistItemDao;
    }

    /**
     * Wraps one id as the selection arguments for a single "= ?" placeholder.
     */
    private static String[] args(long value) {
        return new String[]{String.valueOf(value)};
    }

    /**
     * The first column of each row, and closes the cursor.
     */
    private static List<Long> longs(Cursor cursor) {
        List<Long> values = new ArrayList<>();
        try {
            // The cursor starts before the first row, so an empty result gives an empty list.
            while (cursor.moveToNext()) {
                values.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    public class LocalTrackDao {
        public LocalTrack getLocalTrack(long trackId) {
            Cursor cursor = getReadableDatabase().query("local_track", new String[]{"last_play_time", "num_play"},
                    "track_id = ?", args(trackId), null, null, null);
            try {
                // Null when the track has no play record yet.
                return cursor.moveToFirst() ? new LocalTrack(trackId, cursor.getLong(0), cursor.getInt(1)) : null;
            } finally {
                cursor.close();
            }
        }

        public void insertLocalTrack(LocalTrack localTrack) {
            // SQLiteDatabase.insert returns -1 instead of throwing when the row breaks the primary
            // key, so inserting for a track that already has a record changes nothing.
            getWritableDatabase().insert("local_track", null, values(localTrack));
        }

        public void updateLocalTrack(LocalTrack localTrack) {
            // Updates 0 rows, and inserts nothing, when the track has no record yet.
            getWritableDatabase().update("local_track", values(localTrack), "track_id = ?", args(localTrack.getTrackId()));
        }

        /**
         * Ids of the most played tracks, most played first.
         */
        public List<Long> getTopTrackIds(int limit) {
            // Ties on play count go to the later play: counts 5, 5 and 3 with last play times 100,
            // 200 and 300 give the order 200, 100, 300.
            return trackIds("num_play DESC, last_play_time DESC", limit);
        }

        /**
         * Ids of the last played tracks, latest first.
         */
        public List<Long> getRecentTrackIds(int limit) {
            return trackIds("last_play_time DESC", limit);
        }

        private List<Long> trackIds(String orderBy, int limit) {
            // The limit goes into the query's LIMIT clause as text.
            return longs(getReadableDatabase().query("local_track", new String[]{"track_id"},
                    null, null, null, null, orderBy, String.valueOf(limit)));
        }

        private ContentValues values(LocalTrack localTrack) {
            ContentValues values = new ContentValues();
            values.put("track_id", localTrack.getTrackId());
            values.put("last_play_time", localTrack.getLastPlayTime());
            values.put("num_play", localTrack.getNumPlay());
            return values;
        }
    }

    public class PlaylistDao {
        public List<Playlist> getPlaylists() {
            List<Playlist> playlists = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query("playlist", new String[]{"id", "name"},
                    null, null, null, null, "id");
            try {
                while (cursor.moveToNext()) {
                    // Ordered by id, so playlists are listed in the order they were created.
                    playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
            return playlists;
        }

        /**
         * Returns the new playlist's id.
         */
        public long insertPlaylist(String name) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // insert returns the new row id, or -1 if the row could not be written.
            return getWritableDatabase().insert("playlist", null, values);
        }
    }

    public class PlaylistItemDao {
        /**
         * The first stored item of that track in that playlist, or null.
         */
        public PlaylistItem getPlaylistItemByTrackId(long playlistId, long trackId) {
            // Ordered by id with a limit of 1, so when a track was added twice, the earliest item
            // is returned.
            Cursor cursor = getReadableDatabase().query("playlist_item", new String[]{"id", "playlist_id"},
                    "playlist_id = ? AND track_id = ?", new String[]{String.valueOf(playlistId), String.valueOf(trackId)},
                    null, null, "id", "1");
            try {
                // The id and playlist id come from the row; the track id is the one that was asked
                // for.
                return cursor.moveToFirst() ? new PlaylistItem(cursor.getLong(0), cursor.getLong(1), trackId) : null;
            } finally {
                cursor.close();
            }
        }

        public void insertPlaylistItem(PlaylistItem playlistItem) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistItem.getPlaylistId());
            values.put("track_id", playlistItem.getTrackId());
            // The item's own id is not written; SQLite assigns a new one, and the object passed in
            // keeps its old id.
            getWritableDatabase().insert("playlist_item", null, values);
        }

        public void deletePlaylistItems(PlaylistItem... playlistItems) {
            for (PlaylistItem playlistItem : playlistItems) {
                // One delete per item, by row id; an item that was never stored (id 0) matches no
                // row, and an empty call deletes nothing.
                getWritableDatabase().delete("playlist_item", "id = ?", args(playlistItem.getId()));
            }
        }

        /**
         * The playlist's track ids in the order they were added.
         */
        public List<Long> getTrackIds(long playlistId) {
            // A track that was added twice shows up twice here.
            return longs(getReadableDatabase().query("playlist_item", new String[]{"track_id"},
                    "playlist_id = ?", args(playlistId), null, null, "id"));
        }
    }
}
