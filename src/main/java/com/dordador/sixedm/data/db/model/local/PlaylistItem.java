package com.dordador.sixedm.data.db.model.local;

/**
 * One track of a user playlist. A new item has id 0 until it is stored.
 */
public class PlaylistItem {
    private long id;
    private long playlistId;
    private long trackId;

    public PlaylistItem(long id, long playlistId, long trackId) {
        this.id = id;
        this.playlistId = playlistId;
        this.trackId = trackId;
    }

    public long getId() {
        return id;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getTrackId() {
        return trackId;
    }
}
