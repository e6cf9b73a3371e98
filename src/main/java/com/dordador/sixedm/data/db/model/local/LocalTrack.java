package com.dordador.sixedm.data.db.model.local;

/**
 * The play record of one catalogue track: how often and when it was last played.
 */
public class LocalTrack {
    private long trackId;
    private long lastPlayTime;
    private int numPlay;

    public LocalTrack(long trackId, long lastPlayTime, int numPlay) {
        this.trackId = trackId;
        this.lastPlayTime = lastPlayTime;
        this.numPlay = numPlay;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public int getNumPlay() {
        return numPlay;
    }

    public void increaseNumPlay() {
        numPlay++;
    }
}
