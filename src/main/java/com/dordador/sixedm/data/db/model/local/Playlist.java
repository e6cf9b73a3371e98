package com.dordador.sixedm.data.db.model.local;

/**
 * A playlist that the user made and named.
 */
public class Playlist {
    private long id;
    private String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
