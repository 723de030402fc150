/*
 * An immutable holder of one catalogue item's fields, all set in the constructor. Only id and
 * rating are numeric; views, downloads and version are kept as strings exactly as given. The file
 * URL list is stored and returned as the same object, so its contents stay changeable through any
 * reference to it.
 */
package com.cyvitro.mounts.mods.formcpe;

import java.util.ArrayList;
import java.util.List;

/**
 * One catalogue item (a map, mod or skin pack) as the screens read it from the bundled JSON.
 */
public class Map {
    private final int id;
    private final String name;
    private final String description;
    private final String thumbnail;
    /**
     * Kept as text, so it is shown as given and is never summed or compared as a number.
     */
    private final String views;
    private final float rating;
    private final String version;
    private final String downloads;
    private final String ratingText;
    private final String type;
    /**
     * The final modifier fixes only the reference: the list passed in is stored without copying.
     */
    private final ArrayList<String> url;

    public Map(int id, String name, String description, String thumbnail, String views, float rating,
               String version, String downloads, String ratingText, String type, ArrayList<String> url) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.thumbnail = thumbnail;
        this.views = views;
        this.rating = rating;
        this.version = version;
        this.downloads = downloads;
        this.ratingText = ratingText;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /** HTML text. */
    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getViews() {
        return views;
    }

    public float getRating() {
        return rating;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getType() {
        return type;
    }

    /** The item's file URLs, downloaded one after the other. */
    public List<String> getUrl() {
        // Returns the stored list itself, so a caller that changes it changes this item too.
        return url;
    }
}
