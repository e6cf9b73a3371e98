package com.dordador.sixedm.data.db.model.remote;

import java.util.List;

/**
 * A track of the catalogue, as SixEdmDB reads it from the shipped data file.
 */
public class Track {
    private long id;
    private String name;
    private String category;
    private String image;
    private List<String> streamLinks;

    public Track(long id, String name, String category, String image, List<String> streamLinks) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.image = image;
        this.streamLinks = streamLinks;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    /**
     * The first link is the main stream, the others are tried in turn when it fails.
     */
    public List<String> getStreamLinks() {
        return streamLinks;
    }
}
